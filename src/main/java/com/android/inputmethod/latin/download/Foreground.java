package com.android.inputmethod.latin.download;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public abstract class Foreground {
    /**
     * Tied to the main looper, so posted runnables run on the UI thread.
     */
    static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(@NonNull Runnable runnable) {
        handler.post(runnable);
    }
}
