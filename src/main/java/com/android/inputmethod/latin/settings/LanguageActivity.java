/*
 * Builds the language settings screen. For each fixed language code it creates a LanguageItem
 * holding: the enabled state read from pref_enabled_languages, the stored Ge'ez layout for Amharic
 * and Tigrinya, a display name, and a dictionary status. The list then goes to a LanguageAdapter
 * in a RecyclerView. Dictionary status is 1 when a main dictionary resource exists for the locale,
 * 2 when a DownloadMapper download for the language is pending, and 0 otherwise. The adapter
 * shares the two static layout arrays and indexes them by layout id minus 30001.
 */
package com.android.inputmethod.latin.settings;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.download.DownloadMapper;
import com.android.inputmethod.latin.utils.DictionaryInfoUtils;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.ethiopic.amharic.keyboard.ime.R;
import com.raltetra.App;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageActivity extends AppCompatActivity implements Preference.OnPreferenceChangeListener {

    /**
     * Index i pairs with keyboardLayoutDetails[i] and with the stored layout id 30001 + i. The
     * adapter accepts only ids 30001 to 30009, so both arrays must keep these nine entries in the
     * same order.
     */
    static public final String[] keyboardLayoutNames = {

            "ቀላል ሀግዕዝ",
            "ቀላል ሳድስ",
            "QWERTY ሀግዕዝ",
            "QWERTY ሳድስ",
            "በእንግሊዘኛ ሀግዕዝ",
            "በእንግሊዘኛ ሳድስ",
            "ቀላል 2 ሀግዕዝ",
            "ቀላል 2 ሳድስ",
            "አበገደ"
    };
    /**
     * Subtitle for each layout name at the same index.
     */
    static public final String[] keyboardLayoutDetails = {

            "ሀለሐመ",
            "ህልሕም",
            "ቀወረተ",
            "ቅውርት",
            "transliterate",
            "transliterate",
            "ሀለሐመ 2",
            "ህልሕም 2",
            "አበገደ"
    };
    /**
     * The order of this array is the order of the list, and index 0, "en", is always shown enabled
     * and locked.
     */
    private String[] languageCodes = {"en", "am", "ti", "om", "ar", "iw", "nb", "sv", "de", "fr"};



    /**
     * Loads the stored Ge'ez keyboard layout into Amharic and Tigrinya items.
     */
    private void loadGeezLayout(SharedPreferences sp, LanguageItem item) {
        if (item.languageCode.startsWith("am") ||
            item.languageCode.startsWith("ti")) {

            // 30001 is used when nothing is stored; it is index 0 of the layout arrays.
            int layout = sp.getInt("current_geez_layout", 30001);
            item.geezLayout = layout;
        }
    }



    // Callback by preference framework
    @Override
    public boolean onPreferenceChange(final Preference pref, final Object newValue) {

        // Returning false rejects any change routed to this listener.
        return false;
    }

    static public boolean isDownloadPending(Context applicationContext, String language, String key){
        // A download is pending unless it is unknown, successful or failed
        int status = com.android.inputmethod.latin.download.
             DownloadMapper.getInstance(applicationContext).getStatusByName(key);
        // For example, a running or paused download returns true, while a key with no row gives 0
        // and so false.
        if(status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) return false;
        else return status != 0;

    }

    /**
     * An exact, case-sensitive match against each stored entry; a null array gives false.
     */
    private boolean containsLanguage(String langCode, String languageNames[]){

        if(languageNames == null) return false;
        for (int i = 0; i < languageNames.length; i++) {
            if (languageNames[i].equals(langCode)) return true;
        }
        return false;

    }

    public void openAppSettings() {
        App.getInstance().loadInterstitials(this, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // enabled languages
        String langNamesStored = sp.getString("pref_enabled_languages", "en,am");
        // The adapter writes the codes comma-separated with a trailing comma. split drops trailing
        // empty strings, so "en,am," becomes ["en", "am"].
        String[] languageNames = langNamesStored.split(",");
        ArrayList<LanguageItem> items = new ArrayList<LanguageItem>();
    
        // The same singleton is passed on to the adapter.
        DownloadMapper downloadMapper = DownloadMapper.getInstance(getApplicationContext());

        for (int i = 0; i < languageCodes.length; i++) {
            LanguageItem li = new LanguageItem();

            // English is forced on whatever the stored list says.
            if(i == 0) {
                li.enabled = true;
                li.locked = true;
            }
            else{
                li.enabled = containsLanguage(languageCodes[i], languageNames);
            }
            li.locale = new Locale(languageCodes[i]);
            li.languageCode = languageCodes[i];
            this.loadGeezLayout(sp, li);
            li.displayName = SubtypeLocaleUtils.getLocaleDisplayName(languageCodes[i]);
            // A nonzero resource id means a main dictionary is bundled for this locale.
            li.dictionaryStatus = DictionaryInfoUtils.getMainDictionaryResourceId(getResources(), li.locale) != 0 ? 1 : 0;

            if(li.dictionaryStatus == 0){
                // DownloadMapper rows are looked up by this name; a name in any other form finds
                // no row and reads as no download.
                String key = "dictionary:language_name:" + languageCodes[i];
                li.dictionaryStatus =
                    LanguageActivity.isDownloadPending(getApplicationContext(),
                                                            languageCodes[i], key) ? 2 : 0;
            }
            // Example: status 1 gives "Dictionary available", 2 gives "Downloading dictionary",
            // and 0 gives "No dictionary".
            li.statusText = li.dictionaryStatus == 1 ? "Dictionary available" :
                                                        li.dictionaryStatus == 0 ? "No dictionary" :
                                                        "Downloading dictionary";
            items.add(li);
        }

        RecyclerView rv = findViewById(R.id.recycler);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter writes the enabled-language changes back through sp.
        rv.setAdapter(new LanguageAdapter(this, items, sp, downloadMapper));

        // Despite its name, openAppSettings only asks App to load interstitials for this activity.
        openAppSettings();
    }


}
