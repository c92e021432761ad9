/*
 * Thin wrapper over android.util.Log that uses one fixed tag.
 */
package com.weltania.android.utils;

import android.util.Log;

public class BRLogger {

    private static final String TAG = "WeltaNia";

    public static void d(String format, Object... args) {
        // The message is formatted on every call, and a format that does not match its arguments
        // throws here.
        Log.d(TAG, String.format(format, args));
    }

    public static void w(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
