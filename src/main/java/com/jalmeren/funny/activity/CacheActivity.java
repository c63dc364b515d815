/*
 * Full-screen screen listing the videos in the app-wide downs list through CacheAdapter and
 * XListView. It registers itself with BusUtils, and the bus callbacks onRefresh and onInsert post
 * messages to a main-thread Handler that refreshes the adapter. Clearing, after confirmation,
 * empties both in-memory lists at once, then deletes cached database rows and the cache directory
 * on ThreadPool. Tapping a row opens CachePlayActivity and sharing opens ShareActivity. Back and
 * go-home both detach the bus listener, send onReset with 1 or 0, and finish with a slide
 * animation.
 */
package com.jalmeren.funny.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.jalmeren.funny.BaseApplication;
import com.jalmeren.funny.R;
import com.jalmeren.funny.adapter.CacheAdapter;
import com.jalmeren.funny.bean.VideoInfo;
import com.jalmeren.funny.db.DBUtil;
import com.jalmeren.funny.utils.BusUtils;
import com.jalmeren.funny.utils.DownloadUtil;
import com.jalmeren.funny.utils.MD5;
import com.jalmeren.funny.utils.SPUtils;
import com.jalmeren.funny.utils.ThreadPool;
import com.jalmeren.funny.utils.Utils;
import com.jalmeren.funny.view.NormalDialog;
import com.jalmeren.funny.view.XListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;

/**
 * 缓存管理
 */
public class CacheActivity extends AppCompatActivity implements View.OnClickListener, XListView.OnHeightListener, CacheAdapter.OnSelectedListener, BusUtils.OnDataListener {

