/*
 * Turns a multi-line log text of "key=value" lines into a map in one pass over the lines. A line
 * without "=" continues the value of the previous key. If the text cannot be read that way, or
 * parsing throws, the result is a single-entry map that holds the whole text under the key the
 * caller passes in.
 */
package com.xh.logutils;

import android.text.TextUtils;

import com.xh.xhcore.common.http.strategy.LogUtils;

import java.util.HashMap;

public class LogConverter {

    static HashMap<String, Object> convertLogInfoToMap(String logInfo, String mos_download_log_info) {

        try {
            HashMap<String, Object> map = new HashMap<>();

            // Empty or null input gives an empty map, not the single-entry fallback.
            if(TextUtils.isEmpty(logInfo)) {
                return map;
            }
            String[] array = logInfo.split("\n");
            if(array.length == 0) {
                return map;
            }

            StringBuilder valueBuilder = new StringBuilder();
            String key = null;

            for (String str : array) {
                if(!TextUtils.isEmpty(str)) {
                    // Example: "a=1\nmore" gives {a: "1\nmore"}, because the second line is
                    // appended to the running value and re-put under key a.
                    if(!str.contains("=")) {
                        // 无 "=" 的行视为上一个值的续行
                        if(map.size() > 0) {
                            valueBuilder.append("\n");
                            valueBuilder.append(str);
                            map.put(key, valueBuilder.toString());
                            continue;
                        }
                        // A line without "=" before any key has been stored means the text is not
                        // key=value data, so the whole text is returned unparsed.
                        return new HashMap<String, Object>() {{
                            put(mos_download_log_info, logInfo);
                        }};
                    } else if(str.startsWith("=")) {
                        return new HashMap<String, Object>() {{
                            put(mos_download_log_info, logInfo);
                        }};
                    } else if(str.endsWith("=")) {
                        // The key is split at the first "=" only, so "a=b=" stores key "a" with
                        // value "b=", and "a=" stores an empty value.
                        int index = str.indexOf("=");
                        key = str.substring(0, index);
                        String value = str.substring(index + 1);
                        map.put(key, value);

                        valueBuilder = new StringBuilder(value);
                        continue;
                    }

                    String[] result = str.split("=");
                    // split drops trailing empty strings, and lines starting or ending with "="
                    // were already handled, so length 2 means exactly one inner "="; duplicate
                    // keys overwrite earlier ones.
                    if(result.length == 2) {
                        if(!TextUtils.isEmpty(result[0]) && !TextUtils.isEmpty(result[1])) {
                            map.put(result[0], result[1]);
                            key = result[0];

                            valueBuilder = new StringBuilder(result[1]);
                        }
                        continue;
                    }

                    // A line with several "=" keeps everything after the first as the value; for
                    // example, "url=a=b" gives key "url" and value "a=b".
                    int index = str.indexOf("=");

                    key = str.substring(0, index);
                    String value = str.substring(index + 1);

                    map.put(key, value);

                    valueBuilder = new StringBuilder(value);
                }
            }
            return map;
        } catch (Throwable throwable) {
            LogUtils.e(LogUtils.getStackTraceString(throwable));
            // Any Throwable is logged and the raw text is returned under the fallback key, so the
            // caller never gets an exception.
            return new HashMap<String, Object>() {{
                put(mos_download_log_info, logInfo);
            }};
        }
    }
}
