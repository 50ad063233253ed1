/*
 * Checks that the settings screen's number-row switch writes its value to the default shared
 * preferences, where the keyboard picks it up when it is built. Also checks that the about screen
 * shows the name and version as its content view.
 */
package com.ethiopic.amharic.keyboard.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.latin.settings.AboutActivity;
import com.android.inputmethod.latin.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {
    @Test
    public void numberRowSwitchIsStoredWhereTheKeyboardReadsIt() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchPreference numberRow = (SwitchPreference) activity.findPreference(SettingsActivity.PREF_NUMBER_ROW);
        assertEquals("Number row", numberRow.getTitle().toString());
        // Idling first lets the preference list fill in, so item 0, the number-row switch, can be
        // clicked and turned from false to true.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity.getListView()).performItemClick(0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(SettingsActivity.PREF_NUMBER_ROW, false));
        // A layout value is stored before the keyboard is built for locale "am" at 320×240, and
        // the built keyboard id must then report the number row as enabled.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("current_geez_layout", 30007).commit();
        assertTrue(KeyboardLayoutSet.getKeyboard(activity, new EditorInfo(), 0, new Locale("am"), 320, 240).id.numberRowEnabled);
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The text view is the first child of android.R.id.content, that is, the view the activity
        // set as its content.
        TextView text = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ethiopic Keyboard v1.3.3", text.getText().toString());
    }
}