    public RelativeLayout iv_back;
    public TextView tv_title;
    private RelativeLayout clear;
    private ImageView iv_clear, iv_clear_j;
    private CacheAdapter adapter;
    private XListView lv_cache;
    private LinearLayout tv_no_data;
    private RelativeLayout iv_play_clear;
    private Button iv_gotomain;
    /**
     * Set in onCreate. It is used as the context for the adapter, preferences and the background DB
     * deletion.
     */
    private CacheActivity context;
    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper
     * and adapter updates run there. Message 0 only refreshes the rows; message 1 also refreshes
     * the list and hides the empty-state panel.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 通知数据改变
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // 通知数据改变
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    lv_cache.refresh(null);
                    onClear(false);
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, which is why this
        // runs first.
        requestWindowFeature();
        // Re-hides system bars whenever their visibility changes; hideNavigationBar later replaces
        // this listener, since the decor view keeps only one.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setHideVirtualKey(getWindow());
            }
        });
        setContentView(R.layout.activity_cache);
        context = CacheActivity.this;
        // 返回
        iv_back = (RelativeLayout) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // 设置标题
        tv_title.setText(R.string.title_cache);
        iv_back.setOnClickListener(this);

        // Looked up before onClear(false) below, which would throw on a null field.
        iv_play_clear = (RelativeLayout) findViewById(R.id.iv_play_clear);
        iv_gotomain = (Button) findViewById(R.id.iv_gotomain);
        iv_gotomain.setOnClickListener(this);
        onClear(false);
        // 清空
        clear = (RelativeLayout) findViewById(R.id.clear);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_clear_j = (ImageView) findViewById(R.id.iv_clear_j);
        tv_no_data = (LinearLayout) findViewById(R.id.tv_no_data);
        iv_clear.setOnClickListener(this);

        lv_cache = (XListView) findViewById(R.id.lv_cache);
        // The adapter is given the shared downs list itself, so clearing that list and notifying
        // the adapter empties the screen.
        adapter = new CacheAdapter(context, BaseApplication.app().downs);
        lv_cache.setAdapter(adapter);
        adapter.setOnSelectedListener(this);
        lv_cache.setOnHeightListener(this);

        // With nothing cached, the cleared panel is shown and onHeight(0, 0) shrinks the clear
        // area to zero height and hides the corner image.
        if (BaseApplication.app().downs.isEmpty()) {
            onClear(true);
            onHeight(0, 0);
        }
        // 数据监听
        BusUtils.get().setOnDataListener(this);
    }

    public void onClear(boolean clear) {
        if (clear) {
            iv_play_clear.setVisibility(View.VISIBLE);
        } else {
            iv_play_clear.setVisibility(View.GONE);
        }
    }

    /**
     * Callback from XListView with a width and height in pixels. Example: with h = 0, tv_no_data
     * and iv_clear_j are hidden and the clear container gets height 0. With h at least the
     * margin_bottom dimension, the corner image is shown.
     */
    @Override
    public void onHeight(int width, int h) {
        if (h == 0) {//无数据
            tv_no_data.setVisibility(View.GONE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
        }
        // 高度足够时显示左下角的j
        if (h >= getResources().getDimension(R.dimen.margin_bottom)) {
            iv_clear_j.setVisibility(View.VISIBLE);
        } else {
            iv_clear_j.setVisibility(View.GONE);
        }

        // The clear button takes the width reported by the list, and its container takes the
        // reported height.
        ViewGroup.LayoutParams params = iv_clear.getLayoutParams();
        params.width = width;
        iv_clear.setLayoutParams(params);

        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) clear.getLayoutParams();
        layout.height = h;
        clear.setLayoutParams(layout);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps in quick succession are dropped, so one press cannot open two dialogs or
        // finish twice.
        if (Utils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_clear: // 清空
                showClearDialog();
                break;
            case R.id.iv_gotomain: // 返回首页
                gotoMain();
                break;
            case R.id.iv_back: // 返回
                back();
                break;
        }
    }

    /**
     * 提示对话框
     */
    private void showClearDialog() {
        // Shown before the listener is attached; the outside-touch cancel is also disabled, so
        // only the two buttons close it.
        final NormalDialog dialog = new NormalDialog(this);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener("清空缓存列表数据", "清空", "取消", new NormalDialog.OnKeyListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // The in-memory lists are emptied on the main thread first, so the screen updates
                // at once while the slower deletion runs in the background.
                BaseApplication.app().caches.clear();
                BaseApplication.app().downs.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                onClear(true);
                // Stores the "isInit" preference as true when the list is cleared.
                SPUtils.getInstance(context).put("isInit", true);
                // 删除缓存
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        DBUtil.db(context).deleteCacheAll();
                        // 删除下载文件
                        File file = new File(DownloadUtil.get().isExistDir("cache"));
                        DownloadUtil.get().delete(file);
                        // The task removes itself from the pool once both deletions have finished.
                        ThreadPool.remove(this);
                    }
                });
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 播放视频
     */
    @Override
    public void onSelected(VideoInfo data) {
        // Only the video id is passed on; the play screen gets the rest from that id.
        Intent intent = new Intent(this, CachePlayActivity.class);
        intent.putExtra("id", data.id);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * 分享视频
     */
    @Override
    public void onShare(VideoInfo data) {
        Bundle bundle = new Bundle();
        // The link is the video id followed by the MD5 of "video", the id and a fixed suffix, so
        // each video has its own link.
        String shareUrl = "http://funny.example/share/video/" + data.id + "/" + MD5.md5("video" + data.id + "SHARE_SALT_PLACEHOLDER");
        bundle.putString("title", data.title);// 分享标题
        bundle.putString("url", shareUrl);// 分享链接地址
        bundle.putString("id", data.id);// 视频id

        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 刷新数据
    @Override
    public void onRefresh() {
        // Bus events are forwarded as messages so adapter work always runs on the Handler's main
        // thread.
        handler.sendEmptyMessage(0);
    }

    // 插入数据
    @Override
    public void onInsert() {
        handler.sendEmptyMessage(1);
    }

    /**
     * 返回首页
     */
    private void gotoMain() {
        // Stops any playing video and releases all players before leaving, so nothing keeps
        // playing after this screen is gone.
        JCVideoPlayer.backPress();
        JCVideoPlayer.releaseAllVideos();
        // Detached first so bus events no longer reach this finishing activity.
        BusUtils.get().setOnDataListener(null);
        if (BusUtils.get().getOnResetListener() != null) {
            // The reset listener gets 0 for go-home and 1 for a plain back, letting it tell the
            // two exits apart.
            BusUtils.get().getOnResetListener().onReset(0);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * 上一个界面
     */
    private void back() {
        BusUtils.get().setOnDataListener(null);
        if (BusUtils.get().getOnResetListener() != null) {
            BusUtils.get().getOnResetListener().onReset(1);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        // Runs the same detach-and-reset steps as the back button before the default back
        // handling.
        back();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计页面
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计页面
        StatService.onPause(this);
    }

    /**
     * On API levels below KitKat nothing is requested and the title bar stays.
     */
    protected void requestWindowFeature() {
        // 全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //隐藏标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            //隐藏导航栏
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 设置全屏，隐藏虚拟按键
     */
    public void setHideVirtualKey(Window window) {
        // Sticky immersive mode exists from KitKat on; older versions fall back to low-profile
        // mode, which only dims the bars.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * 全屏，隐藏虚拟按键
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system clears the hide flags when the user touches the screen, so they are applied
        // again whenever focus returns.
        if (hasFocus) {
            // 隐藏导航系统
            hideNavigationBar();
        }
    }

    /**
     * 隐藏导航系统
     */
    private void hideNavigationBar() {
        final View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int uiVisibility) {
                // 全屏标志被清除时重新隐藏
                if ((uiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }
}
