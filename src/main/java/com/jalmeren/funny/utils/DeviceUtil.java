package com.jalmeren.funny.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identity: a per-install id (random UUID without dashes, kept in preferences under
 * "unique_id"), a device description, and the IMEI when the system allows it.
 */
public class DeviceUtil {

    private static final String KEY_UNIQUE_ID = "unique_id";

    /**
     * Stable for the install and made of hex digits only, so it is safe in a URL path.
     */
    public static synchronized String getUniqueId(Context context) {
        SPUtils sp = SPUtils.getInstance(context);
        String id = (String) sp.get(KEY_UNIQUE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.put(KEY_UNIQUE_ID, id);
        }
        return id;
    }

    /**
     * Brand, model and Android release in one string.
     */
    public static String getDeviceInfo(Context context) {
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * The TelephonyManager device id; the unique id when the system refuses it or has none.
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            // SecurityException without READ_PHONE_STATE, or no access at all on Android 10+.
            Logs.e("getIMEI refused: " + e);
        }
        return TextUtils.isEmpty(imei) ? getUniqueId(context) : imei;
    }
}
