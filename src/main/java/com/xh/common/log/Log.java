package com.xh.common.log;

/**
 * Log for the common package, named like android.util.Log.
 */
public class Log {
    public static void d(String tag, String msg) {
        HLog.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        HLog.e(tag, msg);
    }
}
