package com.android.inputmethod.keyboard;

import android.view.inputmethod.EditorInfo;

import java.util.Locale;

// What a keyboard is built for: mode, editor, language and number row.
public class KeyboardId {
    /**
     * KeyboardService sets only these three modes. Shift and symbols each switch back to MODE_TEXT
     * when pressed again.
     */
    public static final int MODE_TEXT = 0;
    public static final int MODE_SHIFTED = 1;
    public static final int MODE_SYMBOLS = 3;

    // The mode: 0, or 1 and 3 for the shifted layouts.
    public final int mode;
    // The editor the keyboard types into.
    public final EditorInfo editorInfo;
    // True when the number row is shown.
    public final boolean numberRowEnabled;
    private final Locale locale;

    public KeyboardId(int mode, EditorInfo editorInfo, Locale locale, boolean numberRow) {
        this.mode = mode;
        this.editorInfo = editorInfo;
        this.locale = locale;
        numberRowEnabled = numberRow;
    }

    // The keyboard's language.
    public Locale getLocale() {
        return locale;
    }
}
