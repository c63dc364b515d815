package com.jalmeren.funny.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmeren.funny.R;
import com.jalmeren.funny.utils.SPUtils;
import com.jalmeren.funny.utils.Utils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * The Recommend player. Over the library's views it adds skip and share buttons, the bottom
 * history strip (portrait) or a right-side history button and a back-to-portrait button
 * (landscape), the share tip pair and the mobile-data warning. It reports its states to
 * OnKeyListener: onPreparing, onPlaying (each start and each resume), onPause, onError.
 */
public class MyJCVideoPlayerStandard extends JCVideoPlayerStandard {
    private static final int SHARE_TIP_DURATION = 5000;

    public interface OnKeyListener {
        void onSkipCurrentVideo();

        void onError();

        void onPlaying();

        void onPreparing();

        void onPause();

        void onLastFrameCallBack(Bitmap bitmap);

        void onShowRightHistory();

        void onShare();

        void onShowBottomHistory(RecyclerView lv_history_hor);

        void onRecoveryScreen();
    }

    /** True keeps the library's control bar (bottomContainer) hidden. */
    public boolean hideBottomContainerView;
    /** False keeps the controls from hiding by themselves. */
    public boolean enableDismissControlViewTimerTask = true;
    /** Set by the caller before a start: show the share tip when it plays. */
    public boolean showShareTipView;
    public int shareTipTopViewId;
    public int shareTipBottomViewId;

    public View tv_bottom_history_normal;
    public View iv_bottom_history_open;
    public View ll_history_view_bottom;

    private View rl_player_controls;
    private View tv_player_right_history;
    private View tv_player_recovery;
    private View tv_player_skip;
    private View tv_player_share;
    private RecyclerView lv_history_hor;
    private ImageView iv_share_tip_top;
    private ImageView iv_share_tip_bottom;

    private OnKeyListener onKeyListener;
    private JCVideoPlayer.OnVisibilityListener onVisibilityListener;
    private int videoType;
    private boolean landscape;
    // myPausePlay while PREPARING: pause as soon as the video starts playing.
    private boolean pauseWhenPlaying;
    private WifiDialog wifiDialog;
    // The url the user chose to go on playing on mobile data (WifiDialog's play button).
    private String mobilePlayAllowedUrl;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideShareTipTask = new Runnable() {
        @Override
        public void run() {
            hideShareTip();
        }
    };

    public MyJCVideoPlayerStandard(Context context) {
        super(context);
        init(context);
    }

