/*
 * Hosts a SeekBarPreference in an empty PreferenceFragmentCompat inside a real activity. The
 * preference is built from attributes max 50, min 10 and a key increment, then driven through
 * setValue, the row's key handler and the seek bar callbacks. The tests check clamping to the
 * range, key steps and their reversal in right-to-left layout, the dragged value shown in the info
 * text and applied only on release, and which preferences save instance state.
 */
package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.ethiopic.amharic.keyboard.ime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SeekBarPreferenceTest {
    public static class Host extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(requireContext()));
        }
    }

    private AppCompatActivity activity;
    private Host host;
    private SeekBarPreference pref;
    /**
     * create reads this, so a test can change it before building another preference.
     */
    private String increment = "5";

    private SeekBarPreference create(String key, boolean persistent) {
        // With max 50 and min 10 the bar has 40 steps, so bar progress p stands for the value p +
        // 10.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.max, "50").addAttribute(android.R.attr.min, "10")
                .addAttribute(android.R.attr.summary, "volume").addAttribute(R.attr.asp_key_increment, increment).build();
        SeekBarPreference p = new SeekBarPreference(activity, attrs, 0);
        p.setKey(key);
        p.setPersistent(persistent);
        PreferenceScreen screen = host.getPreferenceScreen();
        screen.addPreference(p);
        // Idling lets the list bind the row before the tests look up its views.
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    private View row() {
        return host.getListView().findViewHolderForAdapterPosition(0).itemView;
    }

    private SeekBar bar() {
        return row().findViewById(androidx.legacy.preference.R.id.seekbar);
    }

    private void key(int keyCode) {
        // Calls the preference's onKey directly with a key-down event and does not go through view
        // focus.
        pref.onKey(row(), keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host = new Host();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        pref = create("volume", true);
    }

    @Test
    public void boundsFromAttributesAndClamping() {
        assertEquals(40, bar().getMax());
        // 99 is clamped to 50 and -3 to 10, and the clamped value is the one written to
        // preferences.
        pref.setValue(99);
        assertEquals(50, pref.getValue());
        assertEquals(50, pref.getSharedPreferences().getInt("volume", 0));
        pref.setValue(-3);
        assertEquals(10, pref.getValue());
    }

    @Test
    public void keysStepByTheIncrementReversedRightToLeft() {
        pref.setValue(30);
        // Right and plus add the increment of 5, and left and minus subtract it: 30, 35, 30, 25,
        // 20, 25.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(35, pref.getValue());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(25, pref.getValue());
        key(KeyEvent.KEYCODE_MINUS);
        assertEquals(20, pref.getValue());
        key(KeyEvent.KEYCODE_PLUS);
        assertEquals(25, pref.getValue());
        host.getListView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Gives the list time to apply right-to-left; after that, right moves the value down, from
        // 25 to 20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(20, pref.getValue());
        pref.setEnabled(false);
        // A disabled preference ignores keys.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(20, pref.getValue());

        // without an increment, keys step as far as the bar's own key step
        increment = "0";
        pref = create("plain", true);
        pref.setValue(30);
        key(KeyEvent.KEYCODE_PLUS);
        // Over the 40-step range, plus moves the value from 30 to 32.
        assertEquals(32, pref.getValue());
    }

    @Test
    public void dragIsAppliedOnReleaseAndShownAsInfo() {
        pref.setValue(10);
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = bar();
        pref.onStartTrackingTouch(bar);
        bar.setProgress(30);
        // During tracking, progress changes only update the info text (30 here) and leave the
        // stored value at 10.
        pref.onProgressChanged(bar, 30, true);
        assertEquals(10, pref.getValue());
        assertEquals("30", ((TextView) row().findViewById(R.id.asp_info)).getText().toString());
        pref.onStopTrackingTouch(bar);
        // On release, progress 30 maps to the value 40.
        assertEquals(40, pref.getValue());
        // a drag to the bar position that equals the old value (not its position) is kept too
        bar.setProgress(40);
        pref.onStopTrackingTouch(bar);
        // Progress 40 is applied as 40 + 10 = 50.
        assertEquals(50, pref.getValue());
    }

    @Test
    public void stateIsSavedOnlyWhenNotPersistent() {
        // A non-persistent preference saves its value into the bundle, so a new one with the same
        // key restores 45.
        SeekBarPreference kept = create("kept", false);
        kept.setValue(45);
        Bundle state = new Bundle();
        kept.saveHierarchyState(state);
        SeekBarPreference restored = create("kept", false);
        restored.restoreHierarchyState(state);
        assertEquals(45, restored.getValue());

        pref.setValue(45);
        state = new Bundle();
        pref.saveHierarchyState(state);
        SeekBarPreference other = create("volume", false);
        other.setValue(20);
        other.restoreHierarchyState(state);
        // The persistent preference saved nothing, so the restored one keeps its own 20.
        assertEquals(20, other.getValue());
    }
}
