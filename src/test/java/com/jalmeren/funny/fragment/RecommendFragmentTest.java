package com.jalmeren.funny.fragment;

import com.jalmeren.funny.JobTest;
import com.jalmeren.funny.activity.MainActivity;
import com.jalmeren.funny.utils.DeviceUtil;

import org.junit.Test;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import static org.junit.Assert.assertEquals;

public class RecommendFragmentTest extends JobTest {

    @Test
    public void firstVideoPlaysAtOnceAndTheNextAfterTheCountdown() throws Exception {
        MainActivity main = startMain(false);
        final String uuid = DeviceUtil.getUniqueId(app);
        final RecommendFragment recommend = recommend(main);
        waitFor("first play record", () -> records(uuid).contains("play/101"));
        assertEquals(JCVideoPlayer.CURRENT_STATE_PLAYING, recommend.myJCVideoPlayerStandard.currentState);
        idleFor(3100);
        // the clip ended: the next one buffers, paused, behind the four-second countdown
        waitFor("next video buffering", () -> recommend.myJCVideoPlayerStandard.currentState == JCVideoPlayer.CURRENT_STATE_PAUSE);
        assertEquals(1, records(uuid).size());
        idleFor(5000);
        waitFor("second play record", () -> records(uuid).contains("play/102"));
    }
}
