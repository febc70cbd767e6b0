/*
 * Forwards to android.text.TextUtils, where null counts as empty and two nulls are equal.
 */
package com.xh.common.util;

import android.text.TextUtils;

public class TextUtil {
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }
}
