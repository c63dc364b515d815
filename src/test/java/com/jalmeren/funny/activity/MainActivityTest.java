/*
 * Drives the main screen under Robolectric. The two tabs must move the pager and swap which label
 * is white and bold. The settings panel must open, close from its backdrop, and lead to the
 * feedback and offline screens. Each panel state is checked two ways after 400 ms of idling: by
 * the backdrop's visibility and by the main view's translation. The offline screen is built from
 * the intent that main fires, so its back and home buttons act on the same main instance.
 */
package com.jalmeren.funny.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.jalmeren.funny.JobTest;
import com.jalmeren.funny.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends JobTest {

    @Test
    public void tabsFollowThePageAndSettingsPanelOpensClosesAndLeadsOn() {
        MainActivity main = startMain(false);
        TextView recommend = (TextView) main.findViewById(R.id.tv_recommend);
        // The classify tab maps to pager page 1 and the recommend tab to page 0. The style checks
        // that follow show the chosen tab as current and the other as plain.
        click(main.tv_classify);
        assertEquals(1, main.viewPager.getCurrentItem());
        assertTabs(main.tv_classify, recommend);
        click(recommend);
        assertEquals(0, main.viewPager.getCurrentItem());
        assertTabs(recommend, main.tv_classify);

        openPanel(main, true);
        // While the panel is open, a click on the backdrop (view_ban) must close it. The backdrop
        // then becomes GONE and the main view returns to a translation of 0.
        click(main.view_ban);
        assertPanel(main, false);
        openPanel(main, true);
        click(main.findViewById(R.id.tv_feedback));
        // Feedback is only started, not built, so the panel state after it is not checked here.
        assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // back from the offline list keeps the panel open; home closes it
        click(openCache(main).iv_back);
        assertPanel(main, true);
        click(openCache(main).findViewById(R.id.iv_gotomain));
        assertPanel(main, false);
    }

    private void openPanel(MainActivity main, boolean open) {
        click(main.rl_open_set);
        assertPanel(main, open);
    }

    private void assertPanel(MainActivity main, boolean open) {
        // The 400 ms idle lets the panel reach its end position before it is measured. The
        // translation must match view_setting_h when open and 0 when closed, within 0.5 px.
        idleFor(400);
        assertEquals(open ? View.VISIBLE : View.GONE, main.view_ban.getVisibility());
        assertEquals(open ? main.getResources().getDimension(R.dimen.view_setting_h) : 0f,
                main.findViewById(R.id.view_main).getTranslationY(), 0.5f);
    }

    private CacheActivity openCache(MainActivity main) {
        click(main.findViewById(R.id.tv_offline));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CacheActivity.class.getName(), intent.getComponent().getClassName());
        // Building the offline screen from the captured intent keeps its back and home buttons
        // tied to this main activity's panel.
        return Robolectric.buildActivity(CacheActivity.class, intent).setup().get();
    }

    private void assertTabs(TextView current, TextView other) {
        assertEquals(app.getResources().getColor(R.color.white), current.getCurrentTextColor());
        assertEquals(Typeface.BOLD, current.getTypeface().getStyle());
        assertEquals(app.getResources().getColor(R.color.data), other.getCurrentTextColor());
        assertEquals(Typeface.NORMAL, other.getTypeface().getStyle());
    }
}
