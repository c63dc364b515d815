/*
 * Keeps app-wide state for the other screens. On start it stores itself in a static field reached
 * through app(), turns on JPush with debug logging, and registers a receiver for
 * close-system-dialogs broadcasts. It then records the default display's pixel size, empties the
 * page map and calls DBUtil's deleteVideoInfo. The receiver calls Utils.clear when the broadcast's
 * reason is the home key and only logs for the recent-apps reason. The caches and downs lists are
 * shared with other screens by reference.
 */
package com.jalmeren.funny;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.mob.MobApplication;
import com.jalmeren.funny.bean.Page;
import com.jalmeren.funny.bean.VideoCates;
import com.jalmeren.funny.bean.VideoInfo;
import com.jalmeren.funny.db.DBUtil;
import com.jalmeren.funny.utils.Logs;
import com.jalmeren.funny.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApplication extends MobApplication {


    private static BaseApplication app;

    /**
     * Returns null until onCreate has run, because the field is only set there.
     */
    public static BaseApplication app() {
        return app;
    }

    public int width, height;
    public List<VideoInfo> caches = new ArrayList<>(); // 缓存列表
    public List<VideoInfo> downs = new ArrayList<>();  // 下载列表
    public static List<VideoCates> allVideos = new ArrayList<>();// 导航列表
    public static int menu_index = 0;
    public Map<String, Page> map = new HashMap<>();

    /**
     * 监听Home键
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // Values compared with the "reason" extra of the close-system-dialogs broadcast; other
        // reasons are ignored.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    Log.e("@@@@", "表示按了home键,程序到了后台");
                    Utils.clear(context);
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    Logs.e("表示长按home键,显示最近使用的程序列表");
                }
            }

        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the database call below, which passes this static field as its context.
        app = this;
        // 设置开启日志
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Raw pixel sizes of the default display, not density-independent units.
        width = dm.widthPixels;
        height = dm.heightPixels;
        Logs.e("width = " + width + ", height = " + height + " , density = " + dm.density + " , densityDpi = " + dm.densityDpi);
        // Drops any cached Page entries keyed by string so each start begins with an empty map.
        map.clear();
        // 程序启动 清空数据库
        DBUtil.db(app).deleteVideoInfo();
    }
}
