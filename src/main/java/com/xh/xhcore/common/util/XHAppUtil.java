/*
 * Reads the app's own package name, version name and version code from the package manager. When
 * the package info cannot be found, the version name falls back to "" and the version code to 0.
 */
package com.xh.xhcore.common.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.xh.common.util.Utils;

/**
 * The app's package name and version from the package manager.
 */
public class XHAppUtil {
    public static String getPackageName() {
        return Utils.getContext().getPackageName();
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getVersionCode() {
        PackageInfo info = getPackageInfo();
        // getLongVersionCode puts versionCodeMajor in the high 32 bits and versionCode in the low
        // 32 bits.
        return info == null ? 0 : info.getLongVersionCode();
    }

    private static PackageInfo getPackageInfo() {
        try {
            return Utils.getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
