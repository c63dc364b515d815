package com.jalmeren.funny.service;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalmeren.funny.JobTest;
import com.jalmeren.funny.R;
import com.jalmeren.funny.activity.CacheActivity;
import com.jalmeren.funny.activity.MainActivity;
import com.jalmeren.funny.activity.SplashActivity;
import com.jalmeren.funny.bean.VideoInfo;
import com.jalmeren.funny.db.DBUtil;
import com.jalmeren.funny.fragment.RecommendFragment;
import com.jalmeren.funny.utils.DeviceUtil;
import com.jalmeren.funny.utils.DownloadUtil;
import com.jalmeren.funny.utils.SPUtils;
import com.jalmeren.funny.utils.ThreadPool;
import com.jalmeren.funny.view.UpdateAppDialog;
import com.jalmeren.funny.view.WifiDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyServiceTest extends JobTest {

    /** Network lost, then back: failed records are kept whole, then sent and dropped on reconnect. */
    @Test
    public void failedRecordsAreKeptAndSentWhenTheNetworkComesBack() throws Exception {
        server.setRefusing(true);
        final MainActivity main = startMainWithService();
        final String uuid = DeviceUtil.getUniqueId(app);
        waitFor("play 101 kept", () -> pref("record_play").equals("101"));
        click(recommend(main).myJCVideoPlayerStandard.findViewById(R.id.tv_player_skip));
        waitFor("skip kept", () -> pref("record_skip").equals("101"));
        idleFor(500);
        waitFor("play 102 kept", () -> pref("record_play").equals("102-101"));

        click(main.findViewById(R.id.tv_classify));
        final ListView child = (ListView) main.findViewById(R.id.lv_child);
        waitFor("sub-categories", () -> child.getAdapter() != null && child.getAdapter().getCount() == 2);
        child.performItemClick(child.getChildAt(1), 1, child.getItemIdAtPosition(1));
        waitFor("cate kept", () -> pref("record_cate").equals("12"));
        assertTrue(records(uuid).isEmpty());

        // lost: disconnectNet only logs, so no tip or dialog; the service took note if the return
        // below counts as a reconnect (connectNet sends the kept records)
        int toasts = ShadowToast.shownToastCount();
        Dialog dialog = ShadowDialog.getLatestDialog();
        netChange(-1);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        server.setRefusing(false);
        netChange(ConnectivityManager.TYPE_WIFI);
        waitFor("kept records sent", () -> records(uuid).containsAll(Arrays.asList("play/102-101", "skip/101", "cate/12")));
        waitFor("kept records removed", () -> (pref("record_play") + pref("record_skip") + pref("record_cate")).isEmpty());
    }

    /** Mobile data warns and pauses; back on Wi-Fi the warning goes and playback resumes. */
    @Test
    public void switchingNetworksTipsWarnsAndResumes() throws Exception {
        MainActivity main = startMainWithService();
        final String uuid = DeviceUtil.getUniqueId(app);
        final RecommendFragment recommend = recommend(main);
        waitFor("playing", () -> records(uuid).contains("play/101"));

        netChange(ConnectivityManager.TYPE_MOBILE);
        assertEquals("已切换为移动网络", lastTip());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof WifiDialog && warning.isShowing());
        assertEquals(JCVideoPlayer.CURRENT_STATE_PAUSE, recommend.myJCVideoPlayerStandard.currentState);

        netChange(ConnectivityManager.TYPE_WIFI);
        assertEquals("已切换为wifi网络", lastTip());
        assertFalse(warning.isShowing());
        waitFor("playing again", () -> recommend.myJCVideoPlayerStandard.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING);
    }

    /** Offline fill: onResume loads the rows, keeps found files, deletes strays, fetches the shortfall and downloads it on Wi-Fi. */
    @Test
    public void resumeFillsTheOfflineCacheAndDownloadsOnWifi() throws Exception {
        Robolectric.buildService(MyService.class).create();
        final String dir = DownloadUtil.get().isExistDir("cache");
        final File found = file(dir + "/found.mp4");
        final File stray = file(dir + "/stray.mp4");
        VideoInfo kept = new VideoInfo("201", "http://localhost:18080/media/found.mp4", "found", "p");
        kept.type = 1;
        VideoInfo lost = new VideoInfo("202", "http://localhost:18080/media/lost.mp4", "lost", "p");
        lost.type = 1;
        DBUtil.db(app).insertCache(Arrays.asList(kept, lost));

        // the app's pool is held until the offline list is open, then one thread runs its queue in
        // order (stray check, rows stored, downloads), so every download ends after the list opens
        CountDownLatch listOpen = new CountDownLatch(1), done = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            hold(i == 0 ? listOpen : done);
        }
        MainActivity main = startMain(false);
        // the two rows were loaded: only 201's file is there, and 15 - 2 are asked for
        assertEquals(1, app.downs.size());
        assertEquals(found.getAbsolutePath(), app.downs.get(0).url);
        click(main.findViewById(R.id.tv_offline));
        CacheActivity offline = Robolectric.buildActivity(CacheActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final AdapterView<?> list = (AdapterView<?>) offline.findViewById(R.id.lv_cache);
        final int rows = list.getCount();
        listOpen.countDown();

        waitFor("stray deleted", () -> !stray.exists() && found.exists());
        waitFor("13 downloaded and listed", () -> app.downs.size() == 14 && list.getCount() - rows == 13);
        List<VideoInfo> table = DBUtil.db(app).queryCache();
        assertEquals(15, table.size());
        for (VideoInfo v : table) {
            if (v.id.startsWith("1")) {
                assertEquals(v.id, 1, v.type);
                assertTrue(v.url, v.url.startsWith(dir + "/") && new File(v.url).isFile());
            }
        }
        done.countDown();
    }

    /** Update: the update dialog's download button gets the APK downloaded and handed to the installer. */
    @Test
    public void updateDownloadHandsTheApkToTheInstaller() throws Exception {
        Robolectric.buildService(MyService.class).create();
        server.setVersionCode(2);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateAppDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_down).performClick();
        assertEquals(11, shadowOf(splash).getLastRequestedPermission().requestCode);

        final Intent[] install = new Intent[1];
        waitFor("installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/app.apk").toPath()),
                Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    /**
     * The service, then the main screen with the offline cache already filled this run (isInit
     * false), so no cache download outlives the test.
     */
    private MainActivity startMainWithService() {
        Robolectric.buildService(MyService.class).create();
        SPUtils.getInstance(app).put("isInit", false);
        return startMain(false);
    }

    /** Sets the network and sends the broadcast the system sends on a change. */
    private void netChange(int type) {
        network(type);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(10);
    }

    private static void hold(final CountDownLatch gate) {
        ThreadPool.execute(() -> {
            try {
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
    }

    private String pref(String key) {
        return (String) SPUtils.getInstance(app).get(key, "");
    }

    private static File file(String path) throws Exception {
        File f = new File(path);
        Files.write(f.toPath(), new byte[]{1});
        return f;
    }
}
