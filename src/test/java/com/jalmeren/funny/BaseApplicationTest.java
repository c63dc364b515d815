/*
 * Tests application startup and the offline-list refresh on JobTest's Robolectric harness: one
 * test reruns onCreate over a seeded video row, the other counts DOWNLOAD_VIDEO broadcasts as the
 * main screen is left and resumed.
 */
package com.jalmeren.funny;

import android.content.Intent;

import com.jalmeren.funny.activity.MainActivity;
import com.jalmeren.funny.bean.VideoInfo;
import com.jalmeren.funny.db.DBUtil;
import com.jalmeren.funny.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseApplicationTest extends JobTest {

    @Test
    public void startInitialisesPushReadsScreenAndEmptiesVideoTable() {
        DBUtil.db(app).insertOrReplace("11", Arrays.asList(new VideoInfo("101", "u", "t", "i", 64, 64)));
        assertEquals(1, DBUtil.db(app).queryVideoInfo("11").size());
        // Both are reset first so the asserts after onCreate show that onCreate itself set them.
        JPushInterface.initialized = false;
        app.width = 0;
        app.onCreate();
        assertTrue(JPushInterface.initialized);
        assertTrue(app.width > 0 && app.height > 0);
        assertEquals(0, DBUtil.db(app).queryVideoInfo("11").size());
    }

    /** The offline list is rebuilt (its download broadcast sent) on return after Home, not after recent apps. */
    @Test
    public void homeKeyMakesTheNextResumeRebuildTheOfflineList() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The first setup must fill 15 cache entries and send exactly one download broadcast;
        // later counts build on this 1.
        waitFor("offline list filled", () -> app.caches.size() == 15 && downloadsAsked() == 1);
        assertEquals(false, SPUtils.getInstance(app).get("isInit", true));
        leaveAndReturn(main, "recentapps");
        assertEquals(1, downloadsAsked());
        leaveAndReturn(main, "homekey");
        assertEquals(2, downloadsAsked());
    }

    private void leaveAndReturn(ActivityController<MainActivity> main, String reason) {
        main.pause().stop();
        // Only the reason extra differs between the two calls to this helper.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        idleFor(100);
        main.restart().resume();
        idleFor(100);
    }

    private int downloadsAsked() {
        int n = 0;
        // Counts every broadcast recorded since the test began, so the result is cumulative, not
        // per return.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += "com.jalmeren.funny.DOWNLOAD_VIDEO".equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }
}
