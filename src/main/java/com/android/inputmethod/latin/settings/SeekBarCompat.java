/*
 * Looks up AbsSeekBar's private mThumb field once by reflection, when the class loads, and makes
 * it accessible. If the field is absent, the stack trace is printed and sThumbField stays null.
 */
package com.android.inputmethod.latin.settings;

import android.widget.AbsSeekBar;

import androidx.annotation.RestrictTo;

import java.lang.reflect.Field;

@RestrictTo(RestrictTo.Scope.GROUP_ID)
class SeekBarCompat {

    private static final Field sThumbField;

    static {
        Field field = null;
        try {
            field = AbsSeekBar.class.getDeclaredField("mThumb");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        sThumbField = field;
    }

    private SeekBarCompat() {
        // no instance
    }
}
