/*
 * Tests for the offline list screen, CacheActivity, run on downloaded videos that seed puts into
 * the application's two lists, the cache table and the download folder. Every test seeds first and
 * then builds the screen through open. open registers a reset listener before the activity exists,
 * so each value the screen reports on leaving lands in the caller's list. The tests check three
 * things: taps on a row and on its share icon start the player and share screens with that row's
 * id; a long list scrolled by finger to its end shows a newly inserted download; clearing empties
 * lists, table and folder.
 */
package com.jalmeren.funny.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmeren.funny.BaseApplication;
import com.jalmeren.funny.JobTest;
import com.jalmeren.funny.R;
import com.jalmeren.funny.bean.VideoInfo;
import com.jalmeren.funny.db.DBUtil;
import com.jalmeren.funny.utils.BusUtils;
import com.jalmeren.funny.utils.DeviceUtil;
import com.jalmeren.funny.utils.DownloadUtil;
import com.jalmeren.funny.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CacheActivityTest extends JobTest {

    /** The offline state as the Wi-Fi fill leaves it: n downloaded videos c1..cn (type 1, local file, VideoCache row). */
    static void seed(BaseApplication app, int n) throws Exception {
        // Ids and titles count from 1, so n = 2 gives c1 and c2 titled 标题1 and 标题2. Each video
        // gets its own copy of the same media file. Files.copy without REPLACE_EXISTING throws if
        // the target already exists, so seed can run only once against a given folder.
        for (int i = 1; i <= n; i++) {
            File f = new File(DownloadUtil.get().isExistDir("cache"), "c" + i + ".mp4");
            Files.copy(Paths.get("stubs/server/media/red.mp4"), f.toPath());
            VideoInfo v = new VideoInfo("c" + i, f.getPath(), "标题" + i, "http://localhost:18080/img/poster1.jpg");
            // The player test expects this 1 to become 2 once the video has been played.
            v.type = 1;
            // The same VideoInfo object goes into both lists, so a type change made through one
            // list is seen through the other.
            app.caches.add(v);
            app.downs.add(v);
        }
        // Rows are inserted once, after the loop, so the table holds the same n videos as the
        // lists.
        DBUtil.db(app).insertCache(app.caches);
    }

    private CacheActivity open(List<Integer> resets) {
        // resets::add appends every reset value the screen sends. The listener is set before the
        // build, so values sent during creation are caught too.
        BusUtils.get().setOnResetListener(resets::add);
        return Robolectric.buildActivity(CacheActivity.class).setup().get();
    }

    @Test
    public void rowsPlayAndShareAndBackTellsMainOne() throws Exception {
        seed(app, 2);
        List<Integer> resets = new ArrayList<>();
        CacheActivity cache = open(resets);
        idleFor(100);
        // With videos present the empty-state view is GONE. The clear test checks that it turns
        // VISIBLE once everything is cleared.
        assertEquals(View.GONE, cache.findViewById(R.id.iv_play_clear).getVisibility());
        ListView lv = cache.findViewById(R.id.lv_cache);
        // Child 1 is the row for c2, as the title check below confirms.
        View row = lv.getChildAt(1);
        assertEquals("标题2", ((TextView) row.findViewById(R.id.cache_item_title)).getText().toString());
        click(row);
        Intent play = shadowOf(cache).getNextStartedActivity();
        assertEquals(CachePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("c2", play.getStringExtra("id"));

        click(row.findViewById(R.id.cache_item_share));
        Intent share = shadowOf(cache).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("标题2", share.getStringExtra("title"));
        assertEquals("c2", share.getStringExtra("id"));
        // The share url carries the video id as a path segment.
        assertTrue(share.getStringExtra("url").contains("/c2/"));
        // Share: 朋友圈 shares through ShareMgr, records the share and closes with 12
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // 朋友圈 puts the url into the moments platform's share map under the key "url". The result
        // code 12 and finishing follow on the same click.
        click(sheet.findViewById(R.id.tv_share_moments));
        assertEquals(share.getStringExtra("url"), ShareSDK.getPlatform(WechatMoments.NAME).lastShared.map.get("url"));
        assertEquals(12, shadowOf(sheet).getResultCode());
        assertTrue(sheet.isFinishing());
        // Server records are looked up by the device's unique id. The share record arrives
        // asynchronously, hence the wait.
        String uuid = DeviceUtil.getUniqueId(app);
        waitFor("share record", () -> records(uuid).contains("share/c2"));

        click(cache.findViewById(R.id.iv_back));
        assertTrue(cache.isFinishing());
        // Back with videos still listed reports 1, and exactly once.
        assertEquals(Arrays.asList(1), resets);
    }

    /** A long list scrolled by finger to its end stays there, and a download that lands shows below. */
    @Test
    public void longListScrolledToItsEndStaysThereAndShowsANewDownload() throws Exception {
        // Sixty rows need scrolling to reach the end.
        seed(app, 60);
        CacheActivity cache = open(new ArrayList<>());
        ListView lv = cache.findViewById(R.id.lv_cache);
        // Touch mode is switched on so the list behaves as it does under a finger, which is the
        // case this test covers.
        lv.getViewRootImpl().touchModeChanged(true);
        idleFor(100);
        // The list is scrolled in 300-pixel steps until the last item, the footer at count - 1, is
        // visible.
        while (lv.getLastVisiblePosition() < lv.getCount() - 1) {
            lv.scrollListBy(300);
        }
        idleFor(100);
        assertLastRow(lv, "标题60");
        // The new download reuses the first video's file url and has no poster. onInsert is the
        // bus call that tells the screen data was added.
        app.downs.add(new VideoInfo("c61", app.downs.get(0).url, "标题61", null));
        BusUtils.get().getOnDataListener().onInsert();
        idleFor(100);
        assertLastRow(lv, "标题61");
    }

    /** The last video row (the one above the footer) is on screen and has the title. */
    private static void assertLastRow(ListView lv, String title) {
        // The last item is the footer, so the last video sits at count - 2. For example, 60 videos
        // plus the footer give count 61 and row 59, titled 标题60.
        int row = lv.getCount() - 2;
        assertTrue(lv.getFirstVisiblePosition() <= row && row <= lv.getLastVisiblePosition());
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted.
        View view = lv.getChildAt(row - lv.getFirstVisiblePosition());
        assertEquals(title, ((TextView) view.findViewById(R.id.cache_item_title)).getText().toString());
    }

    @Test
    public void clearAllEmptiesListsTableAndFolderThenGoHomeTellsMainZero() throws Exception {
        seed(app, 2);
        // isInit is set to false first, so the later check shows that clearing wrote true.
        SPUtils.getInstance(app).put("isInit", false);
        List<Integer> resets = new ArrayList<>();
        CacheActivity cache = open(resets);
        // The folder is taken before clearing so its removal can be checked afterwards.
        File dir = new File(DownloadUtil.get().isExistDir("cache"));
        click(cache.findViewById(R.id.iv_clear));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView confirm = dialog.findViewById(R.id.confirm_key);
        assertEquals("清空", confirm.getText().toString());
        click(confirm);
        // The lists are empty as soon as the confirm click returns. The table and folder are
        // checked by waiting, because they are emptied later.
        assertTrue(app.downs.isEmpty() && app.caches.isEmpty());
        assertEquals(View.VISIBLE, cache.findViewById(R.id.iv_play_clear).getVisibility());
        assertEquals(true, SPUtils.getInstance(app).get("isInit", false));
        waitFor("table and folder emptied", () -> DBUtil.db(app).queryCache().isEmpty() && !dir.exists());

        // reopened with nothing downloaded: the empty state, whose button goes home
        CacheActivity empty = open(resets);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.iv_play_clear).getVisibility());
        click(empty.findViewById(R.id.iv_gotomain));
        assertTrue(empty.isFinishing());
        assertEquals(Arrays.asList(0), resets);
    }
}
