/*
 * Picks a device plate type by matching substrings in the build's incremental version string, maps
 * that type to a fixed density, and caches both in static fields. init() runs the detection once,
 * and later calls return at once. getPlateType() and getUseDensity() return -1 until init() has
 * run. The class also offers a scan of installed packages, which needWxLogin() uses, and a check
 * on SDK level and manufacturer.
 */
package com.xh.common.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * <p>
 * <pre>作用：配置屏幕dpd等数据信息</pre>
 * <p>
 *
 */
public class ScreenConfig {

    private static final float DENSITY_SANXING_P355C = 1f;
    private static final float DENSITY_SANXING_P200 = 1.74f;
    private static final float DENSITY_HUAWEI = 1.5625f;
    private static final float DENSITY_SANXING_P615C = 1.46875f;

    public static final int TYPE_SANXING_P355C = 1;
    public static final int TYPE_SANXING_P200 = 2;
    public static final int TYPE_HUAEWEI = 3;
    public static final int TYPE_SANXING_P615C = 4;

    private static float nowUseDensity = -1;
    private static int plateType = -1;
    private static boolean isFoundZhiTongYun = false;
    private static boolean isInstallZhiTongYun = false;

    /**
     * 初始化
     */
    public static void init() {
        // plateType starts at -1, and initPlateType() never returns -1, so detection runs on the
        // first call only and every later call ends here.
        if (plateType != -1) return;
        plateType = initPlateType();
        Log.d("ScreenConfig", "init: plateType = " + plateType);
        switch (plateType) {
            case TYPE_SANXING_P355C:
                nowUseDensity = DENSITY_SANXING_P355C;
                break;
            case TYPE_SANXING_P200:
                nowUseDensity = DENSITY_SANXING_P200;
                break;
            case TYPE_HUAEWEI:
                nowUseDensity = DENSITY_HUAWEI;
                break;
            case TYPE_SANXING_P615C:
                nowUseDensity = DENSITY_SANXING_P615C;
                break;
            default:
                nowUseDensity = -1;
                break;
        }
    }

    /**
     * True only when neither of the two named packages is installed, so finding either one skips
     * the login.
     */
    public static boolean needWxLogin() {
        return !isAppInstalled(XHApplication.getXhBaseApplication(), "com.xh.zhitongyuntv")
                && !isAppInstalled(XHApplication.getXhBaseApplication(), "com.xh.zhitongyuntch");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Each call fetches and scans the whole installed-package list, matching the name exactly,
        // so the cost grows with the number of installed apps.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = pinfo.size() - 1; i >= 0; i--) {
            if (packageName.equals(pinfo.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }

    public static int getPlateType() {
        return plateType;
    }

    public static float getUseDensity() {
        return nowUseDensity;
    }

    /**
     * Tests substrings in a fixed order, and the first match wins. For example, "AB P200 X" gives
     * TYPE_SANXING_P200 and density 1.74f. A string holding both "P355C" and "P200" resolves to
     * TYPE_SANXING_P355C. An empty or null string, or one with no match, falls back to
     * TYPE_SANXING_P355C.
     */
    private static int initPlateType() {
        String bandVersion = getBasebandVersion();
        Log.d("ScreenConfig", "getPlateType: bandVersion = " + bandVersion);
        if (TextUtils.isEmpty(bandVersion)) {
            return TYPE_SANXING_P355C; // 没取到版本的默认是三星1
        } else if (bandVersion.contains("P355C")) {
            return TYPE_SANXING_P355C;
        } else if (bandVersion.contains("P200")) {
            return TYPE_SANXING_P200;
        } else if (bandVersion.contains("1SP02")) {
            return TYPE_HUAEWEI;
        } else if (bandVersion.contains("P615C")) {
            return TYPE_SANXING_P615C;
        } else {
            return TYPE_SANXING_P355C; // 未匹配到版本的默认是三星1
        }
    }

    /**
     * Returns Build.VERSION.INCREMENTAL, the value plate detection matches against, whatever the
     * method name suggests.
     */
    public static String getBasebandVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    // Android 版本大于等于10的三星机器
    public static boolean isSamsungHighSdkDevice() {
        final String MANUFACTURER_SAMSUNG = "samsung";
        final int SDK_VERSION_Q = 29;
        // The manufacturer comparison is exact and case-sensitive. SDK 29 with a manufacturer
        // equal to the lowercase constant gives true, and SDK 28 gives false whatever the
        // manufacturer.
        if (Build.VERSION.SDK_INT >= SDK_VERSION_Q
                && MANUFACTURER_SAMSUNG.equals(Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }
}
