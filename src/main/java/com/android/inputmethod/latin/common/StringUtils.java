package com.android.inputmethod.latin.common;

public final class StringUtils {
    // Number of code points in the text.
    public static int codePointCount(String text) {
        // A surrogate pair counts once: length 2, but 1 code point.
        return text.codePointCount(0, text.length());
    }

    // The one-code-point string of the code.
    public static String newSingleCodePointString(int codePoint) {
        // Character.toChars throws IllegalArgumentException for an invalid code point.
        return new String(Character.toChars(codePoint));
    }

    // The code points of the text.
    public static int[] toCodePointArray(String text) {
        return text.codePoints().toArray();
    }
}
