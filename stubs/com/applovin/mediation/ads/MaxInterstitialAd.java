// Stand-in for AppLovin MAX's interstitial (ad service, not served here): loads at once with no
// network and shows by calling its listener.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxInterstitialAd implements MaxAd {
    private MaxAdViewAdListener listener;
    private boolean ready;

    /**
     * Both arguments are ignored here, whereas the real ad unit id decides what loads.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    // Sets the listener that hears of loads and shows.
    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    // Makes an ad ready and reports it loaded.
    public void loadAd() {
        ready = true;
        if (listener != null) listener.onAdLoaded(this);
    }

    // True while a loaded ad has not been shown.
    public boolean isReady() {
        return ready;
    }

    // Shows the ready ad: displayed, then hidden; it is not ready afterwards.
    public void showAd() {
        if (!ready) return;
        ready = false;
        if (listener != null) {
            listener.onAdDisplayed(this);
            // Hidden at once here. The real ad reports hidden only when the user closes it.
            listener.onAdHidden(this);
        }
    }
}
