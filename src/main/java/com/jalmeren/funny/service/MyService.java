/*
 * Three receivers are registered in onCreate and removed in onDestroy. netReceiver sorts each
 * connectivity broadcast into one of four network kinds and calls the static listener only when
 * the kind changes. videoReceiver runs downloadCaches on ThreadPool, and the downloading flag
 * keeps it to one job at a time. appReceiver runs downloadApp with the "download_url" extra. Each
 * finished cache download changes its caches entry in place, stores it through DBUtil, then adds
 * it to BaseApplication.downs on the main thread and notifies the BusUtils data listener.
 */
package com.jalmeren.funny.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jalmeren.funny.BaseApplication;
import com.jalmeren.funny.bean.VideoInfo;
import com.jalmeren.funny.db.DBUtil;
import com.jalmeren.funny.utils.BusUtils;
import com.jalmeren.funny.utils.DownloadUtil;
import com.jalmeren.funny.utils.Logs;
import com.jalmeren.funny.utils.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Background service started by SplashActivity. It reports network changes to one listener and
 * handles the two download broadcasts: DOWNLOAD_VIDEO (fill the offline cache) and DOWNLOAD_APP
 * (download the update APK and hand it to the installer).
 */
public class MyService extends Service {

    /**
     * Senders must use these exact action strings, since the receivers are registered at runtime
     * with these filters.
     */
    public static final String ACTION_DOWNLOAD_VIDEO = "com.jalmeren.funny.DOWNLOAD_VIDEO";
    public static final String ACTION_DOWNLOAD_APP = "com.jalmeren.funny.DOWNLOAD_APP";

    private static final int NET_NONE = 0;
    private static final int NET_WIFI = 1;
    private static final int NET_MOBILE = 2;
    /**
     * Connected, but neither wifi nor mobile: the listener gets connectNet when coming from
     * NET_NONE and no kind-specific call.
     */
    private static final int NET_OTHER = 3;

    /**
     * Told of network changes, on the main thread (the receiver's thread).
     */
    public interface onNetChangeListener {
        void mobNetConnect();

        void wifiNetConnect();

        void disconnectNet();

        void connectNet();
    }

    /**
     * Static, so the listener outlives any one service instance and is kept until it is replaced.
     */
    private static onNetChangeListener listener;

    /**
     * Keeps one listener; a later call replaces it.
     */
    public static void setOnNetChangeListener(onNetChangeListener l) {
        listener = l;
    }

