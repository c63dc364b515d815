/*
 * Tests the three-page pager guide. Tapping the start view on the last page or tapping skip saves
 * is_first_open as false, starts MainActivity with need_guide set and finishes the guide.
 */
package com.jalmeren.funny.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.jalmeren.funny.JobTest;
import com.jalmeren.funny.R;
import com.jalmeren.funny.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideActivityTest extends JobTest {

    @Test
    public void threePagesAndStartOnTheLastOpensMainWithGuide() {
        GuideActivity guide = start();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // The idle lets the move to page 2 finish before its start view is looked up in the pager.
        idleFor(1000);
        click(pager.findViewById(R.id.view_start));
        assertOpensMain(guide);
    }

    @Test
    public void skipOpensMainWithGuide() {
        GuideActivity guide = start();
        click(guide.findViewById(R.id.view_skip));
        assertOpensMain(guide);
    }

    private GuideActivity start() {
        return Robolectric.buildActivity(GuideActivity.class, new Intent(app, GuideActivity.class)).setup().get();
    }

    private void assertOpensMain(GuideActivity guide) {
        // The default true is returned if nothing was saved, so reading false proves the guide
        // wrote the key.
        assertEquals(false, SPUtils.getInstance(app).get("is_first_open", true));
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("need_guide", false));
        assertTrue(guide.isFinishing());
    }
}