    public MyJCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.layout_recommend_player, this);
        rl_player_controls = findViewById(R.id.rl_player_controls);
        tv_player_skip = findViewById(R.id.tv_player_skip);
        tv_player_share = findViewById(R.id.tv_player_share);
        tv_bottom_history_normal = findViewById(R.id.tv_bottom_history_normal);
        iv_bottom_history_open = findViewById(R.id.iv_bottom_history_open);
        ll_history_view_bottom = findViewById(R.id.ll_history_view_bottom);
        tv_player_right_history = findViewById(R.id.tv_player_right_history);
        tv_player_recovery = findViewById(R.id.tv_player_recovery);
        lv_history_hor = (RecyclerView) findViewById(R.id.lv_history_hor);
        iv_share_tip_top = (ImageView) findViewById(R.id.iv_share_tip_top);
        iv_share_tip_bottom = (ImageView) findViewById(R.id.iv_share_tip_bottom);

        lv_history_hor.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        tv_player_skip.setOnClickListener(this);
        tv_player_share.setOnClickListener(this);
        tv_bottom_history_normal.setOnClickListener(this);
        iv_bottom_history_open.setOnClickListener(this);
        tv_player_right_history.setOnClickListener(this);
        tv_player_recovery.setOnClickListener(this);
    }

    public void setOnKeyListener(OnKeyListener listener) {
        this.onKeyListener = listener;
    }

    public void setOnVisibilityListener(JCVideoPlayer.OnVisibilityListener listener) {
        this.onVisibilityListener = listener;
    }

    /**
     * Sets up a new url with its title; videoType (0, or 34 for the recommended list) is kept.
     */
    public void setUpNew(String url, int screen, int videoType, String title) {
        this.videoType = videoType;
        pauseWhenPlaying = false;
        setUp(url, screen, title);
    }

    public void myStartPlay() {
        pauseWhenPlaying = false;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        switch (currentState) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_AUTO_COMPLETE:
            case CURRENT_STATE_ERROR:
                startVideo();
                break;
            case CURRENT_STATE_PAUSE:
                resumeVideo();
                break;
            default:
                // PREPARING or PLAYING: already on its way.
                break;
        }
    }

    public void myPausePlay() {
        if (currentState == CURRENT_STATE_PLAYING) {
            pauseVideo();
        } else if (currentState == CURRENT_STATE_PREPARING) {
            pauseWhenPlaying = true;
        }
    }

    @Override
    protected void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        if (state != CURRENT_STATE_PLAYING) {
            hideShareTip();
        }
        switch (state) {
            case CURRENT_STATE_PREPARING:
                if (onKeyListener != null) onKeyListener.onPreparing();
                break;
            case CURRENT_STATE_PLAYING:
                if (pauseWhenPlaying) {
                    // Paused before it could play: it goes straight to PAUSE (onPause), and the
                    // next myStartPlay resumes it with onPlaying.
                    pauseWhenPlaying = false;
                    pauseVideo();
                    break;
                }
                if (showShareTipView) {
                    showShareTip();
                }
                if (onKeyListener != null) onKeyListener.onPlaying();
                break;
            case CURRENT_STATE_PAUSE:
                if (onKeyListener != null) onKeyListener.onPause();
                break;
            case CURRENT_STATE_ERROR:
                if (onKeyListener != null) onKeyListener.onError();
                break;
            default:
                break;
        }
        // onLastFrameCallBack is never called: the MediaPlayer stand-in has no frame to give.
    }

    @Override
    public void setAllControlsVisible(int topCon, int bottomCon, int startBtn, int loadingPro,
                                      int thumbImg, int coverImg, int bottomPro) {
        if (hideBottomContainerView) {
            bottomCon = INVISIBLE;
        }
        super.setAllControlsVisible(topCon, bottomCon, startBtn, loadingPro, thumbImg, coverImg, bottomPro);
        int visibility = topCon == VISIBLE ? VISIBLE : INVISIBLE;
        rl_player_controls.setVisibility(visibility);
        if (visibility != VISIBLE && ll_history_view_bottom.getVisibility() == VISIBLE) {
            closeBottomHistoryView();
        }
        if (onVisibilityListener != null) {
            onVisibilityListener.onTitleVisibility(visibility);
        }
    }

    @Override
    protected void dismissControlView() {
        if (!enableDismissControlViewTimerTask) {
            return;
        }
        super.dismissControlView();
    }

    @Override
    public void onClick(View v) {
        if (v == tv_player_skip) {
            if (onKeyListener != null) onKeyListener.onSkipCurrentVideo();
        } else if (v == tv_player_share) {
            if (onKeyListener != null) onKeyListener.onShare();
        } else if (v == tv_bottom_history_normal) {
            openBottomHistoryView();
        } else if (v == iv_bottom_history_open) {
            closeBottomHistoryView();
            startDismissControlViewTimer();
        } else if (v == tv_player_right_history) {
            if (onKeyListener != null) onKeyListener.onShowRightHistory();
        } else if (v == tv_player_recovery) {
            if (onKeyListener != null) onKeyListener.onRecoveryScreen();
        } else {
            super.onClick(v);
        }
    }

    private void openBottomHistoryView() {
        // The strip stays open until closed, so the controls do not hide meanwhile.
        cancelDismissControlViewTimer();
        ll_history_view_bottom.setVisibility(VISIBLE);
        tv_bottom_history_normal.setVisibility(GONE);
        iv_bottom_history_open.setVisibility(VISIBLE);
        if (onKeyListener != null) onKeyListener.onShowBottomHistory(lv_history_hor);
    }

    public void closeBottomHistoryView() {
        ll_history_view_bottom.setVisibility(INVISIBLE);
        iv_bottom_history_open.setVisibility(GONE);
        tv_bottom_history_normal.setVisibility(landscape ? GONE : VISIBLE);
    }

    /**
     * Portrait: the bottom history toggle. Landscape: the right-side history and recovery buttons.
     */
    public void updateVideoBar(boolean landscape) {
        this.landscape = landscape;
        closeBottomHistoryView();
        tv_player_right_history.setVisibility(landscape ? VISIBLE : GONE);
        tv_player_recovery.setVisibility(landscape ? VISIBLE : GONE);
    }

    /**
     * Places the share tip pair for the orientation: in landscape it moves left of the right-side
     * buttons.
     */
    public void showShareTipView(boolean landscape) {
        int right = getResources().getDimensionPixelSize(landscape
                ? R.dimen.player_tip_margin_right_land : R.dimen.player_tip_margin_right);
        RelativeLayout.LayoutParams top = (RelativeLayout.LayoutParams) iv_share_tip_top.getLayoutParams();
        top.rightMargin = right;
        iv_share_tip_top.setLayoutParams(top);
        RelativeLayout.LayoutParams bottom = (RelativeLayout.LayoutParams) iv_share_tip_bottom.getLayoutParams();
        bottom.rightMargin = right;
        iv_share_tip_bottom.setLayoutParams(bottom);
    }

    private void showShareTip() {
        if (shareTipTopViewId != 0) iv_share_tip_top.setImageResource(shareTipTopViewId);
        if (shareTipBottomViewId != 0) iv_share_tip_bottom.setImageResource(shareTipBottomViewId);
        iv_share_tip_top.setVisibility(VISIBLE);
        iv_share_tip_bottom.setVisibility(VISIBLE);
        handler.removeCallbacks(hideShareTipTask);
        handler.postDelayed(hideShareTipTask, SHARE_TIP_DURATION);
    }

    private void hideShareTip() {
        handler.removeCallbacks(hideShareTipTask);
        iv_share_tip_top.setVisibility(GONE);
        iv_share_tip_bottom.setVisibility(GONE);
    }

    public void showWifiDialog() {
        showWifiDialog(0);
    }

    /**
     * Warns about mobile data while a video is loading or playing: playback pauses while the
     * dialog is up; play goes on (and is not asked again for this url), close keeps it paused.
     * Not shown on Wi-Fi, when "don't remind today" was ticked today, or when one is showing.
     * The int (0 from the network-change path) does not change what is shown.
     */
    public void showWifiDialog(int from) {
        if (!Utils.onlyMobNetworkConnected(getContext())) return;
        String promptDate = String.valueOf(SPUtils.getInstance(getContext()).get("mob_prompt_time", ""));
        if (Utils.getCurDate().equals(promptDate)) return;
        if (wifiDialog != null && wifiDialog.isShowing()) return;
        if (currentState != CURRENT_STATE_PLAYING && currentState != CURRENT_STATE_PREPARING) return;
        if (url != null && url.equals(mobilePlayAllowedUrl)) return;

        myPausePlay();
        wifiDialog = new WifiDialog(getContext());
        wifiDialog.setOnKeyListener(new WifiDialog.OnKeyListener() {
            @Override
            public void onPlay() {
                mobilePlayAllowedUrl = url;
                myStartPlay();
            }

            @Override
            public void onCancel() {
                myPausePlay();
            }
        });
        wifiDialog.show();
    }

    /** Back on Wi-Fi: a pending warning is dropped and playback goes on. */
    public void onWIFIConnected() {
        if (wifiDialog != null && wifiDialog.isShowing()) {
            wifiDialog.dismiss();
        }
        myStartPlay();
    }
}
