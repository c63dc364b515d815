/*
 * Follows one share from each of two entry points: the player's share button and an item in the
 * history strip. Each opens ShareActivity for a result. Choosing WeChat sends a share record and
 * closes with result 12, and main reacts to that result by changing its countdown text. Cancelling
 * also closes with 12 but sends no record, so exactly one share record exists at the end. Video
 * 101 is played to its end first, which makes the paused next video, 102, the player's share
 * target.
 */
package com.jalmeren.funny.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalmeren.funny.JobTest;
import com.jalmeren.funny.R;
import com.jalmeren.funny.fragment.RecommendFragment;
import com.jalmeren.funny.utils.DeviceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareActivityTest extends JobTest {

    @Test
    public void playerShareToWechatRecordsAndResumesCountdownHistoryShareCancels() throws Exception {
        final MainActivity main = startMain(false);
        final String uuid = DeviceUtil.getUniqueId(app);
        final RecommendFragment recommend = recommend(main);
        waitFor("first play", () -> records(uuid).contains("play/101"));
        // After 3100 ms the first clip has ended. The player then pauses on 102 behind its
        // countdown, so the share request below carries 102, not 101.
        idleFor(3100);
        waitFor("countdown", () -> recommend.myJCVideoPlayerStandard.currentState == JCVideoPlayer.CURRENT_STATE_PAUSE);

        click(main.findViewById(R.id.tv_player_share));
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("102", asked.intent.getStringExtra("id"));
        assertEquals("同桌的神回复", asked.intent.getStringExtra("title"));
        // The share URL must contain the id as a path segment.
        assertTrue(asked.intent.getStringExtra("url").contains("/102/"));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, asked.intent).setup().get();
        TextView wechat = (TextView) share.findViewById(R.id.tv_share_wechat);
        assertEquals("微信", wechat.getText().toString());
        click(wechat);
        waitFor("share record", () -> records(uuid).contains("share/102"));
        assertClosedWith12(share);

        TextView countdown = (TextView) main.findViewById(R.id.tv_next_time);
        String before = countdown.getText().toString();
        // Result code 12 is fed back on the original share intent. The countdown text must then
        // differ from the one read before, which proves main handled the result.
        shadowOf(main).receiveResult(asked.intent, 12, null);
        idleFor(0);
        assertNotEquals(before, countdown.getText().toString());

        click(main.findViewById(R.id.tv_bottom_history_normal));
        RecyclerView strip = (RecyclerView) main.findViewById(R.id.lv_history_hor);
        // Strip entry 0 is 101, the video already played, so this second share request carries
        // 101.
        click(strip.getChildAt(0).findViewById(R.id.iv_share));
        asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("101", asked.intent.getStringExtra("id"));
        share = Robolectric.buildActivity(ShareActivity.class, asked.intent).setup().get();
        click(share.findViewById(R.id.tv_share_cancel));
        assertClosedWith12(share);
        // The 1000 ms idle gives any late record from the cancel time to arrive before only the
        // WeChat share is counted.
        idleFor(1000);
        assertEquals(1, records(uuid).stream().filter(r -> r.startsWith("share/")).count());
    }

    private static void assertClosedWith12(ShareActivity share) {
        assertTrue(share.isFinishing());
        assertEquals(12, shadowOf(share).getResultCode());
    }
}
