/*
 * Builds keyboards from the stored Ge'ez layout, theme and number-row settings and caches each
 * built Keyboard. The cache key is made of mode, locale, editor input type, editor options and
 * size. The settings are read on every call but are not part of that key, so after a settings
 * change clearKeyboardCache must run before the new values show.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.internal.KeyboardParams;
import com.android.inputmethod.keyboard.internal.KeyboardTextsSet;
import com.android.inputmethod.keyboard.jkb.AmharicJavaKeyboard;
import com.android.inputmethod.latin.settings.SettingsActivity;

import java.util.HashMap;
import java.util.Locale;

// Builds the keyboards with AmharicJavaKeyboard and keeps them until the settings change.
public final class KeyboardLayoutSet {
    private static final HashMap<String, Keyboard> cache = new HashMap<>();

    // Drops every cached keyboard.
    public static void clearKeyboardCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    // The keyboard for the stored layout, theme and number row, in this mode, editor and language.
    public static Keyboard getKeyboard(Context context, EditorInfo editorInfo, int mode, Locale locale,
                                       int width, int height) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final KeyboardParams params = new KeyboardParams();
        params.geezLayoutId = prefs.getInt("current_geez_layout", 30001);
        params.themeId = KeyboardTheme.getKeyboardTheme(context).themeId;
        params.id = new KeyboardId(mode, editorInfo, locale,
                prefs.getBoolean(SettingsActivity.PREF_NUMBER_ROW, false));
        final String key = mode + ":" + locale + ":" + editorInfo.inputType + ":" + editorInfo.imeOptions + ":" + width + "x" + height;
        // The lookup and the build share one lock, so two callers asking for the same key build
        // that keyboard only once.
        synchronized (cache) {
            Keyboard keyboard = cache.get(key);
            if (keyboard != null) return keyboard;
            // Padding is one percent of the width on each side. For width 1080 and height 630 this
            // gives padding 10, baseWidth 1060, defaultKeyWidth 106 and verticalGap 15.
            final int padding = width / 100;
            params.occupiedHeight = height;
            params.topPadding = padding;
            params.bottomPadding = padding;
            params.leftPadding = padding;
            params.baseWidth = width - 2 * padding;
            params.defaultKeyWidth = params.baseWidth / 10;
            params.horizontalGap = 0;
            params.verticalGap = height / 40;
            params.textsSet = new KeyboardTextsSet(context);
            params.textsSet.setLocale(locale, context);
            AmharicJavaKeyboard.setupKeyboard(params, context);
            keyboard = new Keyboard(params, width);
            cache.put(key, keyboard);
            return keyboard;
        }
    }
}
