/*
 * Runs the main two-page screen: a pager with the recommend and category fragments, header tabs to
 * switch between them, a settings panel that slides down, and preloading of cached videos.
 * initialized builds the fragments and the pager adapter; tab clicks and the adapter's
 * finishUpdate keep the tab styling in step with the current page. setSettingVisibility animates
 * the panel, stops or restarts ScreenRotateUtil and tells the single OnKeyListener. On a resume
 * while the stored isInit flag is true, initCaches reloads the cache list, prunes stray files and
 * requests more entries up to 15. MyService network callbacks act only between onResume and
 * onPause, and a reconnect uploads queued records.
 */
package com.jalmeren.funny.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.jalmeren.funny.BaseActivity;
import com.jalmeren.funny.BaseApplication;
import com.jalmeren.funny.BaseFragment;
import com.jalmeren.funny.R;
import com.jalmeren.funny.bean.VideoInfo;
import com.jalmeren.funny.db.DBUtil;
import com.jalmeren.funny.fragment.CategoryFragment;
import com.jalmeren.funny.fragment.RecommendFragment;
import com.jalmeren.funny.manager.HttpMgr;
import com.jalmeren.funny.service.MyService;
import com.jalmeren.funny.utils.BusUtils;
import com.jalmeren.funny.utils.DeviceUtil;
import com.jalmeren.funny.utils.DownloadUtil;
import com.jalmeren.funny.utils.Logs;
import com.jalmeren.funny.utils.SPUtils;
import com.jalmeren.funny.utils.ScreenRotateUtil;
import com.jalmeren.funny.utils.ThreadPool;
import com.jalmeren.funny.utils.Utils;
import com.jalmeren.funny.view.MyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener, BusUtils.OnResetListener,
        MyService.onNetChangeListener {


    private CategoryFragment       categoryFragment;
    private RecommendFragment      recommendFragment;
    public  MyFragmentAdapter      fragmentAdapter;
    private List<BaseFragment>     mFragmentList = new ArrayList<>();
    public  ViewGroup              view_ban;
    public  RelativeLayout         rl_open_set;
    public  RelativeLayout         header;
    public  TextView               tv_classify;
    public  MyViewPager            viewPager;
    public  View                   iv_recovery;
    private ViewGroup              view_main;
    /**
     * Page index whose tab styling was last applied; starts at 0, which is the pager's first page,
     * so no restyle is needed before the first page change.
     */
    private int                    mCurrentItem;
    private TextView               tv_recommend;
    public  boolean                need_guide;
    /**
     * The single listener told about network changes and settings panel events; it stays null
     * until setOnKeyListener is called, so each use checks for null.
     */
    private OnKeyListener          listener;
    private String                 uuid;
    /**
     * Set true in onResume and false in onPause; the network callbacks check it and do nothing
     * while the screen is not in front.
     */
    public  boolean                activityVisible                   = false;
    /**
     * Handles the reply to the cache list request made in initCaches. It expects "error_code" to
     * hold an Integer and, when that is 0, "res" to hold a list of maps. Each map becomes a
     * VideoInfo of type 0 appended to the app-wide caches list. A missing key becomes the text
     * "null" through String.valueOf. Any other error code leaves the caches unchanged.
     */
    private com.jalmeren.funny.bean.Callback<Map> mCacheCallBack       = new com.jalmeren.funny.bean.Callback<Map>() {
        @Override
        public void run(Map result) {
            Log.e("@@@@", "result = " + result.toString());
            int error_code = (int) result.get("error_code");
            if (error_code == 0) {
                ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) result.get("res");
                for (Map<String, Object> map : data) {
                    VideoInfo info = new VideoInfo(String.valueOf(map.get("id")),
                            String.valueOf(map.get("download_url")), String.valueOf(map.get("title")),
                            String.valueOf(map.get("screenshot_url")));
                    info.type = 0;
                    BaseApplication.app().caches.add(info);
                }
                // With new entries queued, a download broadcast goes to MyService only on wifi; on
                // a mobile network nothing is fetched here.
                if (isWifiConnected(MainActivity.this)) {
                    Intent intent = new Intent();
                    intent.setAction(MyService.ACTION_DOWNLOAD_VIDEO);
                    sendBroadcast(intent);
                }
                // Writes the whole caches list, not just the new entries, on a pool thread so the
                // database work stays off the main thread; the task passes itself to
                // ThreadPool.remove when finished.
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        DBUtil.db(MainActivity.this).insertCache(BaseApplication.app().caches);
                        ThreadPool.remove(this);
                    }
                });
            }
        }
    };

    public String getUuid() {
        return uuid;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // need_guide is true only when extras exist and the flag is absent or true; an intent with
        // no extras gives false. It is set before super.onCreate, so it already holds its value
        // while the base class sets up the screen.
        Bundle bundle = getIntent().getExtras();
        need_guide = bundle != null && bundle.getBoolean("need_guide", true);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void setupViews() {
        // Binds the header, tabs, pager and settings panel views and routes their clicks to
        // onClick; the view fields stay null until this runs.
        header = (RelativeLayout) findViewById(R.id.header);
        tv_recommend = (TextView) findViewById(R.id.tv_recommend);
        tv_classify = (TextView) findViewById(R.id.tv_classify);
        rl_open_set = (RelativeLayout) findViewById(R.id.rl_open_set);
        viewPager = (MyViewPager) findViewById(R.id.pager);
        view_main = (ViewGroup) findViewById(R.id.view_main);
        view_ban = (ViewGroup) findViewById(R.id.view_ban);
        iv_recovery = findViewById(R.id.iv_recovery);
        tv_recommend.setOnClickListener(this);
        tv_classify.setOnClickListener(this);
        rl_open_set.setOnClickListener(this);
        view_ban.setOnClickListener(this);
        findViewById(R.id.tv_offline).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the settings opener and page 1 hides it; the adapter has only these
                // two pages.
                if (position == 0) {
                    rl_open_set.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    rl_open_set.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Registers for reset events; onReset then opens or closes the settings panel from outside
        // this screen.
        BusUtils.get().setOnResetListener(this);
    }

    @Override
    protected void initialized() {
        // The fragments must exist before the adapter is created, because getItem returns these
        // fields directly.
        initFragmentList();
        MyService.setOnNetChangeListener(this);
        // uuid is read here and sent with every server request made from initCaches and
        // connectNet.
        uuid = DeviceUtil.getUniqueId(this);
        viewPager.setScanScroll(false);
        fragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
    }


    @Override
    public void onClick(View v) {
        // Clicks that come too soon after the previous one are dropped by Utils.isFastClick.
        if (!Utils.isFastClick()) {
            switch (v.getId()) {
                case R.id.tv_recommend:
                    viewPager.setCurrentItem(0, true);
                    // setCurrentItem alone would also restyle the tabs later through finishUpdate;
                    // calling onCurrentItem here restyles them at once.
                    onCurrentItem(0);
                    break;
                case R.id.tv_classify:
                    viewPager.setCurrentItem(1, true);
                    onCurrentItem(1);
                    break;
                case R.id.view_ban:
                    setSettingVisibility(View.GONE);
                    break;
                case R.id.tv_offline:
                    // Offline and feedback act only while page 0 is shown; the listener gets 0 for
                    // offline or 1 for feedback before the new screen opens.
                    if (viewPager.getCurrentItem() == 0) {
                        if (listener != null) {
                            listener.onSettingItemClickListener(0);
                        }
                        startActivity(CacheActivity.class);
                    }
                    break;
                case R.id.tv_feedback:
                    if (viewPager.getCurrentItem() == 0) {
                        if (listener != null) {
                            listener.onSettingItemClickListener(1);
                        }
                        startActivity(FeedbackActivity.class);
                    }
                    break;
                case R.id.rl_open_set:
                    setSettingVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Shows or hides the header. GONE hides it at once with no animation. VISIBLE on a header that
     * is not visible slides it in from minus the label height to 0 over 300 ms, making it visible
     * when the slide starts. Any other value, such as INVISIBLE, slides a header that is not GONE
     * up by the label height and only then sets it GONE. That slide is skipped while the settings
     * panel is visible. A call that matches no branch only logs.
     */
    public void onTitleVisibility(int visib) {
        if (visib == View.GONE) {
            header.setVisibility(View.GONE);
        } else if (visib == View.VISIBLE && header.getVisibility() != View.VISIBLE) {
            Logs.e("onTitleVisibility if---");
            ObjectAnimator transY = ObjectAnimator.ofFloat(header, "translationY",
                    -getResources().getDimension(R.dimen.main_label_normal_height), 0f);
            transY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    header.setVisibility(View.VISIBLE);
                }
            });
            transY.setDuration(300);
            transY.start();
        } else if (visib != View.VISIBLE && header.getVisibility() != View.GONE) {
            Logs.e("onTitleVisibility else if---");
            if (view_ban.getVisibility() != View.VISIBLE) {
                ObjectAnimator transY = ObjectAnimator.ofFloat(header, "translationY", 0f,
                        -getResources().getDimension(R.dimen.main_label_normal_height));
                transY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The classify tab ignores taps while the header slides out and accepts
                        // them again when the slide ends.
                        tv_classify.setClickable(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tv_classify.setClickable(true);
                        header.setVisibility(View.GONE);
                    }
                });
                transY.setDuration(300);
                transY.start();
            }
        } else {
            Logs.e("onTitleVisibility else ---");
        }
    }

    @Override
    public void onReset(int type) {
        Logs.e("***************************************************** onReset = "  + type);
        if (view_ban != null) {
            if (type == 0) {
                setSettingVisibility(View.GONE);
            } else {
                setSettingVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens or closes the settings panel; a request for the state the panel already has does
     * nothing. Opening stops ScreenRotateUtil, moves view_main down by view_setting_h over 300 ms
     * and fades view_ban from 0.3 to 1. Closing restarts rotation, moves view_main back to 0 and
     * fades view_ban from 1 to 0.
     */
    public void setSettingVisibility(int visibility) {
        if (view_ban.getVisibility() != View.VISIBLE && visibility == View.VISIBLE) {
            ScreenRotateUtil.getInstance(this).stop();
            ObjectAnimator mainTransY  = ObjectAnimator.ofFloat(view_main, "translationY", 0f,
                    getResources().getDimension(R.dimen.view_setting_h));
            final ObjectAnimator banTransY = ObjectAnimator.ofFloat(view_ban, "alpha", 0.3f, 1f);
            mainTransY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // view_ban becomes visible and starts fading in when the main slide starts, so
                    // the two 300 ms animations run together; the listener gets true.
                    view_ban.setVisibility(View.VISIBLE);
                    banTransY.start();
                    if (listener != null) {
                        listener.onSettingClickListener(true);
                    }
                }
            });
            mainTransY.setDuration(300);
            banTransY.setDuration(300);
            mainTransY.start();
        } else if (view_ban.getVisibility() != View.GONE && visibility == View.GONE) {
            ScreenRotateUtil.getInstance(MainActivity.this).start(MainActivity.this);
            ObjectAnimator transY  = ObjectAnimator.ofFloat(view_main, "translationY",
                    getResources().getDimension(R.dimen.view_setting_h), 0f);
            final ObjectAnimator banTransY = ObjectAnimator.ofFloat(view_ban, "alpha", 1f, 0f);
            transY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // view_ban is set GONE only after the slide ends, so the fade-out stays on
                    // screen until then.
                    view_ban.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    banTransY.start();
                    // The listener gets false as soon as the closing animation starts, not when it
                    // ends.
                    if (listener != null) {
                        listener.onSettingClickListener(false);
                    }
                }
            });
            transY.setDuration(300);
            banTransY.setDuration(300);
            transY.start();
        }
    }


    /**
     * Item 0 makes the recommend tab white and bold and dims the classify tab; any other value
     * does the reverse.
     */
    public void onCurrentItem(int item) {
        if (item == 0) {
            tv_recommend.setTextColor(getResources().getColor(R.color.white));
            tv_recommend.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_classify.setTextColor(getResources().getColor(R.color.data));
            tv_classify.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            tv_recommend.setTextColor(getResources().getColor(R.color.data));
            tv_recommend.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv_classify.setTextColor(getResources().getColor(R.color.white));
            tv_classify.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        Logs.e("MainActivity onResume----");
        StatService.onResume(this);
        // A missing isInit key reads as true. Storing false before initCaches runs means later
        // resumes skip it unless the flag is stored as true again.
        boolean isInit = (boolean) SPUtils.getInstance(MainActivity.this).get("isInit", true);
        if (isInit) {
            SPUtils.getInstance(MainActivity.this).put("isInit",false);
            initCaches();
        }
    }

    /**
     * Rebuilds the cache state and tops the caches list up to 15 entries. When the in-memory list
     * is empty it reloads it from the database and rebuilds downs from the type 1 entries whose
     * file exists in the "cache" directory. Each such entry's url is rewritten to that local path.
     * A non-empty list keeps the existing downs as they are.
     */
    private void initCaches() {
        if (BaseApplication.app().caches.isEmpty()) {
            BaseApplication.app().downs.clear();
            BaseApplication.app().caches = DBUtil.db(this).queryCache();
            for (VideoInfo info : BaseApplication.app().caches) {
                if (info.type == 1) {
                    // The local path is the "cache" directory plus the file name taken from the
                    // entry's url; an entry whose file is gone stays in caches but is left out of
                    // downs.
                    final String path = DownloadUtil.get().isExistDir("cache") + "/" + DownloadUtil.get().getNameFromUrl(info
                            .url);
                    if (DownloadUtil.get().isExist(path)) {
                        info.url = path;
                        BaseApplication.app().downs.add(info);
                    }
                }
            }
        }
        // On a pool thread, deletes each file in the "cache" directory whose path matches no entry
        // in downs.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> files = DownloadUtil.get().listFiles(DownloadUtil.get().isExistDir("cache"));
                for (String url : files) {
                    if (!Utils.isInList(url, BaseApplication.app().downs)) {
                        DownloadUtil.get().delete(new File(url));
                    }
                }
                ThreadPool.remove(this);
            }
        });
        // Asks the server for the shortfall: with 12 cached entries it requests 15 - 12 = 3, and
        // mCacheCallBack appends them. With 15 or more nothing is requested, and a download
        // broadcast goes out only on wifi.
        if (15 - BaseApplication.app().caches.size() > 0) {
            HttpMgr.getManager(this).getCacheVideoList(uuid, 15 - BaseApplication.app().caches.size(), mCacheCallBack);
        } else if (isWifiConnected(this)) {
            Intent intent = new Intent();
            intent.setAction(MyService.ACTION_DOWNLOAD_VIDEO);
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logs.e("MainActivity onPause----");
        // Cleared after super.onPause, so network callbacks are ignored from here until the next
        // onResume.
        activityVisible = false;
        StatService.onPause(this);
    }

    private void initFragmentList() {
        // Both fragments are created once here and reused by the adapter for the life of the
        // activity.
        categoryFragment = new CategoryFragment();
        recommendFragment = new RecommendFragment();
        mFragmentList.add(categoryFragment);
        mFragmentList.add(recommendFragment);
    }


    /**
     * Serves the two pages from the fragment fields: position 0 is the recommend fragment, 1 the
     * category fragment, and any other position falls back to recommend.
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? recommendFragment : position == 1 ? categoryFragment : recommendFragment;
        }


        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Runs after each pager update and restyles the tabs when the current page differs from
         * the last one styled. This keeps the tabs right when the page changes without a tab
         * click.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            int currentItem = viewPager.getCurrentItem();
            if (currentItem != mCurrentItem) {
                onCurrentItem(currentItem);
                mCurrentItem = viewPager.getCurrentItem();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    @Override
    public void mobNetConnect() {
        // Only while the screen is in front: the listener hears of the switch to mobile data, and
        // a tip is posted to the UI thread with runOnUiThread.
        if (activityVisible) {
            if (listener != null) {
                listener.mobNetConnect();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.showTips(MainActivity.this, "已切换为移动网络");
                }
            });
        }
    }

    @Override
    public void wifiNetConnect() {
        // Same as mobNetConnect, but for a switch to wifi.
        if (activityVisible) {
            if (listener != null) {
                listener.wifiNetConnect();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.showTips(MainActivity.this, "已切换为wifi网络");
                }
            });
        }
    }

    @Override
    public void disconnectNet() {
        // Only logs, and only while the screen is in front.
        if (activityVisible) {
            Logs.e("MainActivity  disconnectNet-------------");
            Logs.e("网络未连接");
        }
    }

    /**
     * On reconnect while in front, uploads each non-empty record string queued in SPUtils: play,
     * skip, error, history and category. Each key is removed only in its success callback. The
     * failure callback is null, so a failed upload keeps the record for the next reconnect. A
     * missing key reads as the default and is skipped.
     */
    @Override
    public void connectNet() {
        if (activityVisible) {
            Logs.e("MainActivity  connectNet-------------");
            String record_play = (String) SPUtils.getInstance(MainActivity.this).get("record_play", "");
            if (!record_play.equals("")) {
                HttpMgr.getManager(this).sendRecord(HttpMgr.TYPE_RECORD_PLAY, uuid, record_play, new Runnable() {
                    @Override
                    public void run() {
                        Logs.e("本地播放记录发送成功,移除本地数据");
                        SPUtils.getInstance(MainActivity.this).remove("record_play");
                    }
                }, null);
            }
            String record_skip = (String) SPUtils.getInstance(MainActivity.this).get("record_skip", "");
            if (!record_skip.equals("")) {
                HttpMgr.getManager(this).sendRecord(HttpMgr.TYPE_RECORD_SKIP, uuid, record_skip, new Runnable() {
                    @Override
                    public void run() {
                        Logs.e("本地跳过记录发送成功,移除本地数据");
                        SPUtils.getInstance(MainActivity.this).remove("record_skip");
                    }
                }, null);
            }
            String record_error = (String) SPUtils.getInstance(MainActivity.this).get("record_error", "");
            if (!record_error.equals("")) {
                HttpMgr.getManager(this).sendRecord(HttpMgr.TYPE_RECORD_ERROR, uuid, record_error, new Runnable() {
                    @Override
                    public void run() {
                        Logs.e("本地播放错误记录发送成功,移除本地数据");
                        SPUtils.getInstance(MainActivity.this).remove("record_error");
                    }
                }, null);
            }
            String record_history = (String) SPUtils.getInstance(MainActivity.this).get("record_history", "");
            if (!record_history.equals("")) {
                HttpMgr.getManager(this).sendRecord(HttpMgr.TYPE_RECORD_HISTORY, uuid, record_history, new Runnable() {
                    @Override
                    public void run() {
                        Logs.e("本地播放历史记录发送成功,移除本地数据");
                        SPUtils.getInstance(MainActivity.this).remove("record_history");
                    }
                }, null);
            }
            String record_cate = (String) SPUtils.getInstance(MainActivity.this).get("record_cate", "");
            if (!record_cate.equals("")) {
                HttpMgr.getManager(this).sendRecord(HttpMgr.TYPE_RECORD_CATE, uuid, record_cate, new Runnable() {
                    @Override
                    public void run() {
                        Logs.e("点击二级分类记录发送成功,移除本地数据");
                        SPUtils.getInstance(MainActivity.this).remove("record_cate");
                    }
                }, null);
            }
        }
    }

    /**
     * Opens ClassifyActivity with the given id under the "curSuvCateId" extra and plays the slide
     * animation.
     */
    public void onSkip(String id) {
        Intent intent = new Intent(this, ClassifyActivity.class);
        intent.putExtra("curSuvCateId", id);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }


    /**
     * Reports whether the system's wifi network info says it is connected; mobile data does not
     * count.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager connManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo         wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();
    }


    /**
     * Replaces any earlier listener; only one receives the callbacks.
     */
    public void setOnKeyListener(@NonNull OnKeyListener listener) {
        this.listener = listener;
    }


    /**
     * Callbacks from this screen. onSettingClickListener gets true when the settings panel starts
     * opening and false when it starts closing. onSettingItemClickListener gets 0 for offline and
     * 1 for feedback.
     */
    public interface OnKeyListener {
        void mobNetConnect();

        void wifiNetConnect();

        void onSettingClickListener(boolean click);

        void onSettingItemClickListener(int positon);
    }
}
