package com.android.inputmethod.dictionarypack;

// A downloaded dictionary that can't be installed.
public class BadFormatException extends Exception {
    /**
     * Carries the reason the file was rejected, such as a missing locale or an empty file.
     */
    public BadFormatException(String message) {
        super(message);
    }
}
