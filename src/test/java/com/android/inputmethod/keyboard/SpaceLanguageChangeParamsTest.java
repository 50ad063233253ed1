/*
 * Checks, on a bare params object, which two names getLanguageNames writes, when isLanguageMissing
 * reports a gap, and that hasLanguageChanged follows currentEnabled.
 */
package com.android.inputmethod.keyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpaceLanguageChangeParamsTest {
    @Test
    public void namesTheTargetAndThePreviousOrCurrentLanguage() {
        SpaceLanguageChangeParams params = new SpaceLanguageChangeParams();
        params.targetLanguage = "ti";
        params.currentLanguage = "am";
        params.previousLanguage = "en";
        String[] names = new String[2];
        params.getLanguageNames(names);
        assertArrayEquals(new String[]{"ti", "am"}, names);
        assertFalse(params.isLanguageMissing());
        // A negative index makes the second name the previous language instead of the current one.
        params.languageIndex = -1;
        params.getLanguageNames(names);
        assertArrayEquals(new String[]{"ti", "en"}, names);
        params.previousLanguage = null;
        // While the index is still negative, a null previous language counts as missing.
        assertTrue(params.isLanguageMissing());
        // with no target, a zero index still names the current language
        params.targetLanguage = null;
        params.languageIndex = 0;
        params.previousLanguage = "en";
        params.currentLanguage = null;
        assertTrue(params.isLanguageMissing());

        assertFalse(params.hasLanguageChanged());
        // Clearing currentEnabled is enough on its own to report a change.
        params.currentEnabled = false;
        assertTrue(params.hasLanguageChanged());
    }
}
