/*
 * Reads typed values from org.json objects, mapping missing or JSON-null keys to a default, and
 * converts between JSON arrays and Java arrays or lists. The two-argument getters pass a fixed
 * default (null, 0, 0.0 or false) to the three-argument ones. Those check isNull first and then
 * accept only the boxed types listed, throwing JSONException for any other stored type instead of
 * converting it. The array helpers map a null input to null.
 */
package com.xh.common.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带默认值的getXXX系列方法：
 * <p>
 * 在某些特定的场景下，服务器会让某些字段的返回为 NULL 或干脆将某些字段丢弃掉，所以在
 * 客户端调用这些的get方法的时候需要做兼容。以getString为例，当字段没传时JSONObject的get方法
 * 会抛异常，所以我们限制为，没传或字段值为NULL则返回默认字符串。
 */
public class JSONUtil {

    /**
     * A missing or null key gives null, as in getJSONObject and getString.
     */
    public static JSONArray getJSONArray(JSONObject json, String key) throws JSONException {
        return getJSONArray(json, key, null);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) throws JSONException {
        return getJSONObject(json, key, null);
    }

    public static String getString(JSONObject json, String key) throws JSONException {
        return getString(json, key, null);
    }

    public static boolean has(JSONObject json, String key) throws JSONException {
        // Unlike the getters, this reports true for a key whose value is JSON null.
        return json.has(key);
    }

    public static int getInt(JSONObject json, String key) throws JSONException {
        // A missing or null key reads as 0, the same as a stored 0; has or the three-argument form
        // can tell them apart.
        return getInt(json, key, 0);
    }

    public static long getLong(JSONObject json, String key) throws JSONException {
        return getLong(json, key, 0);
    }

    public static float getFloat(JSONObject json, String key) throws JSONException {
        return getFloat(json, key, 0.0f);
    }

    public static double getDouble(JSONObject json, String key) throws JSONException {
        return getDouble(json, key, 0.0);
    }

    public static boolean getBoolean(JSONObject json, String key) throws JSONException {
        return getBoolean(json, key, false);
    }

    public static String[] getStringArray(JSONArray json) throws JSONException {
        String[] ret = null;
        // A null array gives null; an empty array gives a zero-length array.
        if (json != null) {
            int len = json.length();
            ret = new String[len];
            for (int i = 0; i < len; i++) {
                // Any JSONException from an element aborts the whole conversion, and no partial
                // array is returned.
                ret[i] = json.getString(i);
            }
        }

        return ret;
    }

    public static int[] getIntArray(JSONArray json) throws JSONException {
        int[] ret = null;
        if (json != null) {
            int len = json.length();
            ret = new int[len];
            for (int i = 0; i < len; i++) {
                ret[i] = json.getInt(i);
            }
        }

        return ret;
    }

    /**
     * Reverse of getStringArray: null stays null and elements keep their order.
     */
    public static JSONArray genStringArray(String[] array) {
        if (array == null) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (String item : array) {
            jsonArray.put(item);
        }
        return jsonArray;
    }

    public static JSONArray genIntArray(int[] array) {
        if (array == null) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (int item : array) {
            // Ints are boxed and stored in order.
            jsonArray.put(item);
        }
        return jsonArray;
    }

    /**
     * Same rules as getStringArray, but builds a resizable ArrayList.
     */
    public static List<String> getStringList(JSONArray json) throws JSONException {
        List<String> list = null;
        if (json != null) {
            int len = json.length();
            list = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                list.add(json.getString(i));
            }
        }

