package com.android.inputmethod.latin.common;

public final class Constants {
    // Code of the space key; codes below it are function keys.
    public static final int CODE_SPACE = 0x20;

    // True for a character code, false for the function-key codes.
    public static boolean isLetterCode(int code) {
        // Enter (10) and 0 fall below CODE_SPACE and count as function keys.
        return code >= CODE_SPACE;
    }
}
