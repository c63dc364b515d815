package com.jalmeren.funny;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalmeren.funny.activity.MainActivity;
import com.jalmeren.funny.db.DBManager;
import com.jalmeren.funny.db.DBUtil;
import com.jalmeren.funny.fragment.RecommendFragment;
import com.jalmeren.funny.service.MyService;
import com.jalmeren.funny.utils.BusUtils;
import com.jalmeren.funny.utils.DownloadUtil;
import com.jalmeren.funny.utils.OkHttp3Utils;
import com.jalmeren.funny.utils.ScreenRotateUtil;
import com.jalmeren.funny.utils.ThreadPool;
import com.jalmeren.funny.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import okhttp3.OkHttpClient;
import server.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the app runs under Robolectric against the API stand-in on this machine,
 * on Wi-Fi, with every video a 3 s clip for the media player shadow. The app keeps singletons in
 * static fields, which outlive Robolectric's per-test application: they are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected static ApiServer server;
    protected BaseApplication app;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = ApiServer.start(ApiServer.DEFAULT_PORT);
        }
        server.setRefusing(false);
        server.setVersionCode(1);
        setStatic(Utils.class, "lastClickTime", Long.MIN_VALUE / 2);
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 100));
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void clearStatics() throws Exception {
        // Background work still running (ThreadPool tasks, OkHttp calls) would otherwise reach the
        // singletons of the next test.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) getStatic(ThreadPool.class, "pool");
        OkHttp3Utils http = (OkHttp3Utils) getStatic(OkHttp3Utils.class, "instance");
        OkHttpClient client = http == null ? null : (OkHttpClient) get(http, "client");
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                || client != null && client.dispatcher().runningCallsCount() > 0)) {
            Thread.sleep(20);
        }
        JCVideoPlayer.releaseAllVideos();
        setStatic(DBManager.class, "db", null);
        setStatic(DBManager.class, "dbHelper", null);
        setStatic(DBManager.class, "dbConn", null);
        setStatic(DBUtil.class, "db", null);
        setStatic(OkHttp3Utils.class, "instance", null);
        setStatic(ScreenRotateUtil.class, "instance", null);
        setStatic(DownloadUtil.class, "instance", null);
        setStatic(MyService.class, "listener", null);
        BusUtils.get().setOnDataListener(null);
        BusUtils.get().setOnResetListener(null);
        BaseApplication.allVideos = new ArrayList<>();
        BaseApplication.menu_index = 0;
    }

    /** Connects the device to one kind of network (TYPE_WIFI or TYPE_MOBILE), or to none (-1). */
    protected void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(type == ConnectivityManager.TYPE_WIFI ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, type == ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(type == ConnectivityManager.TYPE_MOBILE ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, type == ConnectivityManager.TYPE_MOBILE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? wifi : type == ConnectivityManager.TYPE_MOBILE ? mobile : null);
    }

    /** Runs the main looper (and lets the app's threads and the server work) until the condition holds. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Moves the app's clock on, running what falls due on the main looper. */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a view as a user would: far enough after the last tap for Utils.isFastClick. */
    protected void click(View view) {
        idleFor(600);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last TipsToast shown. */
    protected String lastTip() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_tips)).getText().toString();
    }

    /** Opens the main screen as the guides do (need_guide) or as the splash does (no extras). */
    protected MainActivity startMain(boolean needGuide) {
        Intent intent = new Intent(app, MainActivity.class);
        if (needGuide) {
            intent.putExtra("need_guide", true);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The Recommend page of a main screen. */
    protected RecommendFragment recommend(MainActivity main) {
        return (RecommendFragment) ((FragmentPagerAdapter) main.fragmentAdapter).getItem(0);
    }

    /** The records the server kept from this install, as "type/ids". */
    protected List<String> records(String uuid) {
        List<String> list = new ArrayList<>();
        for (ApiServer.Record r : server.records()) {
            if (r.uuid.equals(uuid)) {
                list.add(r.type + "/" + r.ids);
            }
        }
        return list;
    }

    private static Object getStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static Object get(Object object, String name) throws Exception {
        Field f = object.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(object);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
