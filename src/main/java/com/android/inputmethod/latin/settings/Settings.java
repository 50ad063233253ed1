package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.inputmethod.keyboard.KeyboardLayoutSet;

// The app's settings: the default preferences; a change drops the cached keyboards.
public final class Settings implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Created when the class loads; prefs stays null until init runs.
     */
    private static final Settings instance = new Settings();
    private SharedPreferences prefs;

    // Opens the default preferences and starts listening to them.
    public static void init(Context context) {
        instance.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The listener is the static instance, so it stays reachable for as long as it is
        // registered.
        instance.prefs.registerOnSharedPreferenceChangeListener(instance);
    }

    // The one instance.
    public static Settings getInstance() {
        return instance;
    }

    // The default preferences; null before init.
    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    // Stops listening.
    public void onDestroy() {
        // Before init there is nothing to unregister.
        if (prefs != null) prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any changed key, related or not, drops every cached keyboard, so the next one is built
        // from the new values.
        KeyboardLayoutSet.clearKeyboardCache();
    }
}
