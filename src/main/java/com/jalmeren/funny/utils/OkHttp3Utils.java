/*
 * Builds each request from a fixed base URL plus a path, sends it on a shared OkHttpClient, and
 * turns a JSON object body into plain Java collections through convert before calling NetCallback.
 * doGet may carry a dedup key, held in a synchronized set that enqueue fills and release empties
 * on either outcome; doPost never passes one. The first context given fixes the base URL for the
 * life of the singleton.
 */
package com.jalmeren.funny.utils;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.jalmeren.funny.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous GET/POST against the API server (string resource api_base_url). The JSON body
 * comes back as a Map: integers as Integer, other numbers as Double, arrays as ArrayList, objects
 * as LinkedHashMap. Callbacks run on OkHttp's thread. A non-null key tags a request: while one
 * with that key is running, another with the same key is dropped.
 */
public class OkHttp3Utils {

    /**
     * onFailure gets -1 when no response arrived, otherwise the HTTP code; onSuccess gets the
     * body's integer error_code or 0, so a server-reported error still arrives as success.
     */
    public interface NetCallback {
        void onFailure(int errorCode, String error);

        void onSuccess(int errorCode, Map result);
    }

    private static OkHttp3Utils instance;

    private final OkHttpClient client = new OkHttpClient();
    private final String baseUrl;
    /**
     * Every access locks on the set, since release runs on OkHttp's threads.
     */
    private final Set<String> runningKeys = new HashSet<>();

    private OkHttp3Utils(Context context) {
        baseUrl = context.getString(R.string.api_base_url);
    }

    public static synchronized OkHttp3Utils getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttp3Utils(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void doGet(String path, String key, NetCallback callback) {
        // Plain concatenation adds no slash, so base URL and path must join as written.
        Request request = new Request.Builder().url(baseUrl + path).get().build();
        enqueue(request, key, callback);
    }

    public void doPost(String path, Map<String, String> form, NetCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        if (form != null) {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(baseUrl + path).post(body.build()).build();
        enqueue(request, null, callback);
    }

    private void enqueue(Request request, final String key, final NetCallback callback) {
        if (key != null) {
            synchronized (runningKeys) {
                // add returns false for a key already present; the dropped request never reaches
                // its callback.
                if (!runningKeys.add(key)) {
                    Logs.e("OkHttp3Utils: request already running, dropped: " + key);
                    return;
                }
            }
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Freed first, so a retry from onFailure is not itself dropped.
                release(key);
                if (callback != null) {
                    callback.onFailure(-1, String.valueOf(e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                Map result = null;
                String error = null;
                try {
                    String body = response.body() != null ? response.body().string() : "";
                    if (!response.isSuccessful()) {
                        // A non-2xx status keeps the raw body in the error text.
                        error = "HTTP " + code + " " + body;
                    } else {
                        JsonElement json = JsonParser.parseString(body);
                        if (json.isJsonObject()) {
                            // convert of an object always yields a LinkedHashMap, so this cast
                            // holds.
                            result = (Map) convert(json);
                        } else {
                            error = "not a JSON object: " + body;
                        }
                    }
                } catch (Exception e) {
                    error = String.valueOf(e);
                } finally {
                    // Closing in finally frees the connection even when reading the body throws.
                    response.close();
                }
                // The key is freed before the callback, so the callback may send the same request
                // again.
                release(key);
                if (callback == null) {
                    return;
                }
                // HTTP errors, non-object bodies and read or parse exceptions all reach onFailure
                // with the HTTP code, e.g. 200 for a body that is a JSON array.
                if (result == null) {
                    callback.onFailure(code, error);
                } else {
                    // An error_code of 5 passes as 5; a missing key, or 5.5 converted to Double,
                    // gives 0.
                    Object errorCode = result.get("error_code");
                    callback.onSuccess(errorCode instanceof Integer ? (Integer) errorCode : 0, result);
                }
            }
        });
    }

    private void release(String key) {
        if (key != null) {
            synchronized (runningKeys) {
                runningKeys.remove(key);
            }
        }
    }

    /**
     * JsonElement to plain Java: object → LinkedHashMap, array → ArrayList, integer that fits an int →
     * Integer, other number → Double, boolean → Boolean, string → String, null → null.
     */
    private static Object convert(JsonElement json) {
        // Also handles JSON null inside objects and arrays, so such a key keeps its entry with a
        // null value.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue()));
            }
            return map;
        }
        if (json.isJsonArray()) {
            ArrayList<Object> list = new ArrayList<>();
            for (JsonElement element : (JsonArray) json) {
                list.add(convert(element));
            }
            return list;
        }
        JsonPrimitive primitive = (JsonPrimitive) json;
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            // Numbers without point or exponent are tried as int: 42 gives Integer 42, 3000000000
            // overflows to Double 3.0E9, and 1e3 gives Double 1000.0.
            if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                try {
                    return Integer.valueOf(text);
                } catch (NumberFormatException tooBig) {
                    // falls through to Double
                }
            }
            // Decimals such as 2.0 stay Double even though they are whole.
            return primitive.getAsDouble();
        }
        // A numeric string such as "12" stays a String.
        return primitive.getAsString();
    }
}
