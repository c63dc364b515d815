/*
 * Checks the category menu screen. The group list drives the sub-category list, and back, by key
 * or by button, starts the main screen without finishing the menu. Tapping a sub-category
 * broadcasts ACTION_CLICK_CATE2 with its id, starts the main screen and finishes the menu.
 * Sub-categories load asynchronously, so the test waits for two rows before reading any text.
 */
package com.jalmeren.funny.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmeren.funny.JobTest;
import com.jalmeren.funny.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuActivityTest extends JobTest {

    @Test
    public void groupsListSubCategoriesWhichBroadcastTheirIdAndBackGoesToMain() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent(app, MenuActivity.class)).setup().get();
        final ListView groups = (ListView) menu.findViewById(R.id.lv_group);
        final ListView children = (ListView) menu.findViewById(R.id.lv_child);
        // The first group is chosen by default, so its two sub-categories appear once loading
        // ends.
        waitFor("sub-categories", () -> children.getChildCount() == 2);
        assertEquals("爆笑段子", text(children, 0));
        // Choosing group 2 gives it the chosen colour, returns group 0 to the plain colour and
        // replaces both sub-category rows.
        tap(groups, 2);
        assertEquals(app.getResources().getColor(R.color.screens_group_text_chosen), ((TextView) groups.getChildAt(2)).getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.screens_group_text), ((TextView) groups.getChildAt(0)).getCurrentTextColor());
        assertEquals("美食", text(children, 0));
        assertEquals("旅行", text(children, 1));

        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertOpensMain(menu);
        click(menu.findViewById(R.id.iv_back));
        assertOpensMain(menu);
        // Unlike a sub-category tap, back leaves the menu running.
        assertFalse(menu.isFinishing());

        tap(children, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is read, because earlier ones stay in the recorded list; row 1
        // under group 2 carries id 32.
        assertEquals(MenuActivity.ACTION_CLICK_CATE2, sent.get(sent.size() - 1).getAction());
        assertEquals("32", sent.get(sent.size() - 1).getStringExtra("id"));
        assertOpensMain(menu);
        assertTrue(menu.isFinishing());
    }

    private static String text(ListView list, int position) {
        return ((TextView) list.getChildAt(position)).getText().toString();
    }

    private void tap(ListView list, int position) {
        // Idling 600 ms before the click gives the rows time to exist for getChildAt. Idling 0 ms
        // after runs whatever the click posted before the asserts read the result.
        idleFor(600);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idleFor(0);
    }

    private static void assertOpensMain(MenuActivity menu) {
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
