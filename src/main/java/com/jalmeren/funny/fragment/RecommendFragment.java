/*
 * Runs a recommended-video feed: it fetches a playlist through HttpMgr, plays its head in
 * MyJCVideoPlayerStandard, and advances through it until the list is empty, then fetches again.
 * Nearly every step passes through one Handler whose message codes chain together.
 * READY_PLAY_VIDEO prepares and pauses the next video, SHOW_NEXT_VIDEO_INFO runs a one-second
 * countdown overlay, PLAY_VIDEO starts the video and moves it into the history list, and the
 * SEND_RECORD_* codes report play, skip, error and history events. Player callbacks and
 * MainActivity key and network callbacks feed that handler through nextVideo and playHistory.
 * History and a per-day set of advanced-past ids are loaded in onResume and saved in onPause
 * through SPUtils, while the guide overlay and title chrome follow ScreenRotateUtil's orientation.
 */
package com.jalmeren.funny.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.jalmeren.funny.BaseFragment;
import com.jalmeren.funny.R;
import com.jalmeren.funny.activity.MainActivity;
import com.jalmeren.funny.activity.ShareActivity;
import com.jalmeren.funny.adapter.BottomHistoryAdapter;
import com.jalmeren.funny.bean.Callback;
import com.jalmeren.funny.bean.VideoInfo;
import com.jalmeren.funny.manager.HttpMgr;
import com.jalmeren.funny.utils.DensityUtil;
import com.jalmeren.funny.utils.DeviceUtil;
import com.jalmeren.funny.utils.GsonUtil;
import com.jalmeren.funny.utils.Logs;
import com.jalmeren.funny.utils.MD5;
import com.jalmeren.funny.utils.SPUtils;
import com.jalmeren.funny.utils.ScreenRotateUtil;
import com.jalmeren.funny.utils.Utils;
import com.jalmeren.funny.view.HistoryDialog;
import com.jalmeren.funny.view.MyJCVideoPlayerStandard;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCUserActionStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Acts only while it is the pager's first page: onResume returns early on any other page, and
 * setUserVisibleHint routes page switches into onResume and onPause.
 */
public class RecommendFragment extends BaseFragment implements JCVideoPlayer.OnVisibilityListener {
    private LinearLayout mLinearLayout;
    /**
     * Message codes for the handler below; they only need to be distinct from one another within
     * it.
     */
    private final int READY_PLAY_VIDEO = 18;
    private final int PLAY_VIDEO = 19;

    private final int GET_ACCURATE_VIDEO_LIST = 20;
    private final int SHOW_NEXT_VIDEO_INFO = 22;

    private final int SEND_RECORD_PLAY = 65;
    private final int SEND_RECORD_SKIP = 66;
    private final int SEND_RECORD_ERROR = 67;
    private final int SEND_RECORD_SHARE = 70;

    private final int SEND_RECORD_HISTORY = 71;

    private final int SHOW_GUIDE_VIEW = 80;
    /**
     * Delivered one second after nextVideo finds the queue empty; it sets hasReqList again, so at
     * most one playlist request starts per such window.
     */
    private final static int CODE_REQUEST_LIST = 3;
    public MyJCVideoPlayerStandard myJCVideoPlayerStandard;
    /**
     * Queue of upcoming videos: index 0 is the video being prepared, counted down to or played,
     * nextVideo removes it, and playHistory pushes a chosen video in front of it.
     */
    private List<VideoInfo> videoList = new ArrayList<>();
    /**
     * Most recent first, capped at 20 and kept free of repeated ids; index 0 is the video that
     * most recently started playing.
     */
    private List<VideoInfo> historyVideoList = new ArrayList<>();


    private TextView tv_next_time;
    private TextView tv_next_title;

    /**
     * Consecutive error count for the current video; READY_PLAY_VIDEO resets it to 0 and onError
     * compares it against 3.
     */
    private int playTryCount = 0;
    /**
     * True between READY_PLAY_VIDEO and PLAY_VIDEO. While it is set, onPlaying pauses the player
     * at once, so the next video buffers behind the countdown without being reported as played.
     */
    private boolean needBuff;
    /**
     * Set in init so that setUserVisibleHint cannot drive onResume or onPause before the views are
     * bound.
     */
    private boolean isCreated;
    private String uuid;
    /**
     * Passed to setUpNew; it stays 0 until a recommended list is requested, which sets it to 34.
     */
    private int videoType;
    /**
     * Countdown counter for SHOW_NEXT_VIDEO_INFO; READY_PLAY_VIDEO sets it back to 4 before each
     * countdown.
     */
    private int showNextVideoInfoTime = 4;
    private MainActivity mainActivity;
    /**
     * Cleared by onRecoveryScreen so that the next configuration change lays out portrait whatever
     * the sensor reports, after which it is set back to true.
     */
    private boolean isChangeScreenBySensor = true;

    /**
     * Last orientation passed to updateVideoBar; onTitleVisibility forces the title GONE while it
     * is true.
     */
    private boolean mLandscape = false;

    private static final int REQUEST_CODE_BIG = 1;

    /**
     * When true, READY_PLAY_VIDEO skips the countdown and goes straight to PLAY_VIDEO. It is set
     * on creation and on each skip, and cleared the first time it is used.
     */
    private boolean firstPlay = true;
    /**
     * Tracks whether the countdown overlay is up, so that updateVideoBar shows the recovery button
     * only during the countdown.
     */
    private boolean showAnnouncerViewFlag = true;

    private BottomHistoryAdapter bottomHistoryAdapter;

    /**
     * Ids of the videos nextVideo has advanced past today, saved under the current date;
     * onPreparing turns on the share tip while the set holds exactly six ids.
     */
    Set<String> shareCountSet = new HashSet<String>();
    /**
     * Parallel lists of five drawable ids each. onPreparing draws one random index for both, so
     * the top and bottom tip images always come from the same pair.
     */
    private ArrayList<Integer> shareBottomViewIdList = new ArrayList<>();
    private ArrayList<Integer> shareTopViewIdList = new ArrayList<>();
    private RelativeLayout rl_announcer;
    private ImageView iv_logo;
    private HistoryDialog rightHistoryDialog;

