/*
 * Exercises the recommend tab's video player on the main screen, using a stubbed server and a
 * shadow media player whose clip length each test sets. Progress is read from the records the
 * server received for this device, such as play/101 or skip/101, rather than from player
 * internals. start() opens the screen and waits for the first play record, and played() waits for
 * each later one. The tests cover the countdown between clips, skipping through and refetching a
 * used-up list, retrying a failing clip, the twenty-entry history, landscape mode, the first-run
 * guide, the mobile data warning and the daily share tips.
 */
package com.jalmeren.funny.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmeren.funny.JobTest;
import com.jalmeren.funny.R;
import com.jalmeren.funny.activity.CacheActivity;
import com.jalmeren.funny.activity.MainActivity;
import com.jalmeren.funny.bean.VideoInfo;
import com.jalmeren.funny.utils.DeviceUtil;
import com.jalmeren.funny.utils.SPUtils;
import com.jalmeren.funny.utils.Utils;
import com.jalmeren.funny.view.HistoryDialog;
import com.jalmeren.funny.view.MyJCVideoPlayerStandard;
import com.jalmeren.funny.view.WifiDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.CURRENT_STATE_PAUSE;
import static fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.CURRENT_STATE_PLAYING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecommendFragmentTest extends JobTest {

    /**
     * The clip that history entries point at and that the failing-clip test makes fail.
     */
    private static final String RED = "http://localhost:18080/media/red.mp4";
    /**
     * Set by start() and read by the helpers, so only tests that call start() may use view(),
     * rotate() or wifiThenMobile().
     */
    private MainActivity main;
    private MyJCVideoPlayerStandard player;

    @Test
    public void firstVideoPlaysAtOnceAndTheNextAfterTheCountdown() throws Exception {
        start(false);
        assertEquals(CURRENT_STATE_PLAYING, player.currentState);
        // By 3100 ms the first clip has run out.
        idleFor(3100);
        // the clip ended: the next one buffers, paused, behind the four-second countdown
        waitFor("next video buffering", () -> player.currentState == CURRENT_STATE_PAUSE);
        // While the countdown runs, only play/101 exists. The 5000 ms idle lets the countdown
        // finish, and only then is 102 recorded.
        assertEquals(1, recs().size());
        idleFor(5000);
        played("102");
    }

    @Test
    public void noNetworkShowsATip() {
        // A type of -1 stands for no connection, so the screen starts offline.
        network(-1);
        startMain(false);
        assertEquals("请检查网络!", lastTip());
    }

    @Test
    public void skipSendsARecordAndPlaysTheNextAtOnceAndARunOutListIsFetchedAgain() throws Exception {
        // Sixty-second clips never end on their own during the test, so only skips move through
        // the list.
        clips(60000);
        start(false);
        // 101..105 are the first list; 106 comes from the list fetched when it ran out
        for (int id = 102; id <= 106; id++) {
            click(view(R.id.tv_player_skip));
            if (id == 106) {
                // The refetched list starts with blue.mp4, so seeing that URL proves the refetch
                // happened before 106's record is awaited.
                waitFor("the list fetched again", () -> player.url.endsWith("blue.mp4"));
            }
            played(String.valueOf(id));
            // skip/105 names the last video of a list, already gone from it when the record is sent
            final String skip = "skip/" + (id - 1);
            // Each skip record names the skipped video, which is one below the id now playing:
            // skipping from 102 to 103 sends skip/102.
            waitFor(skip, () -> recs().contains(skip));
        }
    }

    @Test
    public void aFailingVideoIsTriedThreeTimesThenRecordedAsAnErrorAndTheNextPlays() throws Exception {
        final int[] tries = {0};
        final DataSource bad = DataSource.toDataSource(app, Uri.parse(RED));
        // Each preparation of RED bumps the counter and gets null media info, which makes it fail.
        // Because ++tries[0] > 0 is always true once the source matches, every RED attempt fails.
        // Any other source gets a 3000 ms clip.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> ds.equals(bad) && ++tries[0] > 0 ? null : new ShadowMediaPlayer.MediaInfo(3000, 100));
        startMain(false);
        waitFor("error record", () -> recs().contains("error/101"));
        // The third try is the last: after it the player records error/101 and does not try again.
        assertEquals(3, tries[0]);
        idleFor(5000);
        played("102");
        // No play/101 comes before the error, so a clip that never plays sends only its error
        // record.
        assertEquals(Arrays.asList("error/101", "play/102"), recs());
    }

    @Test
    public void historyKeepsTwentyAndTheBottomStripReplaysAnOlderEntry() throws Exception {
        // Twenty stored entries fill the history. When 101 plays it goes to the front and h20
        // drops out, so the list reads 101, h1..h19.
        List<VideoInfo> old = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            old.add(new VideoInfo("h" + i, RED, "old " + i, ""));
        }
        SPUtils.getInstance(app).put("history", old);
        clips(60000);
        start(false);
        click(view(R.id.tv_bottom_history_normal));
        assertEquals(View.VISIBLE, view(R.id.ll_history_view_bottom).getVisibility());
        RecyclerView strip = (RecyclerView) view(R.id.lv_history_hor);
        idleFor(100);
        assertEquals(20, strip.getAdapter().getItemCount());
        // Entry 0 is the playing 101, so tapping it only shows the already-playing tip. Entry 1 is
        // h1, which gets replayed.
        click(strip.getChildAt(0));
        assertEquals("该视频正在播放", lastTip());
        click(strip.getChildAt(1));
        idleFor(5000);
        played("h1");
        // Replaying h1 sends a playhistory record and moves it to the front: 101, h1..h19 becomes
        // h1, 101, h2..h19, which the saved checks below confirm.
        assertTrue(recs().contains("playhistory/h1"));
        click(main.tv_classify); // leaving the tab stores the history
        // The history is stored as a JSON string under the history key, so Gson reads it back as
        // an array.
        VideoInfo[] saved = new Gson().fromJson((String) SPUtils.getInstance(app).get("history", ""), VideoInfo[].class);
        assertEquals(20, saved.length);
        assertEquals("h1", saved[0].id);
        assertEquals("101", saved[1].id);
        assertEquals("h19", saved[19].id);
    }

    @Test
    public void turningTheDeviceGoesLandscapeWithTheRightHistoryAndRecoveryReturnsToPortrait() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        clips(60000);
        start(false);
        // An acceleration of 9.8 along x, as when the device lies on its side, must make the
        // activity request landscape.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        rotate("+land");
        // In landscape, main's header is hidden.
        assertEquals(View.GONE, main.header.getVisibility());
        click(view(R.id.tv_player_right_history));
        Dialog history = ShadowDialog.getLatestDialog();
        assertTrue(history instanceof HistoryDialog && history.isShowing());
        ((ListView) history.findViewById(R.id.lv_history)).performItemClick(null, 0, 0);
        assertEquals("该视频正在播放", lastTip());
        click(view(R.id.tv_player_recovery));
        // Recovery requests portrait. After portrait is applied and 400 ms pass, the header is
        // back and the history dialog has been dismissed.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        rotate("+port");
        idleFor(400);
        assertEquals(View.VISIBLE, main.header.getVisibility());
        assertFalse(history.isShowing());
    }

    @Test
    public void guideShowsThreeStepsAfterTheFirstPlayWithTabsAndSettingsLocked() throws Exception {
        clips(60000);
        start(true);
        ViewGroup box = (ViewGroup) main.findViewById(R.id.box);
        // The guide is absent at the first play and appears in box once 2000 ms have passed.
        assertEquals(0, box.getChildCount());
        idleFor(2000);
        String[] steps = {"点这里跳过当前视频", "点这里分享给好友", "点这里看播放历史"};
        for (int i = 0; i < steps.length; i++) {
            if (i > 0) {
                // Clicking the current step replaces it with the next one. Each step's first child
                // holds its text.
                click(box.getChildAt(0));
            }
            assertEquals(steps[i], ((TextView) ((ViewGroup) box.getChildAt(0)).getChildAt(0)).getText().toString());
            // The classify tab and the settings button stay unclickable through every step, so the
            // guide cannot be left by navigating away.
            assertFalse(main.tv_classify.isClickable() || main.rl_open_set.isClickable());
        }
        // guide_skip ends the guide at once: the box empties and both controls become clickable
        // again.
        click(box.findViewById(R.id.guide_skip));
        assertEquals(0, box.getChildCount());
        assertTrue(main.tv_classify.isClickable() && main.rl_open_set.isClickable());
    }

    @Test
    public void mobileDataWarnsAndTheChoiceIsKeptForToday() throws Exception {
        clips(60000);
        network(ConnectivityManager.TYPE_MOBILE);
        start(false);
        Dialog warning = warning();
        click(warning.findViewById(R.id.cb_tip)); // "don't remind today" unticked
        click(warning.findViewById(R.id.iv_close));
        // Closing the warning hides it and leaves playback paused.
        assertFalse(warning.isShowing());
        assertEquals(CURRENT_STATE_PAUSE, player.currentState);
        wifiThenMobile();
        warning = warning();
        click(warning.findViewById(R.id.cb_tip));
        // With the box unticked, the cache option opens the offline screen.
        click(warning.findViewById(R.id.tv_cache));
        assertEquals(CacheActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        wifiThenMobile();
        warning = warning();
        click(warning.findViewById(R.id.tv_play)); // ticked as shown
        assertEquals(CURRENT_STATE_PLAYING, player.currentState);
        // Playing with the box ticked stores today's date under mob_prompt_time.
        assertEquals(Utils.getCurDate(), SPUtils.getInstance(app).get("mob_prompt_time", ""));
        click(view(R.id.tv_player_skip));
        played("102");
        // With today's date stored, the next video on mobile data raises no new dialog and keeps
        // playing. The latest dialog is still the one dismissed above.
        assertSame(warning, ShadowDialog.getLatestDialog());
        assertEquals(CURRENT_STATE_PLAYING, player.currentState);
    }

    @Test
    public void theSixthVideoOfTheDayShowsAMatchingPairOfShareTips() throws Exception {
        // Five ids are already stored under today's date key. Skipping 101 makes six, the count at
        // which the tips appear.
        SPUtils.getInstance(app).put(Utils.getCurDate(), "[\"1\",\"2\",\"3\",\"4\",\"5\"]");
        clips(60000);
        start(false);
        ImageView top = (ImageView) view(R.id.iv_share_tip_top);
        ImageView bottom = (ImageView) view(R.id.iv_share_tip_bottom);
        assertEquals(View.GONE, top.getVisibility());
        click(view(R.id.tv_player_skip)); // 101 leaves the list: six today
        played("102");
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // The top and bottom images must sit at the same position in their five-drawable lists,
        // for example tishikuangshang3 with tishikuangxia3. Checking pair >= 0 rules out both
        // images being outside the lists, since both indexes would then be -1.
        int pair = Arrays.asList(R.drawable.tishikuangshang, R.drawable.tishikuangshang2, R.drawable.tishikuangshang3,
                R.drawable.tishikuangshang4, R.drawable.tishikuangshang5).indexOf(shadowOf(top.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList(R.drawable.tishikuangxia, R.drawable.tishikuangxia2, R.drawable.tishikuangxia3,
                R.drawable.tishikuangxia4, R.drawable.tishikuangxia5).indexOf(shadowOf(bottom.getDrawable()).getCreatedFromResId()), pair);
        assertTrue(pair >= 0);
        click(view(R.id.tv_player_skip));
        played("103");
        // At the seventh video the top tip is hidden again, so the tips belong to the sixth alone.
        assertEquals(View.GONE, top.getVisibility());
    }

    /** Opens the main screen and waits for the first video's play record. */
    private void start(boolean needGuide) throws Exception {
        main = startMain(needGuide);
        player = recommend(main).myJCVideoPlayerStandard;
        played("101");
    }

    private void clips(final int ms) {
        // Every data source gets a clip ms milliseconds long, replacing any provider set earlier
        // in the test.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ms, 100));
    }

    private List<String> recs() {
        // Records are kept per device, so the lookup uses this device's unique id.
        return records(DeviceUtil.getUniqueId(app));
    }

    /** Waits for the play record; the clock moves on only a preparation's length, not a countdown's. */
    private void played(final String id) throws Exception {
        idleFor(200);
        waitFor("play record " + id, () -> recs().contains("play/" + id));
    }

    private View view(int id) {
        // The skip, share, history and tip views are looked up inside the player, where they live.
        return player.findViewById(id);
    }

    private void rotate(String qualifiers) {
        // Robolectric does not apply a requested orientation by itself. The test therefore
        // switches the resource qualifiers and calls onConfigurationChanged with the resulting
        // configuration.
        RuntimeEnvironment.setQualifiers(qualifiers);
        main.onConfigurationChanged(main.getResources().getConfiguration());
    }

    /** Back on Wi-Fi (playback resumes), then on mobile data again, as MyService reports them. */
    private void wifiThenMobile() {
        network(ConnectivityManager.TYPE_WIFI);
        // wifiNetConnect and mobNetConnect are called directly instead of coming from the service.
        // Back on Wi-Fi, the warning's pause must end before mobile data returns.
        main.wifiNetConnect();
        assertEquals(CURRENT_STATE_PLAYING, player.currentState);
        network(ConnectivityManager.TYPE_MOBILE);
        main.mobNetConnect();
    }

    /** The mobile-data warning is up and playback waits for it. */
    private Dialog warning() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WifiDialog && dialog.isShowing());
        assertEquals(CURRENT_STATE_PAUSE, player.currentState);
        return dialog;
    }
}
