/*
 * Tests the setup wizard's steps. At step one only activate is enabled. Activate launches the
 * privacy notice and the system input method settings, then polls until the keyboard is enabled
 * and brings the wizard back. Once the keyboard is enabled and default, the wizard reports success
 * and opens the language screen a single time. Host changes the enabled and default input method
 * state, and pause followed by resume makes the wizard show the new step. A final test clicks each
 * navigation item and checks which activity it starts.
 */
package com.ethiopic.amharic.keyboard.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.latin.settings.AboutActivity;
import com.android.inputmethod.latin.settings.LanguageActivity;
import com.android.inputmethod.latin.settings.SettingsActivity;
import com.android.inputmethod.latin.setup.SetupActivityNew;
import com.android.inputmethod.latin.setup.SetupPrivacyNotification;
import com.raltetra.ThemeSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity that has
     * already been created, started and resumed.
     */
    private final ActivityController<SetupActivityNew> controller = Robolectric.buildActivity(SetupActivityNew.class).setup();
    private final SetupActivityNew activity = controller.get();

    private String info() {
        return ((TextView) activity.findViewById(R.id.infoTextView)).getText().toString();
    }

    /**
     * Each call takes the next recorded launch from the activity's shadow, so calls must follow
     * the order of the launches; it returns null when none remain.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsAtStepOneWithOnlyActivateEnabled() {
        assertTrue(info().startsWith("STEP 1"));
        assertTrue(activity.findViewById(R.id.activate).isEnabled());
        assertFalse(activity.findViewById(R.id.setDefault).isEnabled());
    }

    @Test
    public void activateOpensImeSettingsThenPollsUntilEnabled() throws Exception {
        activity.findViewById(R.id.activate).performClick();
        // A second after the click, the privacy notice has been launched with step 0, followed by
        // the input method settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent privacy = started();
        assertEquals(SetupPrivacyNotification.class.getName(), privacy.getComponent().getClassName());
        assertEquals(0, privacy.getIntExtra("extra.ethiopic.activation.step", -1));
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started().getAction());
        // Nothing else is launched while the keyboard is still not enabled.
        assertNull(started());

        Host.enable(activity);
        // Within 200 ms of enabling, polling relaunches the wizard with FLAG_ACTIVITY_SINGLE_TOP,
        // which under Android's rules hands the intent to an instance already on top instead of
        // stacking a second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent back = started();
        assertEquals(SetupActivityNew.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // The step is only re-read on resume, so the test pauses and resumes the activity to stand
        // in for the return.
        controller.pause().resume();
        assertTrue(info().startsWith("STEP 2"));
        assertFalse(activity.findViewById(R.id.activate).isEnabled());
        assertTrue(activity.findViewById(R.id.setDefault).isEnabled());
    }

    @Test
    public void defaultKeyboardSucceedsAndOffersLanguagesOnce() throws Exception {
        Host.enable(activity);
        Host.makeDefault(activity);
        controller.pause().resume();
        assertTrue(info().startsWith("SUCCESS"));
        assertEquals(View.GONE, activity.findViewById(R.id.activate).getVisibility());
        assertEquals(LanguageActivity.class.getName(), started().getComponent().getClassName());
        // The stored flag records that the language screen has been offered.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("first_language_offered_", false));

        controller.pause().resume();
        // With the flag set, a second resume launches nothing.
        assertNull(started());
        // Within 300 ms of success, the bottom navigation and the test text field are visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.testET).getVisibility());
    }

    @Test
    public void navigationOpensEachScreen() {
        // items and screens are paired by index, and two different items both open AboutActivity.
        int[] items = {R.id.menu_languages, R.id.menu_settings, R.id.menu_themes, R.id.menu_about, R.id.about_btn};
        Class<?>[] screens = {LanguageActivity.class, SettingsActivity.class, ThemeSetting.class, AboutActivity.class,
                AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
    }
}
