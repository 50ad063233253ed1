// Stand-in for SafeDK's application hook (ad-SDK monitor, not served here): does nothing.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    // Called before the application's onCreate.
    public static void appClassOnCreateBefore(Context context) {
    }
}
