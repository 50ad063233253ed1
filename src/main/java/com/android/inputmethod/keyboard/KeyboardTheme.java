package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// A keyboard theme: its id and the colours the keyboard is drawn in.
public class KeyboardTheme {
    // Where the chosen theme's id is stored.
    public static final String PREF_KEYBOARD_THEME = "pref_keyboard_theme";
    // The theme shown when none is saved.
    public static final int DEFAULT_THEME_ID = 2;

    // Every theme.
    public static final KeyboardTheme[] THEMES = {
            new KeyboardTheme(0, 0xFF222222, 0xFF3A3A3A, 0xFF33B5E5),
            new KeyboardTheme(2, 0xFFECEFF1, 0xFFFFFFFF, 0xFF263238),
            new KeyboardTheme(3, 0xFFF5F5F5, 0xFFFFFFFF, 0xFF212121),
            new KeyboardTheme(4, 0xFF263238, 0xFF37474F, 0xFFECEFF1),
            new KeyboardTheme(6, 0xFF0D1B3E, 0xFF1E3A6E, 0xFFFFFFFF),
            new KeyboardTheme(7, 0xFFFFF59D, 0xFFFFFDE7, 0xFF33691E),
            new KeyboardTheme(8, 0xFF1A1A1A, 0xFF3E2F14, 0xFFFFD54F),
            new KeyboardTheme(9, 0xFF1B5E20, 0xFFFDD835, 0xFFB71C1C),
            new KeyboardTheme(100, 0xFFFFFFFF, 0xFFF5F5F5, 0xFF000000),
            new KeyboardTheme(101, 0xFF000000, 0xFF212121, 0xFFFFFFFF),
    };

    // The theme's id.
    public final int themeId;
    /**
     * Colours are ARGB ints with full alpha.
     */
    public final int backgroundColor;
    public final int keyColor;
    public final int textColor;

    private KeyboardTheme(int id, int backgroundColor, int keyColor, int textColor) {
        themeId = id;
        this.backgroundColor = backgroundColor;
        this.keyColor = keyColor;
        this.textColor = textColor;
    }

    // The saved theme, or the default one.
    public static KeyboardTheme getKeyboardTheme(Context context) {
        final int id = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_KEYBOARD_THEME, DEFAULT_THEME_ID);
        for (KeyboardTheme theme : THEMES) {
            // Themes are matched by themeId, not by array index; the ids are not contiguous.
            if (theme.themeId == id) return theme;
        }
        // An unknown stored id falls back to THEMES[1], which has id 2 (DEFAULT_THEME_ID). Keep
        // that index in step if THEMES is reordered.
        return THEMES[1];
    }

    // Saves the theme id.
    public static void saveKeyboardThemeId(int id, SharedPreferences prefs) {
        // apply() saves in the background. KeyboardView reads the theme only in setKeyboard, and
        // cached keyboards keep their old themeId until the cache is cleared.
        prefs.edit().putInt(PREF_KEYBOARD_THEME, id).apply();
    }
}
