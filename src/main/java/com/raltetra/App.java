/*
 * Application class that sets up per-month preferences at startup, keeps a campaign list parsed
 * from a local XML file, and manages interstitial ads from three ad libraries. onCreate stores the
 * instance, opens this month's preference file, and in the background parses the saved campaigns
 * and starts a download when the copy is missing or two hours old. When the download finishes,
 * onDownloadComplete replaces the local file and parses it again. Every Facebook load and MAX
 * initialization first asks canShowAd, which reads the retry counter, click flags and last-show
 * time from prefs, so prefs must be set before any ad call.
 */
package com.raltetra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.android.inputmethod.latin.download.Background;
import com.android.inputmethod.latin.settings.Settings;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.special.SpecialsBridge;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class App extends MultiDexApplication implements AsyncFileDownloader.DownloadListener {
    /**
     * Set in onCreate; getInstance returns null before that, and initPrefs and the file helpers
     * depend on it.
     */
    private static App instance;
    /**
     * Preference file named from themeDataKeyFormat with the year and 0-based month, so every
     * click counter, flag and last-show time resets when the month changes.
     */
    private SharedPreferences prefs;
    private InterstitialAd admobInterstitial;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private MaxInterstitialAd maxInterstitial;

    /**
     * Set only by a forced Facebook load; onAdLoaded shows the ad once and clears it, and a
     * dismissal clears it too.
     */
    private boolean showWhenLoaded = false;
    /**
     * 600000 ms (10 minutes); longInterval is 86400000 ms (24 hours).
     */
    public long shortInterval = 1000 * 60 * 10;
    public long longInterval = 1000 * 60 * 60 * 24;
    /**
     * Counts ads shown in this process; canShowAd lets an ad through regardless of time while it
     * is below sessionAdLimit, so with a limit of 1 only the first ad of a session skips the time
     * check.
     */
    private int shownCount = 0;
    private int sessionAdLimit = 1;
    /**
     * Facebook load errors; once it reaches maxRetries (3), canShowAd holds ads back for
     * cooldownMs and then resets it to 0.
     */
    private int retryCount = 0;
    private int maxRetries = 3;

    private void initCampaigns() {
        refreshCampaigns();
    }

    /**
     * Reload path used by the Facebook listener; it checks canShowAd again so a reload inside the
     * cooldown or on a flagged day does nothing.
     */
    private void reloadInterstitial(Context context) {
        if (canShowAd()) {
            loadFacebookInterstitial(context);
        }
    }

    /**
     * Creates the Facebook ad object once with the application or given context, and skips the
     * request when a loaded ad is still valid, so repeated calls do not discard a ready ad.
     */
    private void loadFacebookInterstitial(Context context) {
        if (!canShowAd()) return;
        if (facebookInterstitial == null)
            facebookInterstitial = new com.facebook.ads.InterstitialAd(context, "YOUR_FACEBOOK_PLACEMENT_ID");
        if (facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated()) return;
        facebookInterstitial.loadAd(
                facebookInterstitial.buildLoadAdConfig()
                        .withAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // After a dismissal the next ad is preloaded only while shownCount
                                // is below maxRetries, so after three shows in a session
                                // dismissals stop triggering loads.
                                showWhenLoaded = false;
                                if (shownCount < maxRetries) {
                                    reloadInterstitial(context);
                                }
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Each error bumps retryCount and stores the time; the third
                                // error's timestamp is what canShowAd measures the 15-minute block
                                // from.
                                if (retryCount < maxRetries) {
                                    retryCount++;
                                    saveRetryTime();
                                    reloadInterstitial(context);
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // A loaded ad is shown at once only when a forced show was
                                // requested; otherwise it waits for a later show call.
                                if (showWhenLoaded && facebookInterstitial.isAdLoaded()) {
                                    showWhenLoaded = false;
                                    shownCount++;
                                    facebookInterstitial.show();
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Clicks feed the daily and monthly counters that can block
                                // further ads.
                                recordAdClick();
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        })
                        .build()
        );
    }

    /**
     * Creates the MAX ad object and its listener once, where every callback does nothing; each
     * call then requests another load.
     */
    private void loadMaxInterstitial(
            Activity activity, AppLovinSdkConfiguration configuration) {
        if (maxInterstitial == null) {
            maxInterstitial = new MaxInterstitialAd("YOUR_MAX_AD_UNIT_ID", activity);
            maxInterstitial.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd maxAd) {

                }

                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {

                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {

                }

                @Override
                public void onAdHidden(MaxAd maxAd) {

                }

                @Override
                public void onAdClicked(MaxAd maxAd) {

                }

                @Override
                public void onAdCollapsed(MaxAd maxAd) {

                }

                @Override
                public void onAdExpanded(MaxAd maxAd) {

                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

                }
            });
        }
        maxInterstitial.loadAd();
    }

    /**
     * Ads are initialized only when canShowAd allows; loading waits for the SDK's initialization
     * callback.
     */
    public void initMaxSdk(Activity activity) {
        if (!canShowAd()) return;
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, configuration -> loadMaxInterstitial(activity, configuration));
    }

    /**
     * Persists the time under lastAdShownTimeKey so the 15-minute gap in canShowAd holds across
     * restarts within the same month.
     */
    public void setLastAdTime(long lastAdTime) {
        this.lastAdTime = lastAdTime;
        if (prefs != null) prefs.edit().putLong(lastAdShownTimeKey, lastAdTime).apply();
    }

    /**
     * A non-null activity takes the MAX path and ignores isForceShow; a null activity loads the
     * Facebook ad with the application context and can request an immediate show.
     */
    public void loadInterstitials(Activity activity, boolean isForceShow) {
        if (activity != null) initMaxSdk(activity);
        else {
            // A forced show is shown by onAdLoaded once the Facebook ad has loaded.
            if (isForceShow) showWhenLoaded = true;
            loadFacebookInterstitial(this);
        }
    }

    /**
     * Tries a ready MAX ad first, then the AdMob ad if the object exists; returns true only when a
     * show was started, and counts it and stamps the time before showing. It does not consult
     * canShowAd.
     */
    public boolean showInterstitial(Activity activity) {
        if (maxInterstitial != null && maxInterstitial.isReady()) {
            shownCount++;
            setLastAdTime(System.currentTimeMillis());
            maxInterstitial.showAd();
            return true;
        } else if (admobInterstitial != null) {
            shownCount++;
            setLastAdTime(System.currentTimeMillis());
            SpecialsBridge.interstitialAdShow(admobInterstitial, activity);
            return true;
        }
        return false;
    }

    private void onStartupDone() {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the extra dex files right after the base context is attached, before other
        // classes from them are loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/raltetra/App;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // instance must be set before initPrefs, which reaches the context through getInstance.
        instance = this;
        Settings.init(this);
        initPrefs();
        // Campaign parsing and the download check run off the main thread.
        Background.execute(this::initCampaigns);
        onStartupDone();
    }

    private void initPrefs() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        // Month is 0-based here, so the third month of year Y opens theme_data_Y_2.
        String currentDateKey = String.format(themeDataKeyFormat,
                year, month);
        prefs = App.getInstance().getSharedPreferences(currentDateKey,
                MODE_PRIVATE);

        // delete old prefs
        Background.execute(() -> deleteOldPrefs(month, year));
    }

    /**
     * Deletes this year's preference files for every index from 0 to 12 except the current month;
     * deleteSharedPreferences requires API 24 (N), so on older versions nothing is deleted.
     */
    private void deleteOldPrefs(int thisMonth, int thisYear) {
        //delete the pref files of every other month of this year
        for (int i = 0; i <= 12; i++) {
            if (i == thisMonth) {
                continue;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String dateKey = String.format(themeDataKeyFormat,
                        thisYear, i);
                App.getInstance().deleteSharedPreferences(dateKey);
            }
        }
    }

    /**
     * Click and flag keys use the 1-based month; the monthly total and suspicious keys pass 0 as
     * the day, giving one key per month.
     */
    private final String clickedTimeKey = "fa_clicked_time";
    private final String clickControlKeyFormat = "fa_click_control_%s_%s_%s";
    private final String themeDataKeyFormat = "theme_data_%s_%s";
    private final String totalClickKeyFormat = "total_click_control_%s_%s_%s";
    private final String lastAdShownTimeKey = "lastAdShownTime_themes";
    private final String invalidDetectedKeyFormat = "invalid_detected_themes_%s_%s_%s";
    private final String suspiciousKeyFormat = "probablyTryingToharmME_%s_%s";

    /**
     * Synchronized because ad listeners can call it while the counters are read and written. Each
     * click adds one to today's and this month's counts and rewrites both flags: the third click
     * of a day gives 3 > 2 and flags the day, and the twentieth click of the month flags the
     * month, after which canShowAd returns false.
     */
    private synchronized void recordAdClick() {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            Calendar calendar = Calendar.getInstance();
            int thisYear = calendar.get(Calendar.YEAR);
            int thisMonth = calendar.get(Calendar.MONTH) + 1;
            int thisDay = calendar.get(Calendar.DAY_OF_MONTH);

            String currentClikControlKey = String.format(clickControlKeyFormat,
                    thisYear, thisMonth, thisDay);
            String currentTotalClickKey = String.format(totalClickKeyFormat,
                    thisYear, thisMonth, 0);
            String invalidDetectedKey = String.format(invalidDetectedKeyFormat,
                    thisYear, thisMonth, thisDay);
            String suspiciousActivityKey = String.format(suspiciousKeyFormat,
                    thisYear, thisMonth, 0);

            int currentDailyClicks = prefs.getInt(currentClikControlKey, 0);
            int currentTotalClicks = prefs.getInt(currentTotalClickKey, 0);
            int newDailyClicks = currentDailyClicks + 1;
            int newTotalClicks = currentTotalClicks + 1;
            editor.putInt(currentClikControlKey, newDailyClicks);
            editor.putInt(currentTotalClickKey, newTotalClicks);

            editor.putLong(clickedTimeKey, System.currentTimeMillis());
            editor.putBoolean(invalidDetectedKey, newDailyClicks > 2);
            editor.putBoolean(suspiciousActivityKey, newTotalClicks >= 20);
            editor.apply();
        }
    }

    /**
     * 900000 ms (15 minutes), used both as the retry block after failed loads and as the minimum
     * gap between shows.
     */
    private final long cooldownMs = 1000 * 60 * 15;

    synchronized void saveRetryTime() {
        if (prefs != null) {
            prefs.edit().putLong("lastRetryTime", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Reads prefs without a null check, so it may only run after initPrefs.
     */
    boolean canShowAd() {
        // Once retryCount reaches maxRetries, ads stay blocked until 15 minutes after
        // lastRetryTime. After that the counter resets to 0.
        if (retryCount >= maxRetries) {
            long currentTime = System.currentTimeMillis();
            long lastRetry = prefs.getLong("lastRetryTime", 0);
            if ((currentTime - lastRetry) < cooldownMs) {
                return false;
            } else {
                retryCount = 0;
            }
        }

        // A flagged day or month blocks ads until the date moves to a new key.
        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR);
        int thisMonth = calendar.get(Calendar.MONTH) + 1;
        int thisDay = calendar.get(Calendar.DAY_OF_MONTH);

        String invalidDetectedKey = String.format(invalidDetectedKeyFormat,
                thisYear, thisMonth, thisDay);
        String suspiciousActivityKey = String.format(suspiciousKeyFormat,
                thisYear, thisMonth, 0);
        boolean invalidDetected = prefs.getBoolean(invalidDetectedKey, false);
        boolean suspicious = prefs.getBoolean(suspiciousActivityKey, false);
        if (invalidDetected || suspicious) {
            return false;
        }

        // Allowed when at least 15 minutes passed since the stored show time (0 if never shown) or
        // the session count is under the limit; with limit 1 and one ad shown, a gap of 10 minutes
        // gives false and 16 minutes gives true.
        return ((System.currentTimeMillis() - prefs.getLong(lastAdShownTimeKey, 0)) >= cooldownMs)
                || (shownCount < sessionAdLimit);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the keyboard settings held by Settings.
        Settings.getInstance().onDestroy();
    }

    /**
     * Copies src into dst in 1 KB chunks, replacing dst's contents.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        byte[] buffer = new byte[1024];
        int length;
        FileOutputStream outStream = new FileOutputStream(dst);

        while ((length = inStream.read(buffer)) > 0) {
            outStream.write(buffer, 0, length);
        }

        //Close the streams
        outStream.flush();
        outStream.close();
        inStream.close();
    }

    @Override
    public void onDownloadFailed(int responseCode) {

    }

    @Override
    public void onDownloadComplete(File result) {
        // A missing or empty download leaves the current campaigns and file untouched.
        if (result == null || result.length() == 0)
            return;
        try {
            File localCopy = new File(App.getInstance().getFilesDir(), "campaigns.xml");
            // The check time is stored before copying, so even if the copy throws, the next
            // download waits another two hours.
            PreferenceManager.getDefaultSharedPreferences(getInstance())
                    .edit().putLong("last_campaigns_checked", System.currentTimeMillis()).apply();
            copyFile(result, localCopy);
            // The new file replaces the campaigns parsed at start.
            campaigns.clear();
            parseCampaigns(campaigns);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the existing copy first so campaigns are available at once; a new download goes to a
     * temp file and is copied over only in onDownloadComplete. 7200000 ms is two hours.
     */
    private void refreshCampaigns() {
        parseCampaigns(campaigns);

        File localCopy = new File(App.getInstance().getFilesDir(), "campaigns.xml");
        File tempCopy = new File(App.getInstance().getFilesDir(), "campaigns_temp.xml");
        if (!localCopy.exists() || System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(getInstance()).getLong("last_campaigns_checked", 0) >= 7200000L) {
            new AsyncFileDownloader("https://campaigns.example/campaigns.xml", "https://drive.google.com/uc?export=download&id=YOUR_FILE_ID", tempCopy, this)
                    .execute();
        }
    }


    /**
     * Appends to the given list without clearing it; callers clear first when replacing. A "ss"
     * tag becomes a campaign, "ethiopic_interval" stores a numeric interval, and "requestAdmob"
     * stores a flag. A missing attribute gives null, which parseBoolean turns into false. A parse
     * error stops reading but keeps the entries already added.
     */
    public void parseCampaigns(@NonNull ArrayList<Campaigns> campaigns) {
        File localCopy = new File(App.getInstance().getFilesDir(), "campaigns.xml");
        if (localCopy.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(localCopy);
                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser xr = parserFactory.newPullParser();
                xr.setInput(new InputStreamReader(in));
                int event = xr.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if ("ss".equals(xr.getName())) {
                                Campaigns campaign = new Campaigns();
                                campaign.imageUrl = xr.getAttributeValue(null, "imgurl");
                                if (campaign.imageUrl != null)
                                    campaign.imageUri = Uri.parse(campaign.imageUrl);
                                campaign.clickUrl = xr.getAttributeValue(null, "url");
                                campaign.iconUrl = xr.getAttributeValue(null, "icon");
                                campaign.androidPackageName = xr.getAttributeValue(null, "androidPackageName");
                                campaign.androidSupported = Boolean.parseBoolean(xr.getAttributeValue(null, "android"));
                                campaign.iosSupported = Boolean.parseBoolean(xr.getAttributeValue(null, "ios"));
                                campaign.webSupported = Boolean.parseBoolean(xr.getAttributeValue(null, "web"));
                                campaigns.add(campaign);
                            } else if ("ethiopic_interval".equals(xr.getName())) {
                                String value = xr.getAttributeValue(null, "value");
                                // isDigitsOnly rejects signs and decimals; a digit string too
                                // large for a long still throws and is caught below.
                                if (value != null && !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                                    try {
                                        long intervalVal = Long.parseLong(value);
                                        prefs.edit()
                                                .putLong("ad.on.language.change.interval",
                                                        intervalVal)
                                                .apply();
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if ("requestAdmob".equals(xr.getName())) {
                                String value = xr.getAttributeValue(null, "value");
                                try {
                                    // parseBoolean does not throw; any value other than "true" in
                                    // any case, including null, stores false.
                                    boolean requestAdmob = Boolean.parseBoolean(value);
                                    prefs.edit()
                                            .putBoolean("requestAdmob",
                                                    requestAdmob)
                                            .apply();
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            break;
                    }
                    event = xr.next();

                }

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the month's file on demand if onCreate has not yet done so.
     */
    public SharedPreferences getPrefs() {
        if (prefs == null) initPrefs();
        return prefs;
    }

    /**
     * Holds the last value given to setLastAdTime; canShowAd reads the persisted key instead.
     */
    private long lastAdTime;

    public static App getInstance() {
        return instance;
    }

    /**
     * Filled by parseCampaigns on startup and refilled after each download.
     */
    private ArrayList<Campaigns> campaigns = new ArrayList<>();
}
