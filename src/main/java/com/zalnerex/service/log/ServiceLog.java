package com.zalnerex.service.log;

import com.xh.xhcore.common.http.strategy.LogUtils;

/**
 * Log of the platform-service parts (service checks, usage control).
 */
public class ServiceLog {
    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }
}
