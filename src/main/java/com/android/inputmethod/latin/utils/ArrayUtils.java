package com.android.inputmethod.latin.utils;

public final class ArrayUtils {
    // Index of the first c in the array, or -1.
    public static int indexOf(char[] array, char c) {
        // An empty array gives -1; a null array throws.
        for (int i = 0; i < array.length; i++) {
            if (array[i] == c) return i;
        }
        return -1;
    }
}
