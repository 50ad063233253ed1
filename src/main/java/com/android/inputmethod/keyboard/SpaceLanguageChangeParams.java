/*
 * Carries the enabled flags, language names and a signed index for a spacebar language switch; a
 * negative languageIndex selects the previous language and any other value selects the current
 * one.
 */
package com.android.inputmethod.keyboard;

public class SpaceLanguageChangeParams {
  public boolean previousEnabled = true;
  public boolean currentEnabled = true;
  public String previousLanguage = null;
  public String currentLanguage = null;
  public String targetLanguage = null;
  public int languageIndex = 0;

  /**
   * outLanguages needs at least two slots: slot 0 gets the target and slot 1 gets the language
   * chosen by the index sign.
   */
  public void getLanguageNames(String[] outLanguages) {
    outLanguages[0] = targetLanguage;
    outLanguages[1] = (languageIndex < 0 ? previousLanguage : currentLanguage);
  }

  /**
   * Compares only the enabled flags, not the language strings.
   */
  public boolean hasLanguageChanged() {
    return currentEnabled != previousEnabled;
  }

  /**
   * Checks whichever language the index sign selects, the same choice getLanguageNames makes.
   */
  public boolean isLanguageMissing() {
    if (languageIndex >= 0) {
      return currentLanguage == null;
    }
    return previousLanguage == null;
  }
}
