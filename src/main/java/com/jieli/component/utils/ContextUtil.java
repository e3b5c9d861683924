package com.jieli.component.utils;

import android.content.Context;

/**
 * Holds the application context for the utilities that take none from their callers
 * (ToastUtil, NetWorkUtil, FileUtil). The application calls init once, in its onCreate.
 */
public class ContextUtil {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Throws IllegalStateException until init has run.
     */
    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("ContextUtil.init(Context) has not been called");
        }
        return sContext;
    }
}