    private int lastNet = NET_NONE;
    /** True while a DOWNLOAD_VIDEO job runs; another broadcast meanwhile is ignored. */
    private volatile boolean downloading = false;
    /**
     * Used to move work from the download thread onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int net = currentNet();
            // Repeated broadcasts for the same kind are dropped, so the listener hears only real
            // changes.
            if (net == lastNet) {
                return;
            }
            int old = lastNet;
            // Updated before the listener check, so changes are still tracked while no listener is
            // set.
            lastNet = net;
            Logs.e("MyService net " + old + " -> " + net);
            // Read once into a local, so a setOnNetChangeListener call in between cannot switch
            // listeners mid-dispatch.
            onNetChangeListener l = listener;
            if (l == null) {
                return;
            }
            // Traced: NONE to WIFI calls connectNet then wifiNetConnect; WIFI to MOBILE calls only
            // mobNetConnect; MOBILE to NONE calls only disconnectNet; NONE to OTHER calls only
            // connectNet.
            if (net == NET_NONE) {
                l.disconnectNet();
                return;
            }
            if (old == NET_NONE) {
                l.connectNet();
            }
            if (net == NET_WIFI) {
                l.wifiNetConnect();
            } else if (net == NET_MOBILE) {
                l.mobNetConnect();
            }
        }
    };

    private final BroadcastReceiver videoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The check and the set both run in onReceive on the main thread, so two broadcasts
            // cannot both pass; the worker thread clears the flag, hence volatile.
            if (downloading) {
                return;
            }
            downloading = true;
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadCaches();
                    } finally {
                        // Cleared in finally, so a job that throws does not block all later
                        // DOWNLOAD_VIDEO broadcasts.
                        downloading = false;
                        ThreadPool.remove(this);
                    }
                }
            });
        }
    };

    private final BroadcastReceiver appReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String url = intent.getStringExtra("download_url");
            if (url == null) {
                return;
            }
            // There is no guard here, so each broadcast starts its own APK download.
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    downloadApp(url);
                    ThreadPool.remove(this);
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The current state is the starting point, so the sticky broadcast delivered at
        // registration reports nothing.
        lastNet = currentNet();
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(videoReceiver, new IntentFilter(ACTION_DOWNLOAD_VIDEO));
        registerReceiver(appReceiver, new IntentFilter(ACTION_DOWNLOAD_APP));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is never read, so the null intent delivered on a sticky restart does not
        // matter.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Each call pairs with a registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(netReceiver);
        unregisterReceiver(videoReceiver);
        unregisterReceiver(appReceiver);
        super.onDestroy();
    }

    private int currentNet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // NET_NONE.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NET_MOBILE;
        }
        return NET_OTHER;
    }

    /**
     * Background thread. Downloads the type 0 entries of caches one at a time, including entries
     * added while the job runs; each entry is tried at most once per job.
     */
    private void downloadCaches() {
        // Failed entries stay type 0, so without this set the loop would pick the same failing
        // entry again forever.
        Set<VideoInfo> tried = new HashSet<>();
        while (true) {
            VideoInfo next = null;
            // The scan runs over a snapshot and starts over after every download, so entries
            // appended meanwhile are found. For example, with caches [A type 0, B type 1, C type
            // 0], pass 1 picks A, pass 2 skips A as tried and B as type 1 and picks C, and pass 3
            // finds nothing and returns.
            for (VideoInfo info : new ArrayList<>(BaseApplication.app().caches)) {
                if (info != null && info.type == 0 && !tried.contains(info)) {
                    next = info;
                    break;
                }
            }
            if (next == null) {
                return;
            }
            tried.add(next);
            String dir = DownloadUtil.get().isExistDir("cache");
            String name = DownloadUtil.get().getNameFromUrl(next.url);
            if (!DownloadUtil.get().download(next.url, dir, name)) {
                Logs.e("MyService cache download failed: " + next.url);
                continue;
            }
            // The same object in caches now points at the local file dir/name and is marked type
            // 1, so later passes skip it.
            next.type = 1;
            next.url = dir + "/" + name;
            DBUtil.db(this).insertCache(Collections.singletonList(next));
            // A final copy for the main-thread runnable, because next is reassigned on the next
            // pass.
            final VideoInfo done = next;
            // downs backs the offline list's adapter, so it is changed on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<VideoInfo> downs = BaseApplication.app().downs;
                    boolean found = false;
                    for (VideoInfo d : downs) {
                        // Matched by id; a null id never matches, so such an entry is always
                        // appended.
                        if (d.id != null && d.id.equals(done.id)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        downs.add(done);
                    }
                    if (BusUtils.get().getOnDataListener() != null) {
                        BusUtils.get().getOnDataListener().onInsert();
                    }
                }
            });
        }
    }

    /**
     * Background thread. Downloads the APK and opens the package installer on it.
     */
    private void downloadApp(String url) {
        String dir = DownloadUtil.get().isExistDir("apk");
        String name = DownloadUtil.get().getNameFromUrl(url);
        // A failed download is only logged; no installer is opened.
        if (!DownloadUtil.get().download(url, dir, name)) {
            Logs.e("MyService apk download failed: " + url);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(dir, name)), "application/vnd.android.package-archive");
        // Required because the activity is started from a Service context, outside any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            // ActivityNotFoundException, or FileUriExposedException (API 24+) with a file: Uri.
            Logs.e("MyService install failed: " + e);
        }
    }
}
