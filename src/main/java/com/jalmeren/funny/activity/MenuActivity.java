/*
 * Shows a two-level category menu: the left list holds the top-level categories from
 * BaseApplication.allVideos and the right list shows the chosen category's sub_cate entries.
 * onResume reselects the saved BaseApplication.menu_index by replaying a group click, first
 * fetching all data through HttpMgr when the shared list is empty. Picking a sub-category
 * broadcasts ACTION_CLICK_CATE2 with its "id", then opens MainActivity and finishes. The back key
 * and back icon open MainActivity without finishing.
 */
package com.jalmeren.funny.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmeren.funny.BaseActivity;
import com.jalmeren.funny.BaseApplication;
import com.jalmeren.funny.R;
import com.jalmeren.funny.adapter.ChildAdapter;
import com.jalmeren.funny.adapter.GroupAdapter;
import com.jalmeren.funny.manager.HttpMgr;
import com.jalmeren.funny.utils.Logs;
import com.jalmeren.funny.utils.Utils;
import com.jalmeren.funny.view.MyListView;

public class MenuActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Broadcast action for a chosen sub-category; the receiver reads the chosen item under the
     * extra "id".
     */
    public final static String ACTION_CLICK_CATE2 = "com.jalmeren.funny.ACTION_CLICK_CATE2";
    private MyListView lv_group;
    private MyListView lv_child;
    private GroupAdapter groupAdapter;
    /**
     * Recreated on every group click; lv_child gets its adapter only there, so the child click
     * listener always finds this set.
     */
    private ChildAdapter childAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_menu;
    }

    @Override
    protected void setupViews() {
        Logs.e("MenuActivity==========setupViews===========");
        lv_group = (MyListView) findViewById(R.id.lv_group);
        // 添加ListView的适配器
        groupAdapter = new GroupAdapter(this);
        lv_group.setAdapter(groupAdapter);

        lv_child = (MyListView) findViewById(R.id.lv_child);

        findViewById(R.id.iv_back).setOnClickListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and opens MainActivity instead of the default finish. This
        // activity itself is not finished.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            back();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void initialized() {
        Logs.e("MenuActivity==========initialized===========");
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row status is refreshed before the data check, so the highlight moves even
                // when no categories are loaded yet.
                groupAdapter.refreshItemStatus(position);
                if (BaseApplication.allVideos == null || BaseApplication.allVideos.size() == 0)
                    return;
                // position indexes allVideos directly, so group row n shows the sub-categories of
                // element n.
                childAdapter = new ChildAdapter(MenuActivity.this, BaseApplication.allVideos.get(position).sub_cate);
                // Saving the index lets onResume restore this selection when the menu is shown
                // again.
                BaseApplication.menu_index = position;
                lv_child.setAdapter(childAdapter);
                childAdapter.notifyDataSetChanged();
            }
        });

        lv_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The item is a map; its "id" value is cast to String and sent as the extra.
                broadcastUpdate(ACTION_CLICK_CATE2, (String) childAdapter.getItem(position).get("id"));
            }
        });

        ImageView iv_bg = (ImageView)findViewById(R.id.iv_bg);
        Glide.with(this).load(R.drawable.menu_bg).centerCrop().into(iv_bg);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Captured before the request, so the callback replays the index saved at resume time,
        // e.g. 2 stays 2 even if menu_index changes meanwhile.
        final int pos = BaseApplication.menu_index;
        if (BaseApplication.allVideos == null || BaseApplication.allVideos.size() == 0)
        {
            // The Runnable is passed to requestAllData; when it runs, the replayed click is posted
            // to the UI thread, since it touches views.
            HttpMgr.getManager(MenuActivity.this).requestAllData(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logs.e("MenuActivity===null!!=======BaseApplication.allVideos.size===========" + BaseApplication.allVideos.size());
                            // performItemClick runs the group listener above, which rebuilds the
                            // child list for pos.
                            lv_group.performItemClick(lv_group.getChildAt(pos), pos, lv_group.getItemIdAtPosition(pos));
                        }
                    });
                }
            });
        }else {
            Logs.e("MenuActivity==========BaseApplication.allVideos.size===========" + BaseApplication.allVideos.size());
            lv_group.performItemClick(lv_group.getChildAt(pos), pos, lv_group.getItemIdAtPosition(pos));
        }

        Logs.e("MenuActivity==========onResume===========");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logs.e("MenuActivity==========onPause===========");
    }

    @Override
    public void onClick(View v) {
        // Taps flagged by Utils.isFastClick are dropped, so a double tap does not start
        // MainActivity twice.
        if (Utils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
                back();
                break;
        }
    }

    private void back(){
        startActivity(MainActivity.class);
        // MainActivity enters with no_move while this screen leaves with push_left_out.
        overridePendingTransition(R.anim.no_move, R.anim.push_left_out);
    }

    /**
     * Called only from the child click listener, with the selected sub-category's id.
     */
    protected void broadcastUpdate(final String action, String id) {
        Logs.e("broadcastUpdate id = " + id);
        final Intent intent = new Intent(action);
        intent.putExtra("id", id);
        sendBroadcast(intent);
        // The broadcast goes out first, then the screen returns to MainActivity and this menu
        // finishes.
        startActivity(MainActivity.class);
        finish();
    }

}
