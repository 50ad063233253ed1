/*
 * Tests App's campaign-feed and monthly-preference handling under Robolectric by calling
 * App.onCreate, parseCampaigns and onDownloadComplete against a campaigns.xml in the app's files
 * directory. Parsing reads from disk, so each test writes the local file before calling into App.
 * All tests share the App singleton and the FEED text. Effects that finish after onCreate returns
 * are polled with await rather than checked at once.
 */
package com.raltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppCampaignsTest {
    private final App app = App.getInstance();
    /**
     * Two ss entries: the first has every attribute, with booleans written 'true', 'TRUE' and
     * 'no', and the second has only url. The feed also sets ethiopic_interval to 90 and
     * requestAdmob to true, and later tests read these back from preferences.
     */
    private static final String FEED = "<campaigns>"
            + "<ss imgurl='http://i/1.png' url='http://c/1' icon='http://i/1i.png' androidPackageName='a.b' android='true' ios='TRUE' web='no'/>"
            + "<ss url='http://c/2'/>"
            + "<ethiopic_interval value='90'/><requestAdmob value='true'/></campaigns>";

    static void write(File file, String text) throws IOException {
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times at 20 ms, about four seconds in all, then asserts once more so a
        // timeout fails the test instead of passing silently.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    private File local() {
        // The path parseCampaigns reads, so every feed a test wants parsed is written here first.
        return new File(app.getFilesDir(), "campaigns.xml");
    }

    @Test
    public void startOpensThisMonthsPreferencesAndDeletesTheOtherMonths() throws Exception {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based and the name keeps it that way. Adding one modulo 12 gives
        // another month of the same year; in December (11) it yields year_0.
        String other = "theme_data_" + year + "_" + (month + 1) % 12;
        // The same month of the previous year; the test expects this file to survive, so only
        // other months of the current year are removed.
        String lastYear = "theme_data_" + (year - 1) + "_" + month;
        app.getSharedPreferences(other, 0).edit().putInt("x", 1).commit();
        app.getSharedPreferences(lastYear, 0).edit().putInt("x", 1).commit();
        app.onCreate();
        app.getPrefs().edit().putInt("x", 2).commit();
        // Writes made through getPrefs must land in this month's file, named with the zero-based
        // month.
        assertEquals(2, app.getSharedPreferences("theme_data_" + year + "_" + month, 0).getInt("x", 0));
        File dir = new File(app.getDataDir(), "shared_prefs");
        // Deletion is checked by polling because it completes after onCreate returns.
        await(() -> !new File(dir, other + ".xml").exists());
        assertTrue(new File(dir, lastYear + ".xml").exists());
    }

    @Test
    public void startParsesTheStoredFeed() throws Exception {
        write(local(), FEED);
        // Stamps last_campaigns_checked with the current time before onCreate; the test then
        // expects the stored feed's values to show up in getPrefs.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("last_campaigns_checked", System.currentTimeMillis()).commit();
        app.onCreate();
        await(() -> app.getPrefs().getBoolean("requestAdmob", false));
        // FEED's ethiopic_interval of 90 is stored as a long under this key.
        assertEquals(90, app.getPrefs().getLong("ad.on.language.change.interval", 0));
    }

    @Test
    public void feedEntriesBecomeCampaignsAndOnlyDigitIntervalsAreStored() throws Exception {
        write(local(), FEED);
        ArrayList<Campaigns> list = new ArrayList<>();
        // Each ss element appends one Campaigns to the list passed in.
        app.parseCampaigns(list);
        assertEquals(2, list.size());
        Campaigns first = list.get(0);
        assertEquals("http://i/1.png", first.imageUri.toString());
        assertEquals("http://c/1", first.clickUrl);
        assertEquals("http://i/1i.png", first.iconUrl);
        assertEquals("a.b", first.androidPackageName);
        // 'true' and 'TRUE' both count as supported, so the check ignores case; 'no' does not.
        assertTrue(first.androidSupported && first.iosSupported);
        assertFalse(first.webSupported);
        // The second entry has no imgurl, so its imageUri stays null.
        assertEquals(null, list.get(1).imageUri);

        // A minus sign, a unit suffix, an empty value and a number too large for a long are each
        // rejected, so the 90 stored by the earlier parse must remain.
        for (String bad : new String[]{"-5", "1h", "", "99999999999999999999"}) {
            write(local(), "<c><ethiopic_interval value='" + bad + "'/></c>");
            app.parseCampaigns(list);
            assertEquals(90, app.getPrefs().getLong("ad.on.language.change.interval", 0));
        }

        // a broken file keeps what was read before the fault
        write(local(), "<c><ss url='http://c/3'/><ss url=");
        // Cleared because parseCampaigns appends to the list rather than replacing its contents.
        list.clear();
        app.parseCampaigns(list);
        // The one complete ss before the truncation is kept.
        assertEquals(1, list.size());
    }

    @Test
    public void downloadReplacesTheFeedUnlessEmpty() throws Exception {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        write(local(), "<c/>");
        File temp = new File(app.getFilesDir(), "campaigns_temp.xml");
        // An empty download must not overwrite the existing "<c/>" feed or stamp the check time.
        write(temp, "");
        app.onDownloadComplete(temp);
        assertEquals("<c/>", new String(java.nio.file.Files.readAllBytes(local().toPath())));
        assertEquals(0, defaults.getLong("last_campaigns_checked", 0));

        write(temp, FEED);
        app.onDownloadComplete(temp);
        assertEquals(FEED, new String(java.nio.file.Files.readAllBytes(local().toPath())));
        // A non-empty download replaces the local file, records a check time and parses at once,
        // giving 90 again.
        assertTrue(defaults.getLong("last_campaigns_checked", 0) > 0);
        assertEquals(90, app.getPrefs().getLong("ad.on.language.change.interval", 0));
    }
}
