package com.xh.xhcore.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.xh.common.util.Utils;

/**
 * The app's shared preferences: put stores a String, Integer, Long, Boolean or Float under its
 * key; get reads a value of the default's type, or the default when the key is absent.
 */
public class XHSPUtil {
    private static final String NAME = "xh_sp";

    private static SharedPreferences sp() {
        return Utils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        SharedPreferences sp = sp();
        if (!sp.contains(key)) {
            return defaultValue;
        }
        Object value = sp.getAll().get(key);
        return defaultValue == null || defaultValue.getClass().isInstance(value) ? (T) value : defaultValue;
    }

    public static String getString(String key) {
        return sp().getString(key, "");
    }
}
