package com.android.inputmethod.latin.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public abstract class RunInLocale<T> {
    // The work to run with the resources in the locale.
    protected abstract T job(Resources res);

    // Runs job() with the resources switched to the locale, then switches them back.
    public T runInLocale(Resources res, Locale locale) {
        // This configuration object is changed in place and restored in the finally block.
        final Configuration conf = res.getConfiguration();
        final Locale saved = conf.locale;
        // A null or unchanged locale skips both configuration updates.
        if (locale == null || locale.equals(saved)) return job(res);
        try {
            conf.locale = locale;
            res.updateConfiguration(conf, null);
            return job(res);
        } finally {
            // The finally block restores the saved locale even when job throws; the result is
            // taken before this runs.
            conf.locale = saved;
            res.updateConfiguration(conf, null);
        }
    }
}
