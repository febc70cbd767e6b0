/*
 * Thin static wrappers over LogUtils; String.valueOf turns a null message into the text null
 * before it is logged.
 */
package com.xh.common.log;

import com.xh.xhcore.common.http.strategy.LogUtils;

/**
 * The app's log with a tag.
 */
public class HLog {
    public static void d(String tag, String msg) {
        LogUtils.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        LogUtils.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        LogUtils.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        LogUtils.e(tag, String.valueOf(msg));
    }
}
