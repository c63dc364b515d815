/*
 * Two fromJson overloads share one Gson instance; the TypeToken form keeps generic type arguments
 * such as List<String>, which the Class form cannot carry.
 */
package com.jalmeren.funny.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson parsing that gives null, never an exception, for null, empty or unparsable text.
 */
public class GsonUtil {

    /**
     * Gson instances are thread-safe, so one static instance serves every call.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, TypeToken<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type.getType());
        } catch (Exception e) {
            // Swallowing the parse error turns malformed JSON into the same null as empty input.
            Logs.e("GsonUtil.fromJson failed: " + e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            Logs.e("GsonUtil.fromJson failed: " + e);
            return null;
        }
    }
}