        return list;
    }

    public static List<Long> getLongList(JSONArray json) throws JSONException {
        List<Long> list = null;
        if (json != null) {
            int len = json.length();
            list = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                // Each element goes through JSONArray.getLong; an exception from any element
                // discards the list built so far.
                list.add(json.getLong(i));
            }
        }

        return list;
    }

    /**
     * 若字段缺省或字段的值为NULL，则返回默认值
     */
    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defaultValue) throws JSONException {
        // isNull is true both for an absent key and for a value equal to JSONObject.NULL, so both
        // return the default.
        if (json.isNull(key)) {
            return defaultValue;
        }
        Object tmp = json.get(key);
        if (tmp == null) {
            return defaultValue;
        } else if (tmp instanceof JSONArray) {
            return (JSONArray) tmp;
        }
        // Any other present value, such as a JSONObject or a string, is an error rather than the
        // default.
        throw new JSONException("字段异常，非JSONArray类型!");
    }

    /**
     * 若字段缺省或字段的值为NULL，则返回默认值
     */
    public static JSONObject getJSONObject(JSONObject json, String key, JSONObject defaultValue) throws JSONException {
        if (json.isNull(key)) {
            return defaultValue;
        }
        Object tmp = json.get(key);
        if (tmp == null) {
            return defaultValue;
        } else if (tmp instanceof JSONObject) {
            return (JSONObject) tmp;
        }
        throw new JSONException("字段异常，非JSONObject类型!");
    }

    /**
     * 若字段缺省或字段的值为NULL，则返回默认值
     */
    public static String getString(JSONObject json, String key, String defaultValue) throws JSONException {
        if (json.isNull(key)) {
            return defaultValue;
        }
        Object tmp = json.get(key);
        if (tmp == null) {
            return defaultValue;
        } else if (tmp instanceof String) {
            return (String) tmp;
        }
        throw new JSONException("字段异常，非String类型!");
    }

    /**
     * 若字段缺省或字段的值为NULL，则返回默认值
     */
    public static int getInt(JSONObject json, String key, int defaultValue) throws JSONException {
        if (json.isNull(key)) {
            return defaultValue;
        }
        Object tmp = json.get(key);
        if (tmp == null) {
            return defaultValue;
        } else if (tmp instanceof Integer) {
            return (Integer) tmp;
        }
        throw new JSONException("字段异常，非Integer类型!");
    }

    /**
     * 若字段缺省或字段的值为NULL，则返回默认值
     */
    public static long getLong(JSONObject json, String key, long defaultValue) throws JSONException {
        if (json.isNull(key)) {
            return defaultValue;
        }
        Object tmp = json.get(key);
        if (tmp == null) {
            return defaultValue;
        } else if (tmp instanceof Integer) {
            return (Integer) tmp;
        } else if (tmp instanceof Long) {
            return (Long) tmp;
        }
        throw new JSONException("字段异常，非Long类型!");
    }

    /**
     * 若字段缺省或字段的值为NULL，则返回默认值
     */
    public static float getFloat(JSONObject json, String key, float defaultValue) throws JSONException {
        if (json.isNull(key)) {
            return defaultValue;
        }
        Object tmp = json.get(key);
        if (tmp == null) {
            return defaultValue;
        } else if (tmp instanceof Double) {
            return (float) ((Double) tmp).doubleValue();
        } else if (tmp instanceof Integer) {
            return (Integer) tmp;
        } else if (tmp instanceof Float) {
            return (Float) tmp;
        }
        throw new JSONException("字段异常，非Float类型!");
    }

    /**
     * 若字段缺省或字段的值为NULL，则返回默认值
     */
    public static double getDouble(JSONObject json, String key, double defaultValue) throws JSONException {
        if (json.isNull(key)) {
            return defaultValue;
        }
        Object tmp = json.get(key);
        if (tmp == null) {
            return defaultValue;
        } else if (tmp instanceof Double) {
            return ((Double) tmp).doubleValue();
        } else if (tmp instanceof Integer || tmp instanceof Long) {
            // Integer and Long are widened through Number; a Float value is not accepted.
            return ((Number) tmp).doubleValue();
        }
        throw new JSONException("字段异常，非Double类型!");
    }

    /**
     * 若字段缺省或字段的值为NULL，则返回默认值
     */
    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) throws JSONException {
        if (json.isNull(key)) {
            return defaultValue;
        }
        Object tmp = json.get(key);
        if (tmp == null) {
            return defaultValue;
        } else if (tmp instanceof Boolean) {
            // Only a stored Boolean passes; the string "true" throws.
            return (Boolean) tmp;
        }
        throw new JSONException("字段异常，非Boolean类型!");
    }
}
