package com.android.inputmethod.latin.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

// A main-thread Handler that holds its owner weakly.
public class LeakGuardHandlerWrapper<T> extends Handler {
    private final WeakReference<T> owner;

    public LeakGuardHandlerWrapper(T ownerInstance) {
        // Always the main looper, whichever thread constructs it, so messages run on the UI
        // thread.
        super(Looper.getMainLooper());
        // Held weakly so queued messages do not keep the owner alive; handlers must expect null.
        owner = new WeakReference<>(ownerInstance);
    }

    // The owner, or null once it is gone.
    public T getOwnerInstance() {
        return owner.get();
    }
}
