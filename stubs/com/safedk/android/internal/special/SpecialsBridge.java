// Stand-in for SafeDK's ad-show bridge (ad-SDK monitor, not served here): shows the ad.
package com.safedk.android.internal.special;

import android.app.Activity;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class SpecialsBridge {
    // Shows the AdMob interstitial over the activity.
    public static void interstitialAdShow(InterstitialAd ad, Activity activity) {
        ad.show(activity);
    }
}
