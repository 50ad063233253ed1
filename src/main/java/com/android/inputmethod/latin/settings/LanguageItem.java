/*
 * Mutable state for one language row, shared by the activity and the adapter; geezLayout holds
 * 30001-based layout ids, with 0 meaning none was loaded.
 */
package com.android.inputmethod.latin.settings;

import java.util.Locale;

public class LanguageItem {
    public String displayName;
    public Locale locale;
    public boolean locked = false;
    public int geezLayout = 0;
    public int dictionaryStatus = 0;
    public boolean enabled = false;
    public String statusText = "";
    public String languageCode = "";
}