    /**
     * On error_code 0, replaces videoList with the playlist entries in server order and queues
     * READY_PLAY_VIDEO to play the first. Any other result shows a network tip and the title bar
     * on the UI thread, and leaves videoList untouched.
     */
    private Callback<Map> accurateVideoListSuccessCallBack = new Callback<Map>() {
        @Override
        public void run(Map result) {
            if (result != null && ((Integer) result.get("error_code")).intValue() == 0) {
                Logs.e("getAccurateVideoList success");
                videoList.clear();
                videoList = new ArrayList<>();
                // Each entry maps id, url, title and screenshot_url onto a VideoInfo. An empty
                // playlist leaves videoList empty, so READY_PLAY_VIDEO calls nextVideo, which asks
                // again subject to the hasReqList throttle.
                ArrayList<Map<String, String>> playlist = (ArrayList<Map<String, String>>) result.get("playlist");
                for (Map<String, String> map : playlist) {
                    VideoInfo info = new VideoInfo(map.get("id"), map.get("url"), map.get("title"), map.get("screenshot_url"));
                    videoList.add(info);
                    Logs.e("获取视频列表成功 ret=" + info.toString());
                }
                handler.sendEmptyMessage(READY_PLAY_VIDEO);
            } else {
                Logs.e("getAccurateVideoList.php fail.");
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showTips(mainActivity, "请检查网络.");
                        mainActivity.onTitleVisibility(View.VISIBLE);
                    }
                });
            }
        }
    };

    /**
     * Created with the Callback-only constructor, so it is bound to the looper of the thread that
     * creates the fragment; every case returns false after handling.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            Logs.e("handler handleMessage msg what = " + msg.what);
            switch (msg.what) {
                case CODE_REQUEST_LIST:
                    // Sets the playlist throttle again one second after nextVideo found the queue
                    // empty.
                    hasReqList = true;
                    break;
                case READY_PLAY_VIDEO:
                    // Prepares videoList[0] and starts it with needBuff set, so onPlaying pauses
                    // it straight away; the audible start comes later from PLAY_VIDEO.
                    hideHistoryView();
                    if (videoList.size() > 0) {
                        VideoInfo info = videoList.get(0);
                        myJCVideoPlayerStandard.setUpNew(info.url, 0, videoType, info.title);
                        myJCVideoPlayerStandard.myStartPlay();
                        needBuff = true;
                        Logs.e("播放id:" + info.id);
                        Logs.e("播放地址:" + info.url);
                        Logs.e("标题:" + info.title);
                        // Each new video gets three fresh tries in onError.
                        playTryCount = 0;
                        Logs.e("firstPlay = " + firstPlay);
                        // The first video after creation or after a skip starts with no countdown.
                        if (firstPlay) {
                            firstPlay = false;
                            handler.sendEmptyMessage(PLAY_VIDEO);
                            break;
                        }
                        // Restarts the countdown from the top and animates the overlay in before
                        // the first tick is handled.
                        showNextVideoInfoTime = 4;
                        showAnnouncerView();
                        handler.sendEmptyMessage(SHOW_NEXT_VIDEO_INFO);
                        break;
                    }
                    // An empty queue here means nextVideo emptied it; calling nextVideo again
                    // falls through to the list request.
                    Logs.e("handler get msg READY_PLAY_VIDEO videoList.size = 0,get next video !!!!!!!!!!!!!!!!!!!!!!!!");
                    nextVideo();
                    break;
                case PLAY_VIDEO:
                    // Clears the countdown text and drops needBuff, so the following onPlaying
                    // counts as a real start (play record, statistics, guide). It then resumes the
                    // prepared video and hides the overlay.
                    Logs.e("PLAY_VIDEO==============" + historyVideoList.size());
                    tv_next_time.setText("");
                    tv_next_title.setText("");
                    needBuff = false;
                    myJCVideoPlayerStandard.myStartPlay();
                    hideAnnouncerView();
                    // Moves the video that just started to the front of the history, removing an
                    // older entry with the same id first. The list is capped at 20: with 20
                    // entries, adding one makes 21 and index 20, the oldest, is dropped. It runs
                    // on the main thread, where the history is also shown, saved and reloaded.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoList.size() != 0) {
                                VideoInfo historyInfo = videoList.get(0);
                                if (historyVideoList != null && historyVideoList.size() > 0) {
                                    Iterator<VideoInfo> iterator = historyVideoList.iterator();
                                    while (iterator.hasNext()) {
                                        VideoInfo info = iterator.next();
                                        if (info.id.equals(historyInfo.id)) {
                                            Logs.e("historyVideoList contains " + info);
                                            historyVideoList.remove(info);
                                            break;
                                        }
                                    }
                                }
                                historyVideoList.add(0, historyInfo);
                                if (historyVideoList.size() > 20) {
                                    historyVideoList.remove(20);
                                }
                            }
                        }
                    });
                    break;
                case GET_ACCURATE_VIDEO_LIST:
                    Logs.e("获取推荐列表~~");
                    // The type is set before the request so that videos from the returned list are
                    // set up with it.
                    videoType = 34;
                    HttpMgr.getManager(mainActivity).getAccurateVideoList(uuid, accurateVideoListSuccessCallBack);
                    break;
                case SHOW_NEXT_VIDEO_INFO:
                    // The post-decrement shows 3, 2, 1, 0 on successive ticks starting from 4, one
                    // second apart. On the fifth tick the value is 0, so the video starts about
                    // four seconds after the first tick. The removeMessages call drops any tick
                    // still queued, so none outlives the countdown.
                    if (showNextVideoInfoTime-- <= 0) {
                        Logs.e("SHOW_NEXT_VIDEO_INFO=====showNextVideoInfoTime-- == 0");
                        handler.removeMessages(SHOW_NEXT_VIDEO_INFO);
                        handler.sendEmptyMessage(PLAY_VIDEO);
                        break;
                    }
                    if (videoList.size() != 0) {
                        tv_next_title.setText(videoList.get(0).title);
                        String htmlFont = "<font size='42px'><font color='#ff0300'>" + showNextVideoInfoTime
                                + "</font>&nbsp;&nbsp;秒后&emsp;即将播放:";
                        tv_next_time.setText(Html.fromHtml(htmlFont));
                        handler.sendEmptyMessageDelayed(SHOW_NEXT_VIDEO_INFO, 1000);
                        break;
                    }
                    Logs.e("SHOW_NEXT_VIDEO_INFO=====videoList.size() == 0 !!!!!!!!!!!!!!!!!!!!!!!!!!");
                    nextVideo();
                    break;
                case SEND_RECORD_PLAY:
                    // Reports the id at the head of videoList; the Runnable handed to sendRecord
                    // prepends that id to the record_play string kept in SPUtils.
                    if (videoList.size() != 0) {
                        Logs.e("发送播放记录~~" + videoList.get(0).id);
                        final String playId = videoList.get(0).id;
                        HttpMgr.getManager(mainActivity).sendRecord(HttpMgr.TYPE_RECORD_PLAY, uuid, playId, null, new Runnable() {
                            @Override
                            public void run() {
                                Logs.e("播放记录发送失败,保存到本地");
                                // Prepends the id with a "-" separator and drops only the trailing
                                // "-" left when nothing was stored: id 42 is saved as "42", and
                                // "42" before "4-9" gives "42-4-9".
                                String tem = playId + "-" + SPUtils.getInstance(mainActivity).get("record_play", "");
                                SPUtils.getInstance(mainActivity).put("record_play", tem.endsWith("-") ? tem.substring(0, tem.length() - 1) : tem);
                            }
                        });
                        break;
                    }
                    Logs.e("SEND_RECORD_PLAY error videoList size == 0 !!!!!!!!!!!!!!");
                    break;
                case SEND_RECORD_SKIP:
                    // Skip and error reports carry their id in msg.obj, captured when the event
                    // happened. The sender calls nextVideo right after sending, so by the time
                    // this runs videoList[0] is already the next video.
                    if (msg.obj != null) {
                        Logs.e("发送跳过视频记录~~" + msg.obj);
                        final String skipId = (String) msg.obj;
                        HttpMgr.getManager(mainActivity).sendRecord(HttpMgr.TYPE_RECORD_SKIP, uuid, skipId, null, new Runnable() {
                            @Override
                            public void run() {
                                Logs.e("跳过记录发送失败,保存到本地");
                                // Same dash-joined, newest-first format as record_play, kept under
                                // record_skip.
                                String tem = skipId + "-" + SPUtils.getInstance(mainActivity).get("record_skip", "");
                                SPUtils.getInstance(mainActivity).put("record_skip", tem.endsWith("-") ? tem.substring(0, tem.length() - 1) : tem);
                            }
                        });
                        break;
                    }
                    Logs.e("SEND_RECORD_SKIP error msg.obj == null !!!!!!!!!!!!!!");
                    break;
                case SEND_RECORD_ERROR:
                    if (msg.obj != null) {
                        Logs.e("播放错误记录~~" + msg.obj);
                        final String errorId = (String) msg.obj;
                        HttpMgr.getManager(mainActivity).sendRecord(HttpMgr.TYPE_RECORD_ERROR, uuid, errorId, null, new Runnable() {
                            @Override
                            public void run() {
                                Logs.e("播放错误记录发送失败,保存到本地");
                                // Same dash-joined format, kept under record_error.
                                String tem = errorId + "-" + SPUtils.getInstance(mainActivity).get("record_error", "");
                                SPUtils.getInstance(mainActivity).put("record_error", tem.endsWith("-") ? tem.substring(0, tem.length() - 1) : tem);
                            }
                        });
                        break;
                    }
                    Logs.e("SEND_RECORD_ERROR error msg.obj == null !!!!!!!!!!!!!!");
                    break;
                case SEND_RECORD_SHARE:
                    // Unlike the other reports, this one passes null instead of a Runnable to
                    // sendRecord.
                    if (videoList.size() != 0) {
                        Logs.e("发送分享该视频记录~~video.id=" + videoList.get(0).id);
                        HttpMgr.getManager(mainActivity).sendRecord(HttpMgr.TYPE_RECORD_SHARE, uuid, videoList.get(0).id, null, null);
                        break;
                    }
                    Logs.e("SEND_RECORD_SHARE error videoList size == 0 !!!!!!!!!!!!!!");
                    break;
                case SEND_RECORD_HISTORY:
                    // Sent 500 ms after playHistory, when videoList[0] is the video just picked
                    // from history. The Runnable handed to sendRecord keeps the id under
                    // record_history in the same format.
                    if (videoList.size() != 0) {
                        Logs.e("发送播放历史记录~~" + videoList.get(0).id);
                        final String historyId = videoList.get(0).id;
                        HttpMgr.getManager(mainActivity).sendRecord(HttpMgr.TYPE_RECORD_HISTORY, uuid, historyId, null, new Runnable() {
                            @Override
                            public void run() {
                                Logs.e("播放历史记录发送失败,保存到本地");
                                String tem = historyId + "-" + SPUtils.getInstance(mainActivity).get("record_history", "");
                                SPUtils.getInstance(mainActivity).put("record_history", tem.endsWith("-") ? tem.substring(0, tem.length() - 1) : tem);
                            }
                        });
                        break;
                    }
                    Logs.e("SEND_RECORD_HISTORY error videoList size == 0 !!!!!!!!!!!!!!");
                    break;
                case SHOW_GUIDE_VIEW:
                    // Stops sensor rotation and hides the settings entry while the guide is up;
                    // skipGuide restarts rotation.
                    ScreenRotateUtil.getInstance(mainActivity).stop();
                    mainActivity.setSettingVisibility(View.GONE);
                    addGuide(0);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void init() {
        setContentView(R.layout.fragment_recommend);
        mainActivity = (MainActivity) getActivity();
        myJCVideoPlayerStandard = (MyJCVideoPlayerStandard) findViewById(R.id.videoplayer);
        myJCVideoPlayerStandard.setOnVisibilityListener(this);
        tv_next_time = (TextView) findViewById(R.id.tv_next_time);
        tv_next_title = (TextView) findViewById(R.id.tv_next_title);
        rl_announcer = (RelativeLayout) findViewById(R.id.rl_announcer);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        mLinearLayout = (LinearLayout) findViewById(R.id.box);

        isCreated = true;
        firstPlay = true;

        shareTopViewIdList.add(R.drawable.tishikuangshang);
        shareTopViewIdList.add(R.drawable.tishikuangshang2);
        shareTopViewIdList.add(R.drawable.tishikuangshang3);
        shareTopViewIdList.add(R.drawable.tishikuangshang4);
        shareTopViewIdList.add(R.drawable.tishikuangshang5);

        shareBottomViewIdList.add(R.drawable.tishikuangxia);
        shareBottomViewIdList.add(R.drawable.tishikuangxia2);
        shareBottomViewIdList.add(R.drawable.tishikuangxia3);
        shareBottomViewIdList.add(R.drawable.tishikuangxia4);
        shareBottomViewIdList.add(R.drawable.tishikuangxia5);

        initialized();
        mainActivity.setOnKeyListener(new MainActivity.OnKeyListener() {
            @Override
            public void onSettingClickListener(boolean isGuide) {
                myJCVideoPlayerStandard.hideBottomContainerView = isGuide;
                if (isGuide) {
                    myJCVideoPlayerStandard.cancelDismissControlViewTimer();
                    myJCVideoPlayerStandard.setAllControlsVisible(View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                } else {
                    myJCVideoPlayerStandard.changeUiToPlayingShow();
                    myJCVideoPlayerStandard.startDismissControlViewTimer();
                    myJCVideoPlayerStandard.tv_bottom_history_normal.setVisibility(View.VISIBLE);
                    myJCVideoPlayerStandard.iv_bottom_history_open.setVisibility(View.GONE);
                    myJCVideoPlayerStandard.ll_history_view_bottom.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onSettingItemClickListener(int currentItemIndex) {
                // Picking a settings item leaves the bottom container hidden.
                myJCVideoPlayerStandard.hideBottomContainerView = true;

            }

            @Override
            public void mobNetConnect() {
                // Mobile-data connection: shows the player's Wi-Fi dialog with argument 0, if the
                // player exists.
                if (myJCVideoPlayerStandard != null) {
                    myJCVideoPlayerStandard.showWifiDialog(0);
                }
            }

            @Override
            public void wifiNetConnect() {
                // With nothing queued, it starts the fetch path through nextVideo; otherwise it
                // notifies the player only when page 0 is showing.
                if (videoList == null || videoList.size() == 0) {
                    Logs.e("videoList " + videoList);
                    nextVideo();
                } else {
                    if (mainActivity.viewPager.getCurrentItem() == 0) {
                        if (myJCVideoPlayerStandard != null) {
                            myJCVideoPlayerStandard.onWIFIConnected();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows guide page 0, 1 or 2 in mLinearLayout, replacing the previous page. Tapping a page
     * moves from 0 to 1 to 2, and tapping page 2, or any page with another number, closes the
     * guide. The control auto-hide timer stays disabled meanwhile so the player controls remain
     * shown.
     */
    public void addGuide(final int page) {
        myJCVideoPlayerStandard.enableDismissControlViewTimerTask = false;
        myJCVideoPlayerStandard.cancelDismissControlViewTimer();
        myJCVideoPlayerStandard.changeUiToPlayingShow();
        View view;
        int layoutRes;
        if (page == 0) {
            // Clearing need_guide stops onPlaying and onConfigurationChanged from scheduling the
            // guide again. The two MainActivity entries stay unclickable until skipGuide.
            mainActivity.need_guide = false;
            mainActivity.tv_classify.setClickable(false);
            mainActivity.rl_open_set.setClickable(false);
            layoutRes = R.layout.view_guide1;
        } else if (page == 1) {
            layoutRes = R.layout.view_guide2;
        } else if (page == 2) {
            layoutRes = R.layout.view_guide3;
        } else {
            // Page numbers other than 0, 1 and 2 reuse the first layout but none of page 0's
            // setup.
            layoutRes = R.layout.view_guide1;
        }

        view = View.inflate(mainActivity, layoutRes, null);

        mLinearLayout.removeAllViews();
        mLinearLayout.addView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page == 0) {
                    addGuide(1);
                } else if (page == 1) {
                    addGuide(2);
                } else {
                    skipGuide();
                    // Finishing on page 2 hides all controls, while the skip button below restarts
                    // the dismiss timer instead.
                    myJCVideoPlayerStandard.setAllControlsVisible(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                }
            }
        });
        view.findViewById(R.id.guide_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipGuide();
                myJCVideoPlayerStandard.startDismissControlViewTimer();
            }
        });
    }

    /**
     * Undoes addGuide: re-enables the dismiss timer task and the MainActivity entries, cancels a
     * pending SHOW_GUIDE_VIEW, restarts sensor rotation and clears the overlay. It has no guard,
     * so calling it with no guide up still restarts rotation and empties mLinearLayout.
     */
    private void skipGuide() {
        myJCVideoPlayerStandard.enableDismissControlViewTimerTask = true;
        handler.removeMessages(SHOW_GUIDE_VIEW);
        mainActivity.tv_classify.setClickable(true);
        mainActivity.rl_open_set.setClickable(true);
        ScreenRotateUtil.getInstance(mainActivity).start(mainActivity);
        mLinearLayout.removeAllViews();
    }

    /**
     * 切换页面时调用
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Once init has run, page switches call onResume and onPause directly, so history and the
        // share set are saved and reloaded on every switch as well as on lifecycle changes.
        if (isCreated) {
            if (isVisibleToUser) {
                this.onResume();
            } else {
                this.onPause();
            }
        }
    }

    /**
     * Ends the countdown overlay: clears showAnnouncerViewFlag, hides the recovery button and the
     * overlay views, and sets the title by orientation, hidden in landscape.
     */
    private void hideAnnouncerView() {
        showAnnouncerViewFlag = false;
        mainActivity.iv_recovery.setVisibility(View.GONE);
        if (ScreenRotateUtil.getInstance(mainActivity).isLandscape()) {
            mainActivity.onTitleVisibility(View.GONE);
        } else {
            mainActivity.onTitleVisibility(View.VISIBLE);
        }
        tv_next_time.setVisibility(View.INVISIBLE);
        tv_next_title.setVisibility(View.INVISIBLE);
        iv_logo.setVisibility(View.INVISIBLE);
        rl_announcer.setVisibility(View.GONE);
    }

    /**
     * Shows the countdown overlay, hides the settings entry, and sets the title and recovery
     * button by orientation, with the button visible only in landscape.
     */
    private void showAnnouncerView() {
        showAnnouncerViewFlag = true;
        mainActivity.setSettingVisibility(View.GONE);
        if (ScreenRotateUtil.getInstance(mainActivity).isLandscape()) {
            mainActivity.onTitleVisibility(View.GONE);
            mainActivity.iv_recovery.setVisibility(View.VISIBLE);
        } else {
            mainActivity.onTitleVisibility(View.VISIBLE);
            mainActivity.iv_recovery.setVisibility(View.GONE);
        }

        rl_announcer.setVisibility(View.VISIBLE);
        // Each of the three views slides up 100 px into place while fading in over 500 ms.
        ObjectAnimator translationY1Title = ObjectAnimator.ofFloat(tv_next_title, "translationY", 100f, 0);
        ObjectAnimator translationY1Logo = ObjectAnimator.ofFloat(iv_logo, "translationY", 100f, 0);
        ObjectAnimator translationY1Time = ObjectAnimator.ofFloat(tv_next_time, "translationY", 100f, 0);
        ObjectAnimator alpha1Title = ObjectAnimator.ofFloat(tv_next_title, "alpha", 0f, 1f);
        ObjectAnimator alpha1Logo = ObjectAnimator.ofFloat(iv_logo, "alpha", 0f, 1f);
        ObjectAnimator alpha1Time = ObjectAnimator.ofFloat(tv_next_time, "alpha", 0f, 1f);
        final AnimatorSet animSetTitle = new AnimatorSet();
        animSetTitle.play(translationY1Title).with(alpha1Title);
        animSetTitle.setDuration(500);

        final AnimatorSet animSetTime = new AnimatorSet();
        animSetTime.play(translationY1Time).with(alpha1Time);
        animSetTime.setDuration(500);
        final AnimatorSet animSetLogo = new AnimatorSet();
        animSetLogo.play(translationY1Logo).with(alpha1Logo);
        animSetLogo.setDuration(500);
        // Each view becomes visible only when its own animation starts, so the later views stay
        // hidden during their delay.
        animSetLogo.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                iv_logo.setVisibility(View.VISIBLE);
            }
        });
        animSetTitle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                tv_next_title.setVisibility(View.VISIBLE);
            }
        });
        animSetTime.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                tv_next_time.setVisibility(View.VISIBLE);
            }
        });
        // A local handler staggers the starts: logo at 0 ms, time at 100 ms, title at 300 ms.
        Handler videoHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    animSetLogo.start();
                } else if (msg.what == 1) {
                    animSetTime.start();
                } else if (msg.what == 2) {
                    animSetTitle.start();
                }
                return false;
            }
        });
        videoHandler.sendEmptyMessage(0);
        videoHandler.sendEmptyMessageDelayed(1, 100);
        videoHandler.sendEmptyMessageDelayed(2, 300);
    }

    /**
     * Reads the uuid used in every request, hides the title while the overlay is up, and registers
     * MyUserActionStandard with the player library.
     */
    protected void initialized() {

        uuid = mainActivity.getUuid();
        mainActivity.onTitleVisibility(View.GONE);
        rl_announcer.setVisibility(View.VISIBLE);
        videoList = new ArrayList<>();
        JCVideoPlayer.setJcUserAction(new MyUserActionStandard());
        setListener();
    }

    /**
     * Only auto-completion changes state; pause and resume are just logged.
     */
    private class MyUserActionStandard implements JCUserActionStandard {


        @Override
        public void onEvent(int type, String url, int screen, Object... objects) {
            Logs.e("onEvent-------------------------------- type = " + type);
            switch (type) {
                case JCUserAction.ON_CLICK_PAUSE:
                    Logs.e("ON_CLICK_PAUSE 暂停" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
                    break;
                case JCUserAction.ON_CLICK_RESUME:
                    Logs.e("ON_CLICK_RESUME 播放" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
                    break;
                case JCUserAction.ON_AUTO_COMPLETE:
                    // A finished video closes any history view, brings back the settings entry
                    // when view_ban is visible, ends a guide that is pending or no longer needed,
                    // then advances.
                    Logs.e("播放完毕. title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url);
                    hideHistoryView();
                    if (mainActivity.view_ban.getVisibility() == View.VISIBLE) {
                        mainActivity.setSettingVisibility(View.VISIBLE);
                    }
                    if (!mainActivity.need_guide || handler.hasMessages(SHOW_GUIDE_VIEW)) {
                        skipGuide();
                    }
                    nextVideo();
                    break;
                default:
                    break;
            }
        }
    }

    private void setListener() {
        myJCVideoPlayerStandard.setOnKeyListener(new MyJCVideoPlayerStandard.OnKeyListener() {
            @Override
            public void onSkipCurrentVideo() {
                if (videoList.size() != 0) {
                    Message message = new Message();
                    message.what = SEND_RECORD_SKIP;
                    message.obj = videoList.get(0).id;
                    handler.sendMessage(message);
                } else {
                    Logs.e("跳过点击  error videoList.size()== 0!!!!!!!!!!!!!!!!!");
                }
                firstPlay = true;
                nextVideo();
            }

            @Override
            public void onError() {
                playTryCount++;
                if (playTryCount < 3) {
                    myJCVideoPlayerStandard.startButton.performClick();
                } else {
                    if (videoList.size() != 0) {
                        Message message = new Message();
                        message.what = SEND_RECORD_ERROR;
                        message.obj = videoList.get(0).id;
                        handler.sendMessage(message);
                    } else {
                        Logs.e("播放错误  error videoList.size()== 0 !!!!!!!!!!!!!");
                    }
                    nextVideo();
                }
            }

            @Override
            public void onPlaying() {
                Logs.e("onPlaying============");
                if (needBuff) {
                    myJCVideoPlayerStandard.myPausePlay();
                    myJCVideoPlayerStandard.hideBottomContainerView = true;
                } else {
                    if (mainActivity.need_guide && !ScreenRotateUtil.getInstance(mainActivity).isLandscape()) {
                        handler.sendEmptyMessageDelayed(SHOW_GUIDE_VIEW, 2000);
                    }
                    handler.sendEmptyMessage(SEND_RECORD_PLAY);
                    baiduEvent("0001");
                    if (Utils.onlyMobNetworkConnected(mainActivity)) {
                        myJCVideoPlayerStandard.showWifiDialog();
                    }

                }
            }

            @Override
            public void onPreparing() {
                Logs.e("shareCountSet.size()============" + shareCountSet.size());
                if (shareCountSet.size() == 6) {
                    myJCVideoPlayerStandard.showShareTipView = true;
                    Random random = new Random();
                    // nextInt(5) yields 0 to 4, one index for each of the five entries in both
                    // lists.
                    int nextInt = random.nextInt(5);
                    myJCVideoPlayerStandard.shareTipTopViewId= shareTopViewIdList.get(nextInt);
                    myJCVideoPlayerStandard.shareTipBottomViewId= shareBottomViewIdList.get(nextInt);
                    myJCVideoPlayerStandard.hideBottomContainerView = false;
                } else {
                    myJCVideoPlayerStandard.showShareTipView = false;
                }
            }

            @Override
            public void onPause() {
                Logs.e("onPause============");
            }

            @Override
            public void onLastFrameCallBack(Bitmap bitmap) {
            }

            @Override
            public void onShowRightHistory() {
                showRightHistoryDialog();
            }

            @Override
            public void onShare() {
                if (videoList.size() != 0) {
                    openShareActivity(videoList.get(0));
                } else {
                    Logs.e("onShare error videoList size == 0 !!!!!!!");
                }
            }

            @Override
            public void onShowBottomHistory(final RecyclerView lv_history_hor) {
                if (bottomHistoryAdapter != null) {
                    bottomHistoryAdapter.setData(historyVideoList);
                    bottomHistoryAdapter.notifyDataSetChanged();
                } else {
                    Logs.e("onShowBottomHistory" + historyVideoList);
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bottomHistoryAdapter = new BottomHistoryAdapter(mainActivity, historyVideoList);
                            bottomHistoryAdapter.setOnKeyListener(new BottomHistoryAdapter.OnKeyListener() {
                                @Override
                                public void onShare(VideoInfo videoInfo) {
                                    openShareActivity(videoInfo);
                                }
                            });
                            lv_history_hor.setAdapter(bottomHistoryAdapter);
                        }
                    });
                }
                bottomHistoryAdapter.setOnItemClickListener(new BottomHistoryAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        // Position 0 is the video already playing, because PLAY_VIDEO puts the
                        // current video first in history.
                        if (pos == 0) {
                            Utils.showTips(mainActivity, "该视频正在播放");
                        } else {
                            playHistory(bottomHistoryAdapter.getItem(pos));
                            myJCVideoPlayerStandard.setAllControlsVisible(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                        }
                    }
                });
            }



            @Override
            public void onRecoveryScreen() {// 点击横屏按钮 恢复竖屏
                Logs.e("onRecoveryScreen----");
                ScreenRotateUtil.getInstance(mainActivity).toggleRotate();
                isChangeScreenBySensor = false;
            }
        });

        rl_announcer.setOnClickListener(null);

    }

    /**
     * 打开分享弹窗Activity
     *
     * @param v Video
     */
    private void openShareActivity(VideoInfo v) {
        Bundle bundle = new Bundle();
        String md5Text = "video" + v.id + "SHARE_SIGN_SALT";
        String shareUrl = "http://media.example/share/video/" + v.id + "/" + MD5.md5(md5Text);
        bundle.putString("title", v.title);
        bundle.putString("url", shareUrl);
        bundle.putString("id", v.id);
        mainActivity.startActivityForResult(ShareActivity.class, bundle, REQUEST_CODE_BIG);
    }

    /**
     * Drops the head of the queue, records its id in shareCountSet and queues READY_PLAY_VIDEO. If
     * the queue is then empty, it requests a list only when hasReqList is set, clearing the flag,
     * and always queues CODE_REQUEST_LIST 1 s later to set it again. Example: a one-item queue
     * empties, so READY_PLAY_VIDEO and GET_ACCURATE_VIDEO_LIST are queued. READY_PLAY_VIDEO then
     * finds nothing and calls nextVideo, which within that second only queues another
     * CODE_REQUEST_LIST.
     */
    private void nextVideo() {
        Logs.e("test share nextVideo---------------------------------------------------------------------------------.");
        if (videoList.size() > 0) {
            shareCountSet.add(videoList.remove(0).id);
            Logs.e("test share  shareCountSet.size-----." + shareCountSet.size());
            handler.sendEmptyMessage(READY_PLAY_VIDEO);
        }

        if (videoList.size() == 0) {
            if (hasReqList) {
                //获取推荐视频
                hasReqList = false;
                Logs.e("获取新的推荐视频列表.");
                handler.sendEmptyMessage(GET_ACCURATE_VIDEO_LIST);
            }
            handler.sendEmptyMessageDelayed(CODE_REQUEST_LIST, 1000);
        }
    }

    /**
     * Only id 0001 is sent; any other id is just logged. The event carries the device brand and
     * IMEI joined by a slash.
     */
    private void baiduEvent(String eventButtonId) {
        Logs.e("baiduEvent ====" + eventButtonId);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", Build.BRAND + "/" + DeviceUtil.getIMEI(mainActivity));
        if (eventButtonId.equals("0001")) {
            StatService.onEvent(mainActivity, "0001", "video", 1, map);
        }
    }

    /**
     * Starts true so that the first empty queue requests a list at once.
     */
    private boolean hasReqList = true;

    @Override
    public void onResume() {
        super.onResume();
        Logs.e("RecommendFragment  onResume------------");

        // The set is keyed by the current date, so each day starts from an empty set, while sets
        // saved under earlier dates stay in SPUtils.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final String date = sDateFormat.format(new Date());
        String json = (String) SPUtils.getInstance(mainActivity).get(date, "[]");
        // Read as a raw HashSet; the JSON string ids written by onPause come back as Strings.
        shareCountSet = GsonUtil.fromJson(json, HashSet.class);

        if (shareCountSet != null && shareCountSet.size() > 0) {
            for (String string : shareCountSet) {
                Logs.e("hashSet json   === " + string);
            }
            Logs.e("shareCountSet.size   === " + shareCountSet.size());
        } else {
            Logs.e("shareCountSet 今天的数据不存在   === ");
            shareCountSet.clear();
            shareCountSet = new HashSet<>();
        }

        if (mainActivity.viewPager.getCurrentItem() != 0) {
            Logs.e("RecommendFragment  getCurrentItem------------" + mainActivity.viewPager.getCurrentItem());
            return;
        }
        JCVideoPlayer.setJcUserAction(new MyUserActionStandard());
        if (mainActivity.view_ban.getVisibility() != View.VISIBLE) {
            ScreenRotateUtil.getInstance(mainActivity).start(mainActivity);
        }
        Logs.e("RecommendFragment  onResume------------");
        if (!Utils.isNetworkConnected(mainActivity)) {
            Utils.showTips(mainActivity, "请检查网络!");
        }
        String historyArrayJson_System = (String) SPUtils.getInstance(mainActivity).get("history", "");
        // Parsed into generic maps so that both the current key names and the single-letter keys
        // can be read.
        ArrayList<LinkedTreeMap<String, String>> maps = GsonUtil.fromJson(
                historyArrayJson_System, new TypeToken<ArrayList<LinkedTreeMap<String, String>>>() {
                });
        if (maps != null) {
            historyVideoList.clear();
            historyVideoList = new ArrayList<>();
            for (LinkedTreeMap<String, String> treeMap : maps) {
                if (treeMap.containsKey("id")) {
                    historyVideoList.add(new VideoInfo(treeMap.get("id"), treeMap.get("url"), treeMap.get("title"), treeMap.get("imgUrl")));
                } else {
                    //兼容旧版历史列表
                    historyVideoList.add(new VideoInfo(treeMap.get("c"), treeMap.get("a"), treeMap.get("b"), treeMap.get("d")));
                }
            }
        } else {
            historyVideoList = new ArrayList<>();
        }
        // Same move-to-front, duplicate removal and cap of 20 as PLAY_VIDEO, so after a reload the
        // head of videoList is history[0].
        if (!videoList.isEmpty()) {
            VideoInfo firstVideo = videoList.get(0);
            if (historyVideoList != null && historyVideoList.size() > 0) {
                for (VideoInfo historyVideo : historyVideoList) {
                    if (historyVideo.id.equals(firstVideo.id)) {
                        Logs.e("historyVideoList contains " + historyVideo);
                        historyVideoList.remove(historyVideo);
                        break;
                    }
                }
            }
            historyVideoList.add(0, firstVideo);
            if (historyVideoList.size() > 20) {
                historyVideoList.remove(20);
            }
        }

        Logs.e("historyVideoList " + historyVideoList);

        // With videos queued, the prepared one resumes; with none, nextVideo falls through to a
        // list request.
        if (videoList == null || videoList.size() == 0) {
            Logs.e("videoList " + videoList);
            nextVideo();
        } else {

            myJCVideoPlayerStandard.myStartPlay();
        }

    }

    /**
     * Adds an image to home_root_view, aligned right, with its size and top and right margins
     * taken from dimens; each call adds another view.
     */
    public void addShareTipView() {
        ImageView showText = new ImageView(mainActivity);
        showText.setImageResource(R.drawable.tishi1_t);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.iv_share_tip_w), (int) getResources().getDimension(R.dimen.iv_share_tip_h));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.iv_share_tip_top_margin_t), (int) getResources().getDimension(R.dimen.iv_share_tip_top_margin_r), 0);
        showText.setLayoutParams(layoutParams);
        ViewGroup parent = (ViewGroup) findViewById(R.id.home_root_view);
        parent.addView(showText);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logs.e("RecommendFragment  onPause------------");
        myJCVideoPlayerStandard.myPausePlay();

        ScreenRotateUtil.getInstance(mainActivity).stop();
        SPUtils.getInstance(mainActivity).remove("history");
        SPUtils.getInstance(mainActivity).put("history", historyVideoList);

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        SPUtils.getInstance(mainActivity).put(date, new Gson().toJson(shareCountSet));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logs.e("onConfigurationChanged ----------...." + ScreenRotateUtil.getInstance(mainActivity).isLandscape());

        if (mainActivity.need_guide && !ScreenRotateUtil.getInstance(mainActivity).isLandscape()) {
            handler.sendEmptyMessageDelayed(SHOW_GUIDE_VIEW, 100);
        }

        if (isChangeScreenBySensor) {
            updateVideoBar(ScreenRotateUtil.getInstance(mainActivity).isLandscape());
        } else {
            updateVideoBar(false);
            if (mainActivity.need_guide) {
                handler.sendEmptyMessageDelayed(SHOW_GUIDE_VIEW, 100);
            }
            isChangeScreenBySensor = true;
        }
    }

    /**
     * Records the orientation for onTitleVisibility and passes it to the player's share tip and
     * video bar. The recovery button shows only in landscape during the countdown. In portrait
     * outside the countdown, it dismisses the right-hand history dialog and matches the title's
     * visibility to the player's bottom bar.
     */
    private void updateVideoBar(boolean isLandscape) {
        mLandscape = isLandscape;
        myJCVideoPlayerStandard.showShareTipView(isLandscape);
        if (!showAnnouncerViewFlag) {
            Logs.e("updateVideoBar ....showAnnouncerViewFlag =" + showAnnouncerViewFlag);
            mainActivity.iv_recovery.setVisibility(View.GONE);
        } else if (isLandscape) {
            Logs.e("updateVideoBar ....landscape=" + isLandscape);
            mainActivity.onTitleVisibility(View.GONE);
            mainActivity.iv_recovery.setVisibility(View.VISIBLE);
        } else {
            Logs.e("updateVideoBar ....");
            mainActivity.iv_recovery.setVisibility(View.GONE);
            mainActivity.onTitleVisibility(View.VISIBLE);
        }

        if (isLandscape) {
            Logs.e("onConfigurationChanged 横屏....");
            onTitleVisibility(View.GONE);
        } else {
            Logs.e("onConfigurationChanged 竖屏....");
            if (View.GONE == rl_announcer.getVisibility()) {
                //非动画区域

                if (rightHistoryDialog != null && rightHistoryDialog.isShowing()) {
                    rightHistoryDialog.dismiss();
                }
                if (myJCVideoPlayerStandard.bottomContainer.getVisibility() == View.VISIBLE) {
                    onTitleVisibility(View.VISIBLE);
                } else {
                    onTitleVisibility(View.INVISIBLE);
                }
            } else {
                onTitleVisibility(View.VISIBLE);
            }
        }
        myJCVideoPlayerStandard.updateVideoBar(isLandscape);
    }

    @Override
    public void onTitleVisibility(int visibility) {
        if (mLandscape) {
            mainActivity.onTitleVisibility(View.GONE);
        } else {
            mainActivity.onTitleVisibility(visibility);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logs.e("onDestroy------");
        // Releases every player instance and drops the queued countdown and list requests when
        // the fragment is destroyed.
        JCVideoPlayer.releaseAllVideos();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_SHARE_CLOSED from the share screen resumes the countdown. showNextVideoInfoTime is
        // not reset, so the countdown continues from its current value.
        if (resultCode == ShareActivity.RESULT_SHARE_CLOSED && requestCode == REQUEST_CODE_BIG) {
            handler.removeMessages(SHOW_NEXT_VIDEO_INFO);
            handler.sendEmptyMessage(SHOW_NEXT_VIDEO_INFO);
        }
    }

    /**
     * The history UI depends on orientation: a right-side dialog in landscape and a bottom strip
     * in portrait.
     */
    private void hideHistoryView() {
        if (ScreenRotateUtil.getInstance(mainActivity).isLandscape()) {
            closeRightHistoryDialog();
        } else {
            myJCVideoPlayerStandard.closeBottomHistoryView();
        }
    }

    private void closeRightHistoryDialog() {
        if (rightHistoryDialog != null && rightHistoryDialog.isShowing()) {
            rightHistoryDialog.dismiss();
        }
    }

    /**
     * An existing dialog that is not showing is refreshed with the current history and shown.
     * Otherwise a new one is built: 213 dp wide, full display height, anchored right, closed by an
     * outside touch, with the navigation bar hidden.
     */
    private void showRightHistoryDialog() {
        if (rightHistoryDialog != null && !rightHistoryDialog.isShowing()) {
            rightHistoryDialog.freshView(historyVideoList);
            rightHistoryDialog.show();
        } else {
            rightHistoryDialog = new HistoryDialog(mainActivity, historyVideoList);
            rightHistoryDialog.setCanceledOnTouchOutside(true);
            Window win = rightHistoryDialog.getWindow();
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            lp.width = DensityUtil.dip2px(mainActivity, 213);
            lp.height = dm.heightPixels;
            lp.gravity = Gravity.RIGHT;
            win.setAttributes(lp);
            rightHistoryDialog.setOnKeyListener(new HistoryDialog.OnKeyListener() {
                @Override
                public void onPlayHistoryVideo(VideoInfo videoInfo) {
                    // Picking a video closes the dialog before playHistory queues it.
                    rightHistoryDialog.dismiss();
                    playHistory(videoInfo);
                }

                @Override
                public void onShareHistoryVideo(VideoInfo videoInfo) {
                    openShareActivity(videoInfo);
                }
            });
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            rightHistoryDialog.show();
        }
    }

    /**
     * Pushes the chosen video in front of the queue, so the interrupted video moves to index 1 and
     * plays again after it. The chosen video leaves history here and PLAY_VIDEO puts it back at
     * the front. firstPlay decides whether a countdown runs, and the history report reads
     * videoList[0] 500 ms later.
     */
    private void playHistory(VideoInfo videoInfo) {
        Logs.e("playHistory = " + videoInfo.title);
        videoList.add(0, videoInfo);
        historyVideoList.remove(videoInfo);
        handler.sendEmptyMessage(READY_PLAY_VIDEO);
        handler.sendEmptyMessageDelayed(SEND_RECORD_HISTORY, 500);
    }

    @Override
    public boolean onKeyBackDown() {
        return true;
    }

}
