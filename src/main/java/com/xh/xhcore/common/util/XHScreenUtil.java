package com.xh.xhcore.common.util;

import android.util.DisplayMetrics;

import com.xh.common.util.Utils;

/**
 * Size of the screen in pixels, from the app's display metrics.
 */
public class XHScreenUtil {
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        return Utils.getContext().getResources().getDisplayMetrics();
    }
}
