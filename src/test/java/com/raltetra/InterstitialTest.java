/*
 * Tests App's interstitial pacing: one show, then a fifteen-minute wait, a pause after repeated
 * load failures, and daily and monthly click caps, all kept in App.getPrefs(). The interstitial
 * classes used here load inside loadAd and call their listener synchronously, so results are
 * checked right after each call. The field helper reads private fields by reflection to reach
 * App's interstitial and the listener it registered.
 */
package com.raltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private final App app = App.getInstance();

    /**
     * getDeclaredField searches only the given class, not its superclasses, so the declaring class
     * is passed in; setAccessible opens private fields.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void screensShowOneAdThenWaitFifteenMinutes() {
        // A fully set-up ThemeSetting activity; its show is expected to be timed under
        // lastAdShownTime_themes.
        Activity activity = Robolectric.buildActivity(ThemeSetting.class).setup().get();
        long before = System.currentTimeMillis();
        assertTrue(app.showInterstitial(activity));
        long shownAt = app.getPrefs().getLong("lastAdShownTime_themes", 0);
        assertTrue(shownAt >= before && shownAt <= System.currentTimeMillis());
        assertFalse(app.canShowAd());

        // After a reload the show still fails, because the wait has not passed, and the stored
        // time stays unchanged.
        app.loadInterstitials(activity, false);
        assertFalse(app.showInterstitial(activity));
        assertEquals(shownAt, app.getPrefs().getLong("lastAdShownTime_themes", 0));
        long minute = 60_000;
        // 14 minutes ago is still blocked and 15 minutes ago is allowed, which puts the limit at
        // exactly fifteen minutes.
        app.getPrefs().edit().putLong("lastAdShownTime_themes", System.currentTimeMillis() - 14 * minute).commit();
        assertFalse(app.canShowAd());
        app.getPrefs().edit().putLong("lastAdShownTime_themes", System.currentTimeMillis() - 15 * minute).commit();
        assertTrue(app.canShowAd());
    }

    @Test
    public void noReadyAdShowsNothingAndStoresNothing() {
        assertFalse(app.showInterstitial(Robolectric.buildActivity(Activity.class).setup().get()));
        // A failed show must leave no show time behind.
        assertFalse(app.getPrefs().contains("lastAdShownTime_themes"));
    }

    private InterstitialAdListener facebookListener() throws Exception {
        // loadAd stores the configured listener in the interstitial's package-private field, which
        // is read next.
        app.loadInterstitials(null, false);
        Object ad = field(app, App.class, "facebookInterstitial");
        return (InterstitialAdListener) field(ad, InterstitialAd.class, "listener");
    }

    @Test
    public void dismissedFacebookAdIsReloaded() throws Exception {
        facebookListener();
        InterstitialAd ad = (InterstitialAd) field(app, App.class, "facebookInterstitial");
        assertTrue(ad.show());
        // show clears the loaded flag before dismissal, so true here means the dismissal callback
        // loaded a new ad.
        assertTrue(ad.isAdLoaded());
    }

    @Test
    public void forcedLoadWithoutAnActivityShowsTheFacebookAd() throws Exception {
        app.loadInterstitials(null, true);
        // A forced load with a null activity is expected to show once, counted in shownCount.
        assertEquals(1, field(app, App.class, "shownCount"));
    }

    @Test
    public void thirdFailedFacebookLoadWaitsFifteenMinutes() throws Exception {
        InterstitialAdListener listener = facebookListener();
        // Three load errors start a pause; moving lastRetryTime fifteen minutes back ends it.
        for (int i = 0; i < 3; i++) listener.onError(null, null);
        assertFalse(app.canShowAd());
        app.getPrefs().edit().putLong("lastRetryTime", System.currentTimeMillis() - 15 * 60_000).commit();
        assertTrue(app.canShowAd());
    }

    @Test
    public void thirdClickOfTheDayStopsAds() throws Exception {
        InterstitialAdListener listener = facebookListener();
        listener.onAdClicked(null);
        listener.onAdClicked(null);
        assertTrue(app.canShowAd());
        // Two clicks still allow ads; the third in one day blocks them.
        listener.onAdClicked(null);
        assertFalse(app.canShowAd());
    }

    @Test
    public void twentiethClickOfTheMonthStopsAds() throws Exception {
        Calendar now = Calendar.getInstance();
        // This key uses the one-based month, unlike the zero-based theme_data file names.
        String total = "total_click_control_" + now.get(Calendar.YEAR) + "_" + (now.get(Calendar.MONTH) + 1) + "_0";
        // Starting at 18, two clicks reach the cap of 20 while the day's count stays under three.
        app.getPrefs().edit().putInt(total, 18).commit();
        InterstitialAdListener listener = facebookListener();
        listener.onAdClicked(null);
        assertTrue(app.canShowAd());
        listener.onAdClicked(null);
        assertEquals(20, app.getPrefs().getInt(total, 0));
        assertFalse(app.canShowAd());
    }
}
