// Stand-in for AppLovin's SDK entry point (ad service, not served here): initialises at once, offline.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    // The mediation provider name that was set.
    public String mediationProvider;

    public interface SdkInitializationListener {
        // Called once the SDK is ready.
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    // The one SDK instance.
    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    // Remembers the mediation provider.
    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    // Initialises with no network and calls the listener with a configuration.
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        // Calls back at once on the calling thread. The real SDK calls back when its asynchronous
        // setup ends.
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }
}
