/*
 * Tests for the offline player screen, CachePlayActivity, opened on an id among seeded downloads.
 * open stores the controller and the player of the newly built screen in ctl and p, and the
 * helpers and assertions read them. Playback is checked through the player's currentState and url.
 * Server effects are checked through the per-device records, with awaitRecords also requiring that
 * OkHttp3Utils has no request running. Two tests replace the shadow media player's info provider
 * so that the first file fails to load. The tests cover marking a video played, play history, the
 * next, replay, skip and over layouts, retries, refused records kept in SPUtils, an unknown id,
 * and sharing.
 */
package com.jalmeren.funny.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalmeren.funny.JobTest;
import com.jalmeren.funny.R;
import com.jalmeren.funny.bean.VideoInfo;
import com.jalmeren.funny.db.DBUtil;
import com.jalmeren.funny.utils.DeviceUtil;
import com.jalmeren.funny.utils.OkHttp3Utils;
import com.jalmeren.funny.utils.SPUtils;
import com.jalmeren.funny.view.JCVideoPlayerCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import static fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.CURRENT_STATE_PAUSE;
import static fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.CURRENT_STATE_PLAYING;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CachePlayActivityTest extends JobTest {

    /**
     * Set by open; each test calls open before using it or p.
     */
    private ActivityController<CachePlayActivity> ctl;
    private JCVideoPlayerCache p;

    /** Opens the player on the id as the offline list does, and lets the clip start. */
    private CachePlayActivity open(String id) {
        // setup runs create, start and resume. The 200 ms idle lets the clip reach the playing
        // state.
        ctl = Robolectric.buildActivity(CachePlayActivity.class, new Intent(app, CachePlayActivity.class).putExtra("id", id)).setup();
        p = ctl.get().player;
        idleFor(200);
        return ctl.get();
    }

    /** Waits until the server holds n such records and no request is running (a running one drops a repeat). */
    private void awaitRecords(String record, int n) throws Exception {
        // runningKeys is read by reflection as the live set inside the client, so the wait sees
        // requests start and finish.
        Field f = OkHttp3Utils.class.getDeclaredField("runningKeys");
        f.setAccessible(true);
        Set<?> keys = (Set<?>) f.get(OkHttp3Utils.getInstance(app));
        String uuid = DeviceUtil.getUniqueId(app);
        waitFor(n + " " + record, () -> {
            // Requiring exactly n means an extra record also keeps the wait going. The set is read
            // while holding its monitor.
            synchronized (keys) {
                return Collections.frequency(records(uuid), record) == n && keys.isEmpty();
            }
        });
    }

    /**
     * Asserts the player is playing the file of downs at the given index.
     */
    private void playing(int index) {
        assertEquals(CURRENT_STATE_PLAYING, p.currentState);
        assertEquals(app.downs.get(index).url, p.url);
    }

    @Test
    public void playsMarksPlayedKeepsHistoryAndWalksTheList() throws Exception {
        CacheActivityTest.seed(app, 3);
        // An older history entry, c9, is stored first, to check that c1 is put in front of it
        // rather than replacing it.
        SPUtils.getInstance(app).put("history", Arrays.asList(new VideoInfo("c9", "u", "旧")));
        open("c1");
        playing(0);
        // Playing turns type 1 into 2. Both lists hold the same object, so both checks see the
        // change.
        assertEquals(2, app.downs.get(0).type);
        assertEquals(2, app.caches.get(0).type);
        awaitRecords("play/c1", 1);
        // The regex requires the stored JSON list to begin with an object whose id is c1 and to
        // contain c9 further on.
        waitFor("row and history", () -> DBUtil.db(app).queryCache().get(0).type == 2
                && ((String) SPUtils.getInstance(app).get("history", "")).matches("\\[\\{[^}]*\"id\":\"c1\".*\"id\":\"c9\".*"));

        // After 3000 ms the clip has ended and the next layout shows the title of the following
        // video.
        idleFor(3000);
        View next = p.findViewById(R.id.cache_next_layout);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals("标题2", p.iv_title.getText().toString());
        // Replay hides the layout and plays c1 again. The check at the end of this block shows it
        // sent no second play record.
        click(p.findViewById(R.id.cache_next_replay));
        idleFor(200);
        assertEquals(View.GONE, next.getVisibility());
        playing(0);
        idleFor(3000);
        click(p.findViewById(R.id.cache_next_play));
        idleFor(200);
        playing(1);
        awaitRecords("play/c2", 1);
        awaitRecords("play/c1", 1); // the replay sent none

        // Skip on c2 records skip/c2 and moves on to c3, which records its own play.
        click(p.findViewById(R.id.cache_skip));
        awaitRecords("skip/c2", 1);
        awaitRecords("play/c3", 1);
        // c3 is the last video, so when it ends the over layout shows. Going back plays index 0
        // again and sends a second play/c1.
        idleFor(3200);
        assertEquals(View.VISIBLE, p.findViewById(R.id.cache_over_layout).getVisibility());
        click(p.findViewById(R.id.cache_over_goback));
        idleFor(200);
        playing(0);
        awaitRecords("play/c1", 2);
    }

    @Test
    public void failingFileIsRetriedTwiceThenErrorRecordAndNext() throws Exception {
        CacheActivityTest.seed(app, 2);
        DataSource bad = DataSource.toDataSource(app, Uri.parse(app.downs.get(0).url));
        AtomicInteger tries = new AtomicInteger();
        // Because of short-circuiting, tries is incremented only for the bad source.
        // incrementAndGet is always above 0, so that source always gets null info while every
        // attempt is counted.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> ds.equals(bad) && tries.incrementAndGet() > 0 ? null
                : new ShadowMediaPlayer.MediaInfo(3000, 100));
        open("c1");
        awaitRecords("error/c1", 1);
        // Three attempts are the first try plus two retries. After that the error record is sent
        // and the next video, index 1, plays.
        assertEquals(3, tries.get());
        idleFor(200);
        playing(1);
    }

    /** Refused records are kept under the id that was playing when they were sent. */
    @Test
    public void refusedErrorSkipAndPlayRecordsAreKeptWithTheirIds() throws Exception {
        CacheActivityTest.seed(app, 3);
        DataSource bad = DataSource.toDataSource(app, Uri.parse(app.downs.get(0).url));
        // Only c1's file fails here, and no attempts are counted.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> ds.equals(bad) ? null : new ShadowMediaPlayer.MediaInfo(3000, 100));
        // With the server refusing, records that fail are kept in SPUtils under record_error,
        // record_skip and record_play.
        server.setRefusing(true);
        open("c1");
        waitFor("error kept", () -> "c1".equals(SPUtils.getInstance(app).get("record_error", "")));
        idleFor(200);
        playing(1);
        click(p.findViewById(R.id.cache_skip));
        waitFor("skip kept", () -> "c2".equals(SPUtils.getInstance(app).get("record_skip", "")));
        // the three play records fail in whichever order their answers come back
        waitFor("plays kept", () -> new TreeSet<>(Arrays.asList(((String) SPUtils.getInstance(app).get("record_play", "")).split("-")))
                .equals(new TreeSet<>(Arrays.asList("c1", "c2", "c3"))));
    }

    /** Opened on an id that is not downloaded: share does nothing and skip starts from the first. */
    @Test
    public void unknownIdSharesNothingAndSkipGoesOnFromTheFirst() throws Exception {
        CacheActivityTest.seed(app, 2);
        // zz is not among the seeded ids c1 and c2.
        CachePlayActivity play = open("zz");
        click(play.findViewById(R.id.iv_share));
        // No activity was started for a result, so share did nothing.
        assertEquals(null, shadowOf(play).getNextStartedActivityForResult());
        click(p.findViewById(R.id.cache_skip));
        // Skip records c1 and then plays index 1, so the screen was on the first video.
        awaitRecords("skip/c1", 1);
        idleFor(200);
        playing(1);
    }

    @Test
    public void sharesFromTheShareScreenAndTheFiveButtonsThenResumes() throws Exception {
        CacheActivityTest.seed(app, 1);
        CachePlayActivity play = open("c1");
        awaitRecords("play/c1", 1);
        click(play.findViewById(R.id.iv_share));
        // The share screen is started for a result, which is fed back to the player below.
        Intent share = shadowOf(play).getNextStartedActivityForResult().intent;
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("标题1", share.getStringExtra("title"));
        assertEquals("c1", share.getStringExtra("id"));
        // Pausing the activity pauses the player.
        ctl.pause();
        assertEquals(CURRENT_STATE_PAUSE, p.currentState);
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        click(sheet.findViewById(R.id.tv_share_qzone));
        // QZone receives the url under titleUrl, whereas the moments share uses url.
        assertEquals(share.getStringExtra("url"), ShareSDK.getPlatform(QZone.NAME).lastShared.map.get("titleUrl"));
        awaitRecords("share/c1", 1);
        // Handing the share screen's result code back resumes playback, and that sends a second
        // play record.
        shadowOf(play).receiveResult(share, shadowOf(sheet).getResultCode(), null);
        awaitRecords("play/c1", 2);
        assertEquals(CURRENT_STATE_PLAYING, p.currentState);

        // names[i] is the platform reached by buttons[i].
        String[] names = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME};
        int[] buttons = {R.id.cache_share_wechat, R.id.cache_share_moments, R.id.cache_share_qq,
                R.id.cache_share_qzone, R.id.cache_share_weibo};
        for (String name : names) {
            // Clearing lastShared leaves only the shares made in this loop visible.
            ShareSDK.getPlatform(name).lastShared = null;
        }
        for (int i = 0; i < 5; i++) {
            click(p.findViewById(buttons[i]));
            for (int j = 0; j < 5; j++) {
                // After the button at index i exactly platforms 0..i have shared, so each button
                // reaches only its own platform. One share record was already sent from the share
                // screen, hence i + 2.
                assertEquals(names[j], j <= i, ShareSDK.getPlatform(names[j]).lastShared != null);
            }
            awaitRecords("share/c1", i + 2);
        }
    }
}
