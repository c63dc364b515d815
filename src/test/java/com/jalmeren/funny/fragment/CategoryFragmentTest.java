/*
 * Checks the classify tab of the main screen. Three groups load with the first one chosen, and the
 * chosen group's sub-categories fill the second list. A sub-category tap opens ClassifyActivity
 * with the sub-category's id as curSuvCateId and sends a cate record for that id. Row colours show
 * which group is chosen.
 */
package com.jalmeren.funny.fragment;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmeren.funny.JobTest;
import com.jalmeren.funny.R;
import com.jalmeren.funny.activity.ClassifyActivity;
import com.jalmeren.funny.activity.MainActivity;
import com.jalmeren.funny.utils.DeviceUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CategoryFragmentTest extends JobTest {

    @Test
    public void groupsLoadChosenOneListsItsSubCategoriesWhichOpenClassifyWithRecord() throws Exception {
        MainActivity main = startMain(false);
        final String uuid = DeviceUtil.getUniqueId(app);
        click(main.tv_classify);
        final ListView groups = (ListView) main.findViewById(R.id.lv_group);
        ListView children = (ListView) main.findViewById(R.id.lv_child);
        waitFor("groups", () -> groups.getChildCount() == 3);
        assertRows(groups, 0, "搞笑", "萌宠", "生活");
        // Sub-category rows have no chosen colour, so passing -1 skips the colour check.
        assertRows(children, -1, "爆笑段子", "恶搞配音");

        tap(groups, 1);
        assertRows(groups, 1, "搞笑", "萌宠", "生活");
        assertRows(children, -1, "猫咪", "狗狗");
        // Row 1 under group 1 carries id 22. Both the intent extra and the server record must
        // match it.
        tap(children, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("22", next.getStringExtra("curSuvCateId"));
        waitFor("cate record", () -> records(uuid).contains("cate/22"));
    }

    /** A tap on a row, as AbsListView hands it on. */
    private void tap(ListView list, int position) {
        idleFor(600);
        // The id comes from the adapter, so the click carries the same id a real tap would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idleFor(0);
    }

    /** The list shows these rows; the one at chosen (if any) in the chosen colour, the others not. */
    private void assertRows(ListView list, int chosen, String... names) {
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            TextView row = (TextView) list.getChildAt(i);
            assertEquals(names[i], row.getText().toString());
            // A negative chosen index checks texts only. Otherwise the row at chosen must have the
            // chosen colour and every other row the plain one; for example, chosen 1 of three rows
            // expects plain, chosen, plain.
            if (chosen >= 0) {
                assertEquals(app.getResources().getColor(i == chosen ? R.color.screens_group_text_chosen
                        : R.color.screens_group_text), row.getCurrentTextColor());
            }
        }
    }
}
