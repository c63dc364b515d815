package com.baidu.mobstat;

// Stand-in for Baidu Mobile Statistics' StatService, which no registry here serves. Log only.

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatService {

    private static final String TAG = "StatService";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context);
    }

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "onPageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "onPageEnd " + pageName);
    }

    public static void onEvent(Context context, String eventId, String label, int acc, Map<String, String> attrs) {
        Log.d(TAG, "onEvent " + eventId + " " + label + " " + acc + " " + attrs);
    }
}
