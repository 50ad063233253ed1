package com.android.inputmethod.keyboard.internal;

import java.util.Locale;

// One key of a long-press popup.
public class MoreKeySpec {
    // The text the key shows and types.
    public final String label;

    public MoreKeySpec(String spec, boolean needsToUpperCase, Locale locale) {
        // Upper-cases with the given locale, so the casing follows that language's rules.
        label = needsToUpperCase ? spec.toUpperCase(locale) : spec;
    }
}
