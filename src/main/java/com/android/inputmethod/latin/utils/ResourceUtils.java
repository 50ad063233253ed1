package com.android.inputmethod.latin.utils;

import android.content.res.Resources;

public final class ResourceUtils {
    // Pixels of the dp value on this display.
    public static int dpToPx(Resources res, float dp) {
        // Adding 0.5 rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5, giving 5.
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }
}
