package com.android.inputmethod.latin.settings;

import android.os.Bundle;

import com.ethiopic.amharic.keyboard.ime.R;

// The keyboard's settings screen.
public class SettingsActivity extends AppCompatPreferenceActivity {
    // Whether the keyboard shows its number row.
    public static final String PREF_NUMBER_ROW = "pref_number_row";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entries come from res/xml/prefs; their keys have to match the names the keyboard
        // reads, such as PREF_NUMBER_ROW.
        addPreferencesFromResource(R.xml.prefs);
    }
}
