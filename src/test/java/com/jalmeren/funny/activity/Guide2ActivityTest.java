/*
 * Tests the animated guide. Its view group holds 24 children, eight per screen, and timed
 * animations reveal the screens in turn. Tapping the last screen's button or skip saves
 * is_first_open as false, starts MainActivity with need_guide set and finishes the guide. The skip
 * test waits past the whole timeline, to show that no queued animation reveals a later screen.
 */
package com.jalmeren.funny.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalmeren.funny.JobTest;
import com.jalmeren.funny.R;
import com.jalmeren.funny.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Guide2ActivityTest extends JobTest {

    @Test
    public void viewsAnimateInOverThreeScreensThenLastButtonOpensMainWithGuide() {
        Guide2Activity guide = Robolectric.buildActivity(Guide2Activity.class).setup().get();
        ViewGroup views = (ViewGroup) guide.findViewById(R.id.rl_guide_view);
        assertScreen(views, -1, View.INVISIBLE);
        // Timeline: screen 0 is visible by 4500 ms, gives way to screen 1 by 7600 ms, and screen 2
        // follows by 12000 ms.
        idleFor(4500);
        assertScreen(views, 0, View.VISIBLE);
        idleFor(3100);
        assertScreen(views, 0, View.GONE);
        assertScreen(views, 1, View.VISIBLE);
        idleFor(4400);
        assertScreen(views, 1, View.GONE);
        assertScreen(views, 2, View.VISIBLE);
        click(guide.findViewById(R.id.guide3_iv7));
        assertOpensMain(guide);
    }

    @Test
    public void skipOpensMainWithGuideAtOnceAndNoQueuedAnimationRunsAfter() {
        Guide2Activity guide = Robolectric.buildActivity(Guide2Activity.class).setup().get();
        click(guide.findViewById(R.id.iv_skip));
        assertOpensMain(guide);
        // 12000 ms covers 4500 + 3100 + 4400, the full run of the first test.
        idleFor(12000);
        ViewGroup views = (ViewGroup) guide.findViewById(R.id.rl_guide_view);
        assertScreen(views, 1, View.INVISIBLE);
        assertScreen(views, 2, View.INVISIBLE);
    }

    /** Views 8*screen .. 8*screen+7 (screen -1: all 24) have the visibility. */
    private static void assertScreen(ViewGroup views, int screen, int visibility) {
        // Screen 1 checks children 8 to 15. Screen -1 starts at 0 and runs to 24, so it checks all
        // 24.
        for (int i = Math.max(0, screen * 8); i < (screen < 0 ? 24 : screen * 8 + 8); i++) {
            assertEquals("view " + i, visibility, views.getChildAt(i).getVisibility());
        }
    }

    private void assertOpensMain(Guide2Activity guide) {
        assertEquals(false, SPUtils.getInstance(app).get("is_first_open", true));
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("need_guide", false));
        assertTrue(guide.isFinishing());
    }
}
