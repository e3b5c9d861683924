package com.jieli.component;

import android.util.Log;

/**
 * Log output of the bundled libraries, written to the Android log.
 */
public class Logcat {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
