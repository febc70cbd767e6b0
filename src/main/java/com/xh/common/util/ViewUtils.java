/*
 * Runs a task on the main thread through one shared main-looper handler; AbstractRxAsyncTask
 * delivers its results this way.
 */
package com.xh.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 视图线程工具
 */
public class ViewUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 在主线程执行：已在主线程时立即执行，否则投递到主线程
     */
    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
