package com.xh.xhcore.common.util;

import android.util.Log;

import com.xh.logutils.LogLevel;

/**
 * Core log: writes to logcat what is at or above the level set (debug by default).
 */
public class XHLog {
    private static int sLogLevel = LogLevel.LOG_LEVEL_DEBUG;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void d(String tag, String msg) {
        if (sLogLevel <= LogLevel.LOG_LEVEL_DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (sLogLevel <= LogLevel.LOG_LEVEL_ERROR) Log.e(tag, String.valueOf(msg));
    }
}
