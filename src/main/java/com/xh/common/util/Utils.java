/*
 * Holds process-wide static state: init must run before getContext and the resource getters, which
 * otherwise meet a null context; the handler and the executor are ready as soon as the class
 * loads.
 */
package com.xh.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.xh.xhcore.common.util.XHAppUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App-wide context, the main-thread handler and the background executor.
 */
public class Utils {
    /**
     * Bound to the main looper, so anything posted runs on the UI thread; ToastUtils and
     * ContextMessage post through it.
     */
    public static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool makes threads on demand and reuses idle ones.
     */
    public static final ExecutorService mostExecutor = Executors.newCachedThreadPool();
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static int getDimension(int dimenRes) {
        return sContext.getResources().getDimensionPixelSize(dimenRes);
    }

    public static String getString(int stringRes) {
        return sContext.getString(stringRes);
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(sContext, colorRes);
    }

    public static String getAppVersionCode() {
        return String.valueOf(XHAppUtil.getVersionCode());
    }
}
