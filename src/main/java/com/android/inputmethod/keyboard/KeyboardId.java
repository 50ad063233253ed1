package com.android.inputmethod.keyboard;

import android.view.inputmethod.EditorInfo;

import java.util.Locale;

// What a keyboard is built for: mode, editor, language and number row.
public class KeyboardId {
    public static final int MODE_TEXT = 0;
    public static final int MODE_SHIFTED = 1;
    public static final int MODE_SYMBOLS = 3;

    // The mode: 0, or 1 and 3 for the shifted layouts.
    public final int e;
    // The editor the keyboard types into.
    public final EditorInfo f;
    // True when the number row is shown.
    public final boolean l;
    private final Locale locale;

    public KeyboardId(int mode, EditorInfo editorInfo, Locale locale, boolean numberRow) {
        e = mode;
        f = editorInfo;
        this.locale = locale;
        l = numberRow;
    }

    // The keyboard's language.
    public Locale f() {
        return locale;
    }
}
