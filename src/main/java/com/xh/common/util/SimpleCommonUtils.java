/*
 * Reads the full display size from the window service through the context set in Utils.init,
 * checks for web addresses, and swaps letter case in strings.
 */
package com.xh.common.util;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import android.content.Context;

/**
 * 屏幕真实尺寸与网址、摘要字符串工具
 */
public class SimpleCommonUtils {

    /**
     * 屏幕真实宽度（含系统栏）
     */
    public static int getRealWidth() {
        return realMetrics().widthPixels;
    }

    /**
     * 屏幕真实高度（含系统栏）
     */
    public static int getRealHeight() {
        return realMetrics().heightPixels;
    }

    private static DisplayMetrics realMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics includes the status and navigation bars, unlike the resource display
        // metrics.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static boolean isOnlineUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * 字母大小写互换，用于比较大小写不同的十六进制摘要
     */
    public static String exChange(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (char c : str.toCharArray()) {
            // Non-letters such as digits pass unchanged, since toUpperCase leaves them as they
            // are: "a1B" gives "A1b".
            sb.append(Character.isUpperCase(c) ? Character.toLowerCase(c) : Character.toUpperCase(c));
        }
        return sb.toString();
    }
}
