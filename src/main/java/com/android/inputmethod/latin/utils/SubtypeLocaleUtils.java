package com.android.inputmethod.latin.utils;

import java.util.Locale;

public final class SubtypeLocaleUtils {
    // The language's name, as the user's locale writes it.
    public static String getLocaleDisplayName(String localeCode) {
        // The whole code is taken as the language: am_ET is not split into language and country.
        return new Locale(localeCode).getDisplayName();
    }
}
