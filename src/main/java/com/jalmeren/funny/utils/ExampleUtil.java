package com.jalmeren.funny.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Helpers for the push registration (SplashActivity.jpush): IMEI, app key, device id and the
 * alias/tag check.
 */
public class ExampleUtil {

    private static final String KEY_APP_KEY = "JPUSH_APPKEY";
    /**
     * Letters (Latin and CJK), digits, _ and -, and @!#$&*+=.|
     */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\\u4E00-\\u9FA5a-zA-Z0-9_\\-@!#$&*+=.|]+$");

    /**
     * The TelephonyManager device id, or fallback when the system refuses it or has none.
     */
    public static String getImei(Context context, String fallback) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return TextUtils.isEmpty(imei) ? fallback : imei;
        } catch (Exception e) {
            Logs.e("getImei refused: " + e);
            return fallback;
        }
    }

    /**
     * The JPUSH_APPKEY meta-data of the application, or null.
     */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                Object value = ai.metaData.get(KEY_APP_KEY);
                return value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logs.e("getAppKey: " + e);
        }
        return null;
    }

    /**
     * The device id used as push alias: the app's per-install unique id.
     */
    public static String getDeviceId(Context context) {
        return DeviceUtil.getUniqueId(context);
    }

    public static boolean isValidTagAndAlias(String s) {
        return !TextUtils.isEmpty(s) && TAG_ALIAS.matcher(s).matches();
    }
}
