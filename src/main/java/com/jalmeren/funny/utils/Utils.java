package com.jalmeren.funny.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jalmeren.funny.bean.VideoInfo;
import com.jalmeren.funny.view.TipsToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Small static helpers: click debounce, tips, network state, date, keyboard, full-screen windows,
 * and the Home-key reset.
 */
public class Utils {

    private static final long FAST_CLICK_INTERVAL = 500;

    private static long lastClickTime;

    /**
     * True when the previous call was less than 500 ms ago (SystemClock.elapsedRealtime).
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /**
     * A short TipsToast at the bottom of the screen.
     */
    public static void showTips(Context context, String msg) {
        TipsToast toast = TipsToast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 200);
        toast.show();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when mobile data is connected and Wi-Fi is not.
     */
    public static boolean onlyMobNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mobile != null && mobile.isConnected() && (wifi == null || !wifi.isConnected());
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getCurDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Hides the soft keyboard.
     */
    public static void hideInputWindow(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True when some entry's url equals path.
     */
    public static boolean isInList(String path, List<VideoInfo> list) {
        if (path == null || list == null) {
            return false;
        }
        for (VideoInfo info : list) {
            if (info != null && path.equals(info.url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Full screen for an activity. Runs before setContentView; the caller has already requested
     * FEATURE_NO_TITLE itself.
     */
    public static void requestWindowFeature(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * No title and full screen for a dialog. Runs in onCreate before setContentView.
     */
    public static void requestWindowFeature(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Runs on every Home press: resets the stored isInit flag so MainActivity rebuilds the offline
     * list on return.
     */
    public static void clear(Context context) {
        SPUtils.getInstance(context).put("isInit", true);
    }
}
