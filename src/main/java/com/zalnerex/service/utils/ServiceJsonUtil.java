package com.zalnerex.service.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON of the service answers.
 */
public class ServiceJsonUtil {
    private static final Gson GSON = new Gson();

    /**
     * @return the parsed object, or null when json is empty or not of that shape
     */
    public static <T> T parseJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
