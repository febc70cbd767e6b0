package com.xh.common.util;

import java.util.UUID;

public class UuidUtil {
    /**
     * A random UUID without dashes (32 hex characters).
     */
    public static String genUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
