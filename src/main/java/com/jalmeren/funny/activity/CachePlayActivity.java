/*
 * Plays the cached videos held in the app-wide downs list one after another, starting from the
 * entry whose id came with the launching intent. Player callbacks, the auto-complete event and the
 * share screen's result all change the current entry and post codes to one main-thread handler.
 * The handler goes READY_PLAY_VIDEO, then PLAY_VIDEO, then SEND_RECORD_PLAY: it sets up the
 * player, writes the entry back into caches and downs, and sends a play record. A worker thread
 * then updates the database and the stored history list. The title bar, the share screen and
 * full-screen system UI flags are handled alongside.
 */
package com.jalmeren.funny.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.StatService;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.jalmeren.funny.BaseApplication;
import com.jalmeren.funny.R;
import com.jalmeren.funny.bean.VideoInfo;
import com.jalmeren.funny.db.DBUtil;
import com.jalmeren.funny.manager.HttpMgr;
import com.jalmeren.funny.manager.ShareMgr;
import com.jalmeren.funny.utils.BitmapUtils;
import com.jalmeren.funny.utils.BusUtils;
import com.jalmeren.funny.utils.DeviceUtil;
import com.jalmeren.funny.utils.GsonUtil;
import com.jalmeren.funny.utils.Logs;
import com.jalmeren.funny.utils.MD5;
import com.jalmeren.funny.utils.SPUtils;
import com.jalmeren.funny.utils.ScreenRotateUtil;
import com.jalmeren.funny.utils.ThreadPool;
import com.jalmeren.funny.utils.Utils;
import com.jalmeren.funny.view.JCVideoPlayerCache;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCUserActionStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks on the title bar's back and share buttons, and receives the player's requests to
 * show or hide the title bar and the mask image above it.
 */
public class CachePlayActivity extends AppCompatActivity implements View.OnClickListener, JCVideoPlayerCache.OnVisibilityListener {

    /**
     * View references bound in onCreate; the handler and the visibility callbacks use them after
     * that.
     */
    public JCVideoPlayerCache player;
    public RelativeLayout iv_back;
    public RelativeLayout iv_share;
    public RelativeLayout title;
    public ImageView iv_mask_up;
    public TextView tv_title;

    private Context context;
    /**
     * The entry being played or set up. It is null when the intent id matched nothing in downs. It
     * is replaced whenever playback moves to another entry, and the handler cases and player
     * callbacks read it at the moment they run.
     */
    private VideoInfo info;

    /**
     * Request code for the share screen, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_BIG = 0x1;
    /**
     * Device id sent with the play, skip and error records. The share record fetches the id again
     * instead of using this field.
     */
    private String uuid;

    /**
     * Message codes for the handler. The three record codes carry the video id in msg.obj, except
     * SEND_RECORD_PLAY, which reads info.
     */
    private final int READY_PLAY_VIDEO = 0x11;
    private final int PLAY_VIDEO = 0x12;
    private final int SHOW_NEXT_VIDEO = 0x16;
    private final int SEND_RECORD_PLAY = 0x41;
    private final int SEND_RECORD_SKIP = 0x42;
    private final int SEND_RECORD_ERROR = 0x43;
    /**
     * Error retries for the current video, reset to 0 in READY_PLAY_VIDEO. With the limit of 3,
     * the first two errors retry, and the third records an error and moves on.
     */
    private int playTryCount = 0;

