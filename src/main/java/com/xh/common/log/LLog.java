package com.xh.common.log;

/**
 * Layout and view log.
 */
public class LLog {
    public static void d(String tag, String msg) {
        HLog.d(tag, msg);
    }
}
