/*
 * Converts dp to whole pixels with the display density, using Utils.getContext() when no context
 * is given.
 */
package com.xh.xhcore.common.util;

import android.content.Context;

import com.xh.common.util.Utils;

/**
 * dp to pixels with the display density.
 */
public class DensityUtil {
    public static int dp2px(float dp) {
        return dp2px(Utils.getContext(), dp);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values, so 10 dp at density 2.75 is 27.5
        // and gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
