/*
 * Wraps Gson and creates a new instance for each call. fromJson returns null for malformed JSON
 * (JsonSyntaxException) and logs a warning. toJson returns an empty string and logs a warning on
 * any exception.
 */
package com.draverex.sdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {
    public static <T> T fromJson(String json, Class<T> type) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Logger.warn(e.getLocalizedMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        Gson gson = new Gson();
        try {
            return gson.toJson(object);
        } catch (Exception e) {
            Logger.warn(e.getLocalizedMessage());
            return "";
        }
    }
}
