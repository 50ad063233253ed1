package com.ethiopic.amharic.keyboard.ime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.inputmethod.latin.setup.SetupActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupScreenTest {
    @Test
    public void startsAtStepOneWithOnlyActivateEnabled() {
        SetupActivityNew activity = Robolectric.buildActivity(SetupActivityNew.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.infoTextView)).getText().toString().startsWith("STEP 1"));
        assertTrue(activity.findViewById(R.id.activate).isEnabled());
        assertFalse(activity.findViewById(R.id.setDefault).isEnabled());
    }
}
