package com.xh.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, always posted: the work runs after the current message.
 */
public class ViewHandler {
    private static Handler sHandler;

    public static void initViewHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static void runOnMain(Runnable runnable) {
        initViewHandler();
        sHandler.post(runnable);
    }
}
