/*
 * Sends error and debug messages to android.util.Log under one tag; String.valueOf logs a null
 * message as "null".
 */
package com.jalmeren.funny.utils;

import android.util.Log;

/**
 * Log wrapper with one fixed tag.
 */
public class Logs {

    private static final String TAG = "funny";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
