/*
 * Every public method ends in show(), which checks the calling thread's looper and either shows
 * the toast at once or posts it to the main handler from Utils.
 */
package com.xh.common.util;

import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts with the app context; they are shown on the main thread whatever thread calls.
 */
public class ToastUtils {
    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShort(int stringRes) {
        // The string is resolved on the calling thread, before the hop to the main thread.
        show(Utils.getString(stringRes), Toast.LENGTH_SHORT);
    }

    public static void showShortSafe(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(CharSequence text, int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(Utils.getContext(), text, duration).show();
        } else {
            Utils.sHandler.post(() -> Toast.makeText(Utils.getContext(), text, duration).show());
        }
    }
}