    /**
     * Newest-first play history loaded from the "history" preference. The worker in PLAY_VIDEO
     * changes and stores it while holding the list's own lock.
     */
    private List<VideoInfo> historyVideoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android only accepts FEATURE_NO_TITLE before
        // content is added.
        requestWindowFeature();
        // Reapplies the immersive flags whenever the system bars change. hideNavigationBar later
        // sets its own listener on the same decor view, which replaces this one.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setHideVirtualKey(getWindow());
            }
        });
        setContentView(R.layout.activity_cacheplay);
        context = this;

        uuid = DeviceUtil.getUniqueId(this);
        // Matched by id against downs in getVideoInfo; a missing extra leaves info null.
        String id = getIntent().getStringExtra("id");

        title = (RelativeLayout) findViewById(R.id.title);
        iv_mask_up = (ImageView) findViewById(R.id.iv_mask_up);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_share = (RelativeLayout) findViewById(R.id.iv_share);
        iv_back = (RelativeLayout) findViewById(R.id.iv_back);
        iv_share.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        player = (JCVideoPlayerCache) findViewById(R.id.videoplayer);
        player.setOnVisibilityListener(this);
        // Loads the history before any PLAY_VIDEO can change it. The READY_PLAY_VIDEO message
        // posted below only runs after onCreate returns.
        getHistoryVideoList();
        setListener();

        // Starts rotation tracking so that isLandscape can pick the player's normal orientation.
        ScreenRotateUtil.getInstance(context).start(this);
        ScreenRotateUtil.getInstance(context).initRotate();
        updateVideoBar(ScreenRotateUtil.getInstance(context).isLandscape());

        // Registers the event handler on JCVideoPlayer's static hook, so ON_AUTO_COMPLETE from
        // playback reaches nextVideo(0).
        JCVideoPlayer.setJcUserAction(new MyUserActionStandard());

        info = getVideoInfo(id);
        // Posted even when info is null. In that case the handler only resets the player's
        // overlays and stops.
        handler.sendEmptyMessage(READY_PLAY_VIDEO);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within Utils.isFastClick's window are dropped, so the share screen is not
        // opened twice.
        if (Utils.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.iv_share:
                player.cancelDismissControlViewTimer();
                Bundle bundle = new Bundle();
                // The last path segment is an MD5 digest of "video", the id and a fixed suffix.
                // onShare builds the same URL, so keep both formulas in step. With no video
                // there is nothing to share.
                if (info == null)
                    return;
                String url = "http://videos.example/share/video/" + info.id + "/" + MD5.md5("video" + info.id + "SIGN_KEY_PLACEHOLDER");
                bundle.putString("title", info.title);
                bundle.putString("url", url);
                bundle.putString("id", info.id);
                Intent intent = new Intent(this, ShareActivity.class);
                intent.putExtras(bundle);
                // A share screen that closes reports back through onActivityResult with
                // REQUEST_CODE_BIG.
                startActivityForResult(intent, REQUEST_CODE_BIG);
                return;

            case R.id.iv_back:
                back();
                return;
        }
    }

    /**
     * Writes a static field of JCVideoPlayer, so it sets the normal orientation for every player,
     * not just this one. It runs at creation and on each configuration change.
     */
    public void updateVideoBar(boolean isLandscape) {
        if (isLandscape) {
            JCVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            JCVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Releases all players before finish. overridePendingTransition comes after finish so that it
     * applies the slide animation to this exit.
     */
    private void back() {
        JCVideoPlayer.backPress();
        JCVideoPlayer.releaseAllVideos();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        back();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        player.myStartPlay();
        // Rotation tracking restarts here and stops in onPause, so it only runs while the activity
        // is in the foreground.
        ScreenRotateUtil.getInstance(this).start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        player.myPausePlay();
        ScreenRotateUtil.getInstance(this).stop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateVideoBar(ScreenRotateUtil.getInstance(this).isLandscape());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onTitleVisibility(int visib, boolean isAnim) {
        float topY = getResources().getDimension(R.dimen.icon_normal_width);
        if (visib == View.VISIBLE) {
            if (isAnim) {
                ObjectAnimator transY = ObjectAnimator.ofFloat(title, "translationY", -topY, 0f);
                transY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        title.setVisibility(View.VISIBLE);
                    }
                });
                transY.setDuration(300);
                transY.start();

                ObjectAnimator trans1Y = ObjectAnimator.ofFloat(iv_mask_up, "translationY", -topY, 0f);
                trans1Y.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        iv_mask_up.setVisibility(View.VISIBLE);
                    }
                });
                trans1Y.setDuration(300);
                trans1Y.start();
            } else {
                title.setVisibility(View.VISIBLE);
                iv_mask_up.setVisibility(View.VISIBLE);
            }
        } else if (visib == View.INVISIBLE) {
            if (isAnim) {
                ObjectAnimator transY = ObjectAnimator.ofFloat(title, "translationY", 0f, -topY);
                transY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        title.setVisibility(View.INVISIBLE);
                    }
                });
                transY.setDuration(300);
                transY.start();

                ObjectAnimator trans1Y = ObjectAnimator.ofFloat(iv_mask_up, "translationY", 0f, -topY);
                trans1Y.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        iv_mask_up.setVisibility(View.INVISIBLE);
                    }
                });
                trans1Y.setDuration(300);
                trans1Y.start();
            } else {
                title.setVisibility(View.INVISIBLE);
                iv_mask_up.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onInitVisibility(int visib) {
        if (visib == View.VISIBLE) {
            title.setVisibility(View.VISIBLE);
        } else if (visib == View.INVISIBLE) {
            title.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Linear scan of downs that returns the first entry with an equal id. A null id equals
     * nothing, so it yields null.
     */
    private VideoInfo getVideoInfo(String id) {
        for (int i = 0; i < BaseApplication.app().downs.size(); i++) {
            if (BaseApplication.app().downs.get(i).id.equals(id)) {
                return BaseApplication.app().downs.get(i);
            }
        }
        return null;
    }

    /**
     * Index of the current info in downs. Falls back to 0 when it is not found or info is null, so
     * "next" from an unknown video is index 1.
     */
    private int getPosition() {
        // Compares by id rather than by reference, so entries that PLAY_VIDEO replaced with the
        // same id are still found.
        for (int i = 0; i < BaseApplication.app().downs.size(); i++) {
            if (info != null && BaseApplication.app().downs.get(i).id.equals(info.id)) {
                return i;
            }
        }
        return 0;
    }

    private void setListener() {
        // The player reports its user actions and states here. Skip, error, next, replay and
        // go-back all change which entry of downs is current.
        player.setOnKeyListener(new JCVideoPlayerCache.OnKeyListener() {
            @Override
            public void onSkipCurrentVideo() {
                // Without a current video, the entry at getPosition's fallback index 0 is taken as
                // the skipped one. Its id is recorded, and nextVideo then moves to index 1.
                if (info == null) {
                    int position = getPosition();
                    info = BaseApplication.app().downs.get(position);
                }

                if (info != null) {
                    Message msg = new Message();
                    msg.what = SEND_RECORD_SKIP;
                    msg.obj = info.id;
                    handler.sendMessage(msg);
                }
                // Type 1 loads and plays the next entry at once instead of only previewing it.
                nextVideo(1);
            }

            @Override
            public void onError() {
                playTryCount++;
                if (playTryCount < 3) {
                    // Retries the same video by clicking the player's start button in code,
                    // without going back through READY_PLAY_VIDEO, so the count keeps growing.
                    player.startButton.performClick();
                } else {
                    if (info == null) {
                        int position = getPosition();
                        info = BaseApplication.app().downs.get(position);
                    }

                    if (info != null) {
                        Message msg = new Message();
                        msg.what = SEND_RECORD_ERROR;
                        msg.obj = info.id;
                        handler.sendMessage(msg);
                    }
                    nextVideo(1);
                }
            }

            @Override
            public void onPreparing() {

            }

            @Override
            public void onPause() {
            }

            @Override
            public void onPlaying() {
                // Sends the statistics event each time playback reports it is playing, including
                // after a pause.
                baiduEvent("0001");
            }

            @Override
            public void onCancel() {
                Logs.e("onCancel============");
            }

            @Override
            public void onReplay() {
                Logs.e("onReplay============");
                // Replays the current entry from the start without PLAY_VIDEO. No new play record
                // or history change is made, and playTryCount is not reset.
                JCVideoPlayer.releaseAllVideos();
                if (info == null)
                    return;
                player.onOver(false);
                player.onNextVideo(false);
                tv_title.setText(info.title);
                player.setUp(info.url, 0, info.title);
                player.myStartPlay();
            }

            @Override
            public void onNextStart() {
                Logs.e("onNextStart============");
                int position = getPosition();
                position++;
                if (BaseApplication.app().downs.size() > position) {
                    info = BaseApplication.app().downs.get(position);
                    handler.sendEmptyMessage(READY_PLAY_VIDEO);
                }
            }

            @Override
            public void onGoBack() {
                int position = 0;
                if (BaseApplication.app().downs.size() > position) {
                    info = BaseApplication.app().downs.get(position);
                    handler.sendEmptyMessage(READY_PLAY_VIDEO);
                }
            }

            @Override
            public void onShare(int which) {
                Logs.e("onShare============" + which);
                if (info == null)
                    return;
                String url = "http://videos.example/share/video/" + info.id + "/" + MD5.md5("video" + info.id + "SIGN_KEY_PLACEHOLDER");
                switch (which) {
                    case 0:
                        shareSuccessRun.run();
                        ShareMgr.shareWebPage(Wechat.NAME, info.title, url, null);
                        break;
                    case 1:
                        ShareMgr.shareWebPage(WechatMoments.NAME, info.title, url, shareSuccessRun);
                        break;
                    case 2:
                        ShareMgr.shareWebPage(QQ.NAME, info.title, url, shareSuccessRun);
                        break;
                    case 3:
                        ShareMgr.shareWebPage(QZone.NAME, info.title, url, shareSuccessRun);
                        break;
                    case 4:
                        ShareMgr.shareWebPage(SinaWeibo.NAME, info.title, url, shareSuccessRun);
                        break;

                }
            }
        });
    }

    /**
     * Sends a share record for whatever info holds at the moment it runs.
     */
    Runnable shareSuccessRun = new Runnable() {
        @Override
        public void run() {
            HttpMgr.getManager(context).sendRecord(HttpMgr.TYPE_RECORD_SHARE, DeviceUtil.getUniqueId(context), info.id, null, null);
        }
    };

    /**
     * Example: with 3 entries and the current one at index 1, 3 > 2 holds and index 2 is next. At
     * index 2, 3 > 3 fails and the player is marked over. Type 0 only shows the next-video
     * preview; any other type switches info and plays.
     */
    private void nextVideo(int type) {
        int position = getPosition();
        if (BaseApplication.app().downs.size() > position + 1) {
            if (type == 0) {
                handler.sendEmptyMessage(SHOW_NEXT_VIDEO);
            } else {
                info = BaseApplication.app().downs.get(position + 1);
                handler.sendEmptyMessage(READY_PLAY_VIDEO);
            }
        } else {
            Logs.e("缓存数据已经播放完。。。");
            player.onOver(true);
        }
    }


    /**
     * Only ON_AUTO_COMPLETE is acted on; all other event types are only logged.
     */
    private class MyUserActionStandard implements JCUserActionStandard {
        @Override
        public void onEvent(int type, String url, int screen, Object... objects) {
            Log.e("Log", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@ type = " + type);
            switch (type) {
                // playback finished: show the next cached video
                case JCUserAction.ON_AUTO_COMPLETE:
                    nextVideo(0);
                    break;
            }
        }
    }

    /**
     * Built during field initialization, so the handler belongs to the thread that creates the
     * activity. The record callbacks and player events therefore funnel through that thread's
     * looper.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case READY_PLAY_VIDEO:
                    // The over and next-video overlays are cleared before the null check, so the
                    // screen is reset even when there is nothing to play.
                    player.onOver(false);
                    player.onNextVideo(false);
                    if (info == null)
                        return false;
                    Logs.e("视频id:" + info.id);
                    Logs.e("标题:" + info.title);
                    Logs.e("播放地址:" + info.url);
                    tv_title.setText(info.title);
                    player.setUp(info.url, 0, info.title);
                    player.myStartPlay();
                    // A fresh video starts with a clean retry count.
                    playTryCount = 0;
                    handler.sendEmptyMessage(PLAY_VIDEO);
                    break;

                case PLAY_VIDEO:
                    if (info == null)
                        return false;
                    // Marks the entry with type 2, then writes the same object back over the first
                    // entry with a matching id in caches and in downs.
                    info.type = 2;
                    for (int i = 0; i < BaseApplication.app().caches.size(); i++) {
                        if (BaseApplication.app().caches.get(i).id.equals(info.id)) {
                            BaseApplication.app().caches.set(i, info);
                            break;
                        }
                    }
                    for (int i = 0; i < BaseApplication.app().downs.size(); i++) {
                        if (BaseApplication.app().downs.get(i).id.equals(info.id)) {
                            BaseApplication.app().downs.set(i, info);
                            break;
                        }
                    }
                    // Tells the registered data listener, if any, to refresh after the lists
                    // change.
                    if (BusUtils.get().getOnDataListener() != null)
                        BusUtils.get().getOnDataListener().onRefresh();
                    player.myStartPlay();
                    handler.sendEmptyMessage(SEND_RECORD_PLAY);
                    // The database update and the history write run off the main thread, on the
                    // video that was current here, one writer at a time on the history list.
                    final VideoInfo played = info;
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            DBUtil.db(context).updateCache(played);
                            synchronized (historyVideoList) {
                                // Removes an older entry with the same id, so each video appears
                                // once and moves to the front.
                                if (historyVideoList != null && historyVideoList.size() > 0) {
                                    for (VideoInfo videoInfo : historyVideoList) {
                                        if (played.id.equals(videoInfo.id)) {
                                            historyVideoList.remove(videoInfo);
                                            break;
                                        }
                                    }
                                }
                                historyVideoList.add(0, played);
                                // History keeps 20 entries. The 21st entry's cached image file is
                                // deleted before the entry is dropped, and only then is it stored.
                                if (historyVideoList.size() > 20) {
                                    if (!TextUtils.isEmpty(historyVideoList.get(20).imgUrl))
                                        BitmapUtils.deleteFile(historyVideoList.get(20).imgUrl);
                                    historyVideoList.remove(20);
                                }
                                // The whole list is stored again under "history", replacing the
                                // previous value.
                                SPUtils.getInstance(context).remove("history");
                                SPUtils.getInstance(context).put("history", historyVideoList);
                            }
                        }
                    });
                    break;

                case SHOW_NEXT_VIDEO:
                    // Shows the next-video overlay and puts the following entry's title on it.
                    // With no following entry, the overlay keeps its old title.
                    player.onNextVideo(true);
                    int position = getPosition();
                    if (BaseApplication.app().downs.size() > position + 1) {
                        VideoInfo nextvideo = BaseApplication.app().downs.get(position + 1);
                        player.iv_title.setText(nextvideo.title);
                    }
                    break;

                case SEND_RECORD_PLAY:
                    if (info == null)
                        return false;
                    // The id is captured now, so the callback stores the right id even if info
                    // changes before the request finishes.
                    final String playId = info.id;
                    HttpMgr.getManager(context).sendRecord(HttpMgr.TYPE_RECORD_PLAY, uuid, playId, null, new Runnable() {
                        @Override
                        public void run() {
                            // The new id goes first, joined with a dash; only the trailing dash
                            // left when nothing was stored is cut off before storing.
                            String tem = playId + "-" + SPUtils.getInstance(context).get("record_play", "");
                            // Example: if "a-b" is stored and the new id is "c", the value becomes
                            // "c-a-b"; if nothing is stored, "c-" is cut back to "c".
                            SPUtils.getInstance(context).put("record_play", tem.endsWith("-") ? tem.substring(0, tem.length() - 1) : tem);
                        }
                    });
                    break;

                case SEND_RECORD_SKIP:
                    // The id was taken from info when the skip was reported, not when this message
                    // runs.
                    final String skipId = (String) msg.obj;
                    HttpMgr.getManager(context).sendRecord(HttpMgr.TYPE_RECORD_SKIP, uuid, skipId, null, new Runnable() {
                        @Override
                        public void run() {
                            String tem = skipId + "-" + SPUtils.getInstance(context).get("record_skip", "");
                            SPUtils.getInstance(context).put("record_skip", tem.endsWith("-") ? tem.substring(0, tem.length() - 1) : tem);
                        }
                    });
                    break;

                case SEND_RECORD_ERROR:
                    // As with skips, the id comes from the error callback; the stored
                    // "record_error" list grows newest first in the same way.
                    final String errorId = (String) msg.obj;
                    HttpMgr.getManager(context).sendRecord(HttpMgr.TYPE_RECORD_ERROR, uuid, errorId, null, new Runnable() {
                        @Override
                        public void run() {
                            String tem = errorId + "-" + SPUtils.getInstance(context).get("record_error", "");
                            SPUtils.getInstance(context).put("record_error", tem.endsWith("-") ? tem.substring(0, tem.length() - 1) : tem);
                        }
                    });
                    break;
            }
            return false;
        }
    });

    /**
     * Each stored map becomes a VideoInfo. Maps with an "id" key use the named fields; any other
     * map uses the short keys c, a, b and d, passed to the constructor in the same order as id,
     * url, title and imgUrl. When parsing yields null, BitmapUtils.deleteDir is called and the
     * list stays empty.
     */
    public void getHistoryVideoList() {
        historyVideoList.clear();
        ArrayList<LinkedTreeMap<String, String>> history = GsonUtil.fromJson(
                (String) SPUtils.getInstance(context).get("history", ""), new TypeToken<ArrayList<LinkedTreeMap<String, String>>>() {
                });
        if (history != null) {
            for (LinkedTreeMap<String, String> map : history) {
                if (map.containsKey("id"))
                    historyVideoList.add(new VideoInfo(map.get("id"), map.get("url"), map.get("title"), map.get("imgUrl")));
                else
                    historyVideoList.add(new VideoInfo(map.get("c"), map.get("a"), map.get("b"), map.get("d")));
            }
        } else {
            BitmapUtils.deleteDir();
        }
    }

    /**
     * 百度统计事件:视频播放
     */
    private void baiduEvent(String eventButtonId) {
        // The event label joins the device brand and IMEI with a slash. Only id "0001" sends an
        // event; any other id does nothing.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", Build.BRAND + "/" + DeviceUtil.getIMEI(this));
        if (eventButtonId.equals("0001")) {
            StatService.onEvent(this, "0001", "video", 1, map);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a share screen that ends with RESULT_SHARE_CLOSED re-runs PLAY_VIDEO. That marks
        // the video as played again and sends a fresh play record.
        if (resultCode == ShareActivity.RESULT_SHARE_CLOSED && requestCode == REQUEST_CODE_BIG) {
            handler.sendEmptyMessage(PLAY_VIDEO);
        }
    }

    /**
     * 隐藏状态栏的方法
     */
    protected void requestWindowFeature() {
        // Below KitKat neither the title feature nor these flags are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View v = this.getWindow().getDecorView();
            int vis = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            v.setSystemUiVisibility(vis);
        }
    }

    /**
     * Adds sticky immersive mode on KitKat and later, and only low-profile mode on older releases.
     */
    public void setHideVirtualKey(Window window) {
        int vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            vis |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            vis |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(vis);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the bars again each time the window regains focus, for example after the share
        // screen closes.
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    private void hideNavigationBar() {
        final View decorView = getWindow().getDecorView();
        final int vis = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(vis);
        // Replaces the listener set in onCreate. When the fullscreen flag is cleared, the same
        // flag set is applied again.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(vis);
                }
            }
        });
    }

}
