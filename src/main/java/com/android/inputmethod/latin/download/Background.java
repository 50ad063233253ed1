/*
 * Runs submitted tasks off the calling thread on one shared cached thread pool, which starts
 * threads as needed and reuses idle ones.
 */
package com.android.inputmethod.latin.download;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class Background {
    static final Executor executor = Executors.newCachedThreadPool();

    public static void execute(@NonNull Runnable runnable) {
        executor.execute(runnable);
    }
}
