// Stand-in for AdMob's interstitial (ad service, not served here).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;

/**
 * Its show does nothing, so none of the full-screen callbacks that AdMob's show would give ever
 * fire.
 */
public class InterstitialAd {
    // Shows the ad over the activity; the stand-in has nothing to show.
    public void show(Activity activity) {
    }
}
