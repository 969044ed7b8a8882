package com.zalvavia.intouch.util;

import android.util.Log;

/**
 * The app's log lines, all under one tag.
 */
public class LogUtil {
    private static final String TAG = "InTouch";

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
