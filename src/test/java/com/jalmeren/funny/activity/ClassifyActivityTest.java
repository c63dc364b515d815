/*
 * Tests the category screen opened on category "11". Scrolling the grid to its end loads the next
 * page. Loaded pages are kept in the application's map and in the video table, so reopening shows
 * them without a new request. Tapping a poster plays that video in the embedded player and moves
 * the playing mark to its row. The helpers row and mark select a position first, so its view
 * exists before it is read.
 */
package com.jalmeren.funny.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.jalmeren.funny.BaseApplication;
import com.jalmeren.funny.JobTest;
import com.jalmeren.funny.R;
import com.jalmeren.funny.bean.VideoInfo;
import com.jalmeren.funny.db.DBUtil;
import com.jalmeren.funny.utils.OkHttp3Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ClassifyActivityTest extends JobTest {

    @Test
    public void pagesLoadToTheLastAreKeptForReopeningAndATappedPosterPlaysMarked() throws Exception {
        ClassifyActivity screen = open();
        final GridView grid = (GridView) screen.findViewById(R.id.gv_classify);
        // Pages of 4, 4 and 1 videos give counts 4, 8 and 9. After that the category's mPage is 3
        // and the table holds all 9.
        waitFor("page 1", () -> grid.getCount() == 4);
        scrollToEnd(grid);
        waitFor("page 2", () -> grid.getCount() == 8);
        scrollToEnd(grid);
        waitFor("page 3", () -> grid.getCount() == 9);
        assertEquals(3, BaseApplication.app().map.get("11").mPage);
        assertEquals(9, DBUtil.db(app).queryVideoInfo("11").size());
        // The first poster is video 101.
        play(screen, 0, "101");
        click(screen.findViewById(R.id.tv_classify_back));
        assertTrue(screen.isFinishing());

        screen = open();
        GridView kept = (GridView) screen.findViewById(R.id.gv_classify);
        // The client's dispatcher is read by reflection. A zero sum of running and queued calls
        // means no request is pending.
        final Dispatcher http = ((OkHttpClient) ReflectionHelpers.getField(OkHttp3Utils.getInstance(app), "client")).dispatcher();
        waitFor("no request running", () -> http.runningCallsCount() + http.queuedCallsCount() == 0);
        assertEquals(9, kept.getCount()); // shown from the table, and no page 1 asked again
        // The playing mark on item 0 comes from the play before the screen was closed.
        assertEquals(View.VISIBLE, mark(kept, 0));
        play(screen, 1, "102");
        // Playing 102 moves the mark away from item 0. In the table only row 102 has type 1.
        assertEquals(View.GONE, mark(kept, 0));
        for (VideoInfo row : DBUtil.db(app).queryVideoInfo("11")) {
            assertEquals(row.id, row.id.equals("102") ? 1 : 0, row.type);
        }
    }

    private ClassifyActivity open() {
        Intent intent = new Intent(app, ClassifyActivity.class).putExtra("curSuvCateId", "11");
        return Robolectric.buildActivity(ClassifyActivity.class, intent).setup().get();
    }

    /** Shows the last item and reports the grid idle to its scroll listener, as AbsListView does. */
    private void scrollToEnd(GridView grid) {
        // Selecting the last item brings it into view. The screen's own scroll listener, read by
        // reflection, then gets the idle state that makes it load the next page.
        grid.setSelection(grid.getCount() - 1);
        idleFor(100);
        assertEquals(grid.getCount() - 1, grid.getLastVisiblePosition());
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(grid, "mOnScrollListener");
        listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private View row(GridView grid, int position) {
        grid.setSelection(position);
        idleFor(100);
        // getChildAt takes an index among the visible children, hence the subtraction.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private int mark(GridView grid, int position) {
        return row(grid, position).findViewById(R.id.animation).getVisibility();
    }

    /** Taps the poster; that video plays in the player and its row shows the playing mark. */
    private void play(ClassifyActivity screen, int position, String id) throws Exception {
        GridView grid = (GridView) screen.findViewById(R.id.gv_classify);
        click(row(grid, position).findViewById(R.id.iv_poster));
        final JCVideoPlayer player = (JCVideoPlayer) screen.findViewById(R.id.classify_player);
        idleFor(200);
        assertEquals(JCVideoPlayer.CURRENT_STATE_PLAYING, player.currentState);
        // The player's url and the item id are taken from the adapter at that position, so the
        // tapped row and the playing video match.
        assertEquals(((VideoInfo) grid.getAdapter().getItem(position)).url, player.url);
        assertEquals(id, ((VideoInfo) grid.getAdapter().getItem(position)).id);
        assertEquals(View.VISIBLE, mark(grid, position));
    }
}
