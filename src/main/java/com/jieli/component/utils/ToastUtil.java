/*
 * Shows toasts from any thread by running the real work on the main thread: show runs its task at
 * once when called on the main looper and otherwise posts it through a Handler bound to that
 * looper. The one static sToast is read and replaced only inside that task, so each new toast
 * first cancels the one before it.
 */
package com.jieli.component.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.jieli.jlAI.util.CommonUtil;

/**
 * Toasts from any thread. A new toast replaces the one still showing, so repeated messages
 * (volume steps, say) don't queue up.
 */
public class ToastUtil {
    /**
     * Built on the main looper, so every posted task runs on the thread where toasts are created
     * and shown.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void showToastShort(String msg) {
        show(msg, Toast.LENGTH_SHORT, false);
    }

    /**
     * duration: Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void showToastTop(String msg, int duration) {
        show(msg, duration, true);
    }

    private static void show(final String msg, final int duration, final boolean top) {
        // Null or empty messages return here, before any thread switch.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                }
                sToast = Toast.makeText(CommonUtil.getContext(), msg, duration);
                if (top) {
                    sToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                sToast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sMainHandler.post(task);
        }
    }
}
