package com.android.inputmethod.latin.utils;

import android.content.res.Resources;

import com.ethiopic.amharic.keyboard.ime.R;

import java.util.Locale;

public final class DictionaryInfoUtils {
    // The raw resource main_<language> of a built-in main dictionary, or 0 when none ships.
    public static int getMainDictionaryResourceId(Resources res, Locale locale) {
        // Country and variant are dropped, so am_ET and am both look up main_am.
        return res.getIdentifier("main_" + locale.getLanguage(), "raw", R.class.getPackage().getName());
    }
}
