/*
 * Shows a two-level category browser. The left list holds the top-level categories in
 * BaseApplication.allVideos, and tapping one fills the right list with that category's sub_cate
 * entries. Data loads when the fragment becomes visible on pager page 1, either from the shared
 * list or by asking HttpMgr to fetch it and then refreshing on the UI thread. Tapping a
 * sub-category reports the tap to the server through a Handler message and hands the id to the
 * activity. If the report fails, the id is prepended to a dash-separated string kept in SPUtils
 * under record_cate.
 */
package com.jalmeren.funny.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.jalmeren.funny.BaseApplication;
import com.jalmeren.funny.BaseFragment;
import com.jalmeren.funny.R;
import com.jalmeren.funny.activity.MainActivity;
import com.jalmeren.funny.adapter.ChildAdapter;
import com.jalmeren.funny.adapter.GroupAdapter;
import com.jalmeren.funny.manager.HttpMgr;
import com.jalmeren.funny.utils.Logs;
import com.jalmeren.funny.utils.SPUtils;
import com.jalmeren.funny.view.MyListView;

/**
 * 分类请求fragment
 */
public class CategoryFragment extends BaseFragment {

    /**
     * Message code that the child-list click posts to handler to report a category tap.
     */
    private static final int SEND_RECORD_CATE = 1;

    private MyListView lv_group;
    private MyListView lv_child;
    private MainActivity mainActivity;
    private boolean isCreated;
    private GroupAdapter groupAdapter;
    private ChildAdapter childAdapter;
    /**
     * Built without a Looper argument, so messages run on the thread that created the fragment;
     * the callback returns false, leaving the message open to further handling.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_RECORD_CATE:
                    Logs.e("发送分类点击视频记录~~" + msg.obj);
                    final String cateId = (String) msg.obj;
                    // The success callback is null, so a successful send does nothing further;
                    // only the failure runnable acts.
                    HttpMgr.getManager(mainActivity).sendRecord(HttpMgr.TYPE_RECORD_CATE, mainActivity.getUuid(), cateId, null, new Runnable() {
                        @Override
                        public void run() {
                            Logs.e("发送分类点击视频记录失败,保存到本地");
                            // The newest id goes first: with stored "12-7" and id "3" the result
                            // is "3-12-7"; with nothing stored it is "3-", which is then trimmed
                            // to "3".
                            String tem = cateId + "-" + SPUtils.getInstance(mainActivity).get("record_cate", "");
                            // drop the trailing separator left when nothing was saved before
                            SPUtils.getInstance(mainActivity).put("record_cate", tem.endsWith("-") ? tem.substring(0, tem.length() - 1) : tem);
                        }
                    });
                    break;
            }
            return false;
        }
    });


    @Override
    protected void init() {
        setContentView(R.layout.fragment_category);
        lv_group = (MyListView) findViewById(R.id.lv_group);
        lv_child = (MyListView) findViewById(R.id.lv_child);
        mainActivity = (MainActivity) getActivity();

        // Set before any loading so that setUserVisibleHint knows the views and mainActivity
        // exist; visibility calls made earlier are ignored.
        isCreated = true;
        groupAdapter = new GroupAdapter(mainActivity);
        lv_group.setAdapter(groupAdapter);
        // Passing a null listener still marks the title bar clickable, so taps on it are consumed
        // instead of reaching views underneath.
        findViewById(R.id.rl_title).setOnClickListener(null);

        initialized();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes drive onResume and onPause by hand, so switching to this pager page
        // triggers getData.
        if (isCreated) {
            if (isVisibleToUser) {
                onResume();
            } else {
                onPause();
            }
        }
    }

    @Override
    public boolean onKeyBackDown() {
        return true;
    }

    protected void initialized() {
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Group positions are used as indexes into allVideos, so the group adapter's order
                // must match that list.
                groupAdapter.refreshItemStatus(position);
                if (BaseApplication.allVideos != null && BaseApplication.allVideos.size() != 0) {
                    childAdapter = new ChildAdapter(parent.getContext(), BaseApplication.allVideos.get(position).sub_cate);
                    // Remembers the chosen top-level category in shared application state.
                    BaseApplication.menu_index = position;
                    lv_child.setAdapter(childAdapter);
                    childAdapter.notifyDataSetChanged();
                }
            }
        });

        lv_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each child item is a map whose "id" entry is the sub-category id sent to the
                // server and to onSkip.
                String item = (String) childAdapter.getItem(position).get("id");
                Logs.e("item id = " + item);
                Message msg = new Message();
                msg.what = SEND_RECORD_CATE;
                msg.obj = item;
                handler.sendMessage(msg);
                mainActivity.onSkip(item);
            }
        });

        // Simulates a tap on the first group so the child list is filled at start; when allVideos
        // is empty, the click handler leaves the child list unchanged.
        lv_group.performItemClick(lv_group.getChildAt(0), 0, lv_group.getItemIdAtPosition(0));
    }

    private void getData() {
        // Reuses cached categories when present; otherwise it fetches them and posts the refresh
        // to the UI thread through runOnUiThread.
        if ((BaseApplication.allVideos != null) && BaseApplication.allVideos.size() != 0) {
            Logs.e("getData normal .BaseApplication.allVideos.size===========" + BaseApplication.allVideos.size());
            groupAdapter.refreshGroupAdapter();
        } else {
            Logs.e("BaseApplication.allVideos == null");
            HttpMgr.getManager(mainActivity).requestAllData(new Runnable() {
                @Override
                public void run() {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            groupAdapter.refreshGroupAdapter();
                            // Re-selects the first group so the child list matches the freshly
                            // loaded data.
                            lv_group.performItemClick(lv_group.getChildAt(0), 0, lv_group.getItemIdAtPosition(0));
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when the activity's pager is on page index 1.
        if (mainActivity.viewPager.getCurrentItem() == 1) {
            getData();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
