/*
 * Tests the privacy notice screen, which is opened with an activation-step extra. Step zero shows
 * the notice text and a demo switch that turns on and off; any other step shows a demo radio
 * button instead. The main looper's clock is advanced in chosen amounts to sample the demo control
 * at set times, and in both cases button4 finishes the activity.
 */
package com.ethiopic.amharic.keyboard.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.android.inputmethod.latin.setup.SetupPrivacyNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PrivacyNoticeTest {
    /**
     * Builds and sets up the activity with the step stored under the extra key the screen reads.
     */
    private static SetupPrivacyNotification open(int step) {
        Intent intent = new Intent().putExtra("extra.ethiopic.activation.step", step);
        return Robolectric.buildActivity(SetupPrivacyNotification.class, intent).setup().get();
    }

    /**
     * Advances the main looper's clock by ms and runs any delayed callbacks due in that time; the
     * time adds up across calls within one test.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void stepZeroShowsTheNoticeAndToggledDemoSwitch() {
        SetupPrivacyNotification activity = open(0);
        Switch demo = activity.findViewById(R.id.demo_switch);
        String description = ((TextView) activity.findViewById(R.id.description_tv)).getText().toString();
        assertTrue(description.startsWith("This keyboard does not collect"));
        // The notice text is rendered, so no literal paragraph tags appear in it.
        assertFalse(description.contains("<p>"));
        idle(500);
        assertFalse(demo.isChecked());
        idle(1000); // 1.5 s: on since 1 s
        assertTrue(demo.isChecked());
        idle(1700); // 3.2 s: off since 3 s
        assertFalse(demo.isChecked());
        idle(400); // 3.6 s: on again since 3.4 s
        assertTrue(demo.isChecked());
        // on for 2 s, off for 0.4 s: the sixth switch-on is the last
        idle(62_000); // were it still toggling, it would be off now
        // Total time here is 65.6 s, while the sixth switch-on falls at 1 + 5 × 2.4 = 13 s, so
        // still being on shows that the toggling has stopped.
        assertTrue(demo.isChecked());

        activity.findViewById(R.id.button4).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherStepsShowTheToggledRadioButton() {
        SetupPrivacyNotification activity = open(1);
        RadioButton demo = activity.findViewById(R.id.radioButton);
        // A non-zero step does not finish the activity on its own.
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, demo.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.demo_switch).getVisibility());
        // By 1.5 s the radio button has been checked.
        idle(1500);
        assertTrue(demo.isChecked());
        activity.findViewById(R.id.button4).performClick();
        assertTrue(activity.isFinishing());
    }
}
