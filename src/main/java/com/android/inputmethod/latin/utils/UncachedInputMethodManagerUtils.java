/*
 * Tells whether the keyboard is enabled by looking for this app's package in the system's list of
 * enabled input methods.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

public final class UncachedInputMethodManagerUtils {
    // True when an input method of this package is enabled.
    public static boolean isThisImeEnabled(Context context, InputMethodManager imm) {
        // The manager is asked for the list on each call; an empty list, or one with no match,
        // gives false.
        for (InputMethodInfo imi : imm.getEnabledInputMethodList()) {
            if (imi.getPackageName().equals(context.getPackageName())) return true;
        }
        return false;
    }
}
