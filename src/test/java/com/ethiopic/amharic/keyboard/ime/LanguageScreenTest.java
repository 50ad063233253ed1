/*
 * Robolectric tests for the language settings screen, opened with English and Amharic stored as
 * enabled. Each test reads rows through the recycler's view holders at fixed adapter positions, so
 * the order in which the screen lists languages is assumed throughout. The tests check the row
 * texts and switch states, how the switches rewrite the stored comma-separated language list, and
 * how the layout dialog stores one choice that two rows share.
 */
package com.ethiopic.amharic.keyboard.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.settings.LanguageActivity;
import com.raltetra.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tall screen lets all ten rows be laid out, because findViewHolderForAdapterPosition returns
 * null for a position without a laid-out row, and row() would then throw a NullPointerException.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LanguageScreenTest {
    /**
     * Reads the default shared preferences of the test application, where the assertions below
     * expect the screen to write the enabled list.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private RecyclerView list;

    @Before
    public void open() {
        // The list is written with commit, which is synchronous, before the activity is built, so
        // the screen finds it during setup.
        prefs.edit().putString("pref_enabled_languages", "en,am").commit();
        list = Robolectric.buildActivity(LanguageActivity.class).setup().get().findViewById(R.id.recycler);
        // Runs the work posted to the main looper so the rows are bound before any test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the laid-out row for an adapter position, or throws if that position has no view
     * holder yet.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private Switch toggle(int position) {
        return row(position).findViewById(R.id.enable_swicth);
    }

    @Test
    public void listsTenLanguagesWithEnglishLockedOn() {
        String[] names = {"English", "Amharic", "Tigrinya", "Oromo", "Arabic", "Hebrew", "Norwegian Bokmål",
                "Swedish", "German", "French"};
        assertEquals(10, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(i, R.id.title));
            assertEquals("No dictionary", text(i, R.id.subtitle));
            // Only positions 0 and 1 are switched on, matching the stored "en,am", and only
            // positions 1 and 2 show a layout chooser.
            assertEquals(i < 2, toggle(i).isChecked());
            assertEquals(i == 1 || i == 2 ? View.VISIBLE : View.GONE, row(i).findViewById(R.id.layout_chooser).getVisibility());
        }
        assertFalse(toggle(0).isEnabled());
        // Tigrinya shows the current layout name, but its chooser stays disabled while its switch
        // is off.
        assertEquals("ቀላል ሀግዕዝ", text(2, R.id.layout_chooser));
        assertFalse(row(2).findViewById(R.id.layout_chooser).isEnabled());

        // a rebind hands rows to other positions: it stores nothing and shows no ad
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // Even after rows move to new positions, the switch states still follow the stored list
        // rather than any state a reused row held before.
        assertTrue(toggle(0).isChecked() && toggle(1).isChecked() && !toggle(2).isChecked());
        assertEquals("en,am", prefs.getString("pref_enabled_languages", null));
        assertFalse(App.getInstance().getPrefs().contains("lastAdShownTime_themes"));
    }

    @Test
    public void switchesStoreTheEnabledLanguagesAndGateTheLayoutChooser() {
        toggle(2).performClick();
        // Enabling Tigrinya appends "ti," to the stored value, so "en,am" becomes "en,am,ti,", now
        // with a trailing comma.
        assertEquals("en,am,ti,", prefs.getString("pref_enabled_languages", null));
        assertTrue(row(2).findViewById(R.id.layout_chooser).isEnabled());
        toggle(1).performClick();
        // Disabling Amharic drops its entry, so "en,am,ti," becomes "en,ti,", and its chooser is
        // disabled in turn.
        assertEquals("en,ti,", prefs.getString("pref_enabled_languages", null));
        assertFalse(row(1).findViewById(R.id.layout_chooser).isEnabled());
    }

    @Test
    public void layoutDialogStoresTheChoiceForAmharicAndTigrinya() {
        row(1).findViewById(R.id.layout_chooser).performClick();
        // getLatestDialog returns the dialog most recently shown, which here is the one opened by
        // the chooser click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup layouts = dialog.findViewById(R.id.variantContainer);
        // With no layout stored yet, the dialog offers nine options and the first one is checked.
        assertEquals(9, layouts.getChildCount());
        assertTrue(((RadioButton) layouts.getChildAt(0)).isChecked());
        // Picking the ninth option stores 30009 and closes the dialog once the looper idles, and
        // both the Amharic and Tigrinya rows then show the same name, so one stored value serves
        // both.
        layouts.getChildAt(8).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(30009, prefs.getInt("current_geez_layout", 0));
        assertEquals("አበገደ", text(1, R.id.layout_chooser));
        assertEquals("አበገደ", text(2, R.id.layout_chooser));

        row(2).findViewById(R.id.layout_chooser).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Opening the dialog again from the Tigrinya row shows the stored ninth option as checked.
        assertTrue(((RadioButton) ((RadioGroup) dialog.findViewById(R.id.variantContainer)).getChildAt(8)).isChecked());
        // close_menu dismisses the dialog, and the stored layout stays 30009.
        dialog.findViewById(R.id.close_menu).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(30009, prefs.getInt("current_geez_layout", 0));
    }
}
