package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.content.res.Resources;

import com.android.inputmethod.latin.utils.RunInLocale;

import java.util.Locale;

// Key texts by name, from the string resources of the keyboard's locale.
public class KeyboardTextsSet {
    private Locale locale;
    private Context context;

    public KeyboardTextsSet(Context context) {
        this.context = context;
    }

    // Sets the locale (and context) the texts are read in.
    public void setLocale(Locale locale, Context context) {
        // Until this is called the locale is null. The context given here replaces the
        // constructor's.
        this.locale = locale;
        this.context = context;
    }

    // The text of that name.
    public String getText(final String name) {
        return new RunInLocale<String>() {
            @Override
            protected String job(Resources res) {
                // getIdentifier returns 0 for an unknown name, and getString(0) then throws
                // Resources.NotFoundException.
                return res.getString(res.getIdentifier(name, "string", context.getPackageName()));
            }
        }.runInLocale(context.getResources(), locale);
    }
}
