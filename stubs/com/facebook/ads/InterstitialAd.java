// Stand-in for Facebook Audience Network's interstitial (ad service, not served here): loads at
// once with no network and shows by calling its listener.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    // The listener of the last load; a user's click on the ad would reach it.
    InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    // True while a loaded ad has not been shown.
    public boolean isAdLoaded() {
        return loaded;
    }

    // A stand-in ad never expires.
    public boolean isAdInvalidated() {
        return false;
    }

    // Starts a load configuration.
    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    // Loads at once and reports it to the configuration's listener.
    public void loadAd(LoadConfigBuilder config) {
        // The stub reports the load at once, on the calling thread. The real ad reports it after a
        // network request.
        listener = config.listener;
        loaded = true;
        if (listener != null) listener.onAdLoaded(this);
    }

    // Shows the loaded ad: displayed, then dismissed.
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            // Dismissed at once here. The real ad reports dismissal only when the user closes it.
            listener.onInterstitialDismissed(this);
        }
        return true;
    }

    public class LoadConfigBuilder {
        InterstitialAdListener listener;

        // Sets the listener for the load.
        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        // Ends the configuration.
        public LoadConfigBuilder build() {
            return this;
        }
    }
}
