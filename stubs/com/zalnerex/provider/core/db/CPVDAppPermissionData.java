// Stand-in for the platform's app-module permissions (com.zalnerex.provider): whether the platform
// keeps them at all, and for each app the module keys it may use (comma-separated), as a run or a
// test sets them; unsupported and none until then.
package com.zalnerex.provider.core.db;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CPVDAppPermissionData {
    private static final Map<String, String> sPermissions = new ConcurrentHashMap<>();
    private static volatile boolean sSupported;

    public static void setSupported(boolean supported) {
        sSupported = supported;
    }

    public static boolean isSupported() {
        return sSupported;
    }

    public static void setModulePermissions(String packageName, String moduleKeys) {
        sPermissions.put(packageName, moduleKeys);
    }

    /**
     * @return the app's module keys, comma-separated; null when none are set
     */
    public static String getModulePermissions(Context context, String packageName) {
        return sPermissions.get(packageName);
    }
}
