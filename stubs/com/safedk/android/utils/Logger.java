// Stand-in for SafeDK's logger (ad-SDK monitor, not served here): logs through android.util.Log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    // Logs a debug line under the tag SafeDK.
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
