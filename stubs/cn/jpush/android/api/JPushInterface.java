package cn.jpush.android.api;

// Stand-in for the JPush push SDK's JPushInterface, which no registry here serves.
// Only logs and keeps what it was given; no push service is contacted.

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    public static boolean debugMode;
    public static boolean initialized;
    public static String alias;
    public static Set<String> tags = new LinkedHashSet<String>();
    public static String registrationId = "";

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
        Log.d(TAG, "setDebugMode " + debug);
    }

    public static void init(Context context) {
        initialized = true;
        Log.d(TAG, "init");
    }

    public static void setAlias(Context context, int sequence, String a) {
        alias = a;
        Log.d(TAG, "setAlias " + sequence + " " + a);
    }

    public static void setTags(Context context, int sequence, Set<String> t) {
        tags = new LinkedHashSet<String>(t);
        Log.d(TAG, "setTags " + sequence + " " + t);
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }
}
