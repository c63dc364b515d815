package com.jalmeren.funny.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalmeren.funny.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * Player of the cache screen. Adds a skip button and five share buttons that show and hide with the
 * controls, a "next video" overlay and an "all cached videos played" overlay. The library's own top
 * bar stays hidden: the activity's title bar follows the controls through OnVisibilityListener.
 */
public class JCVideoPlayerCache extends JCVideoPlayerStandard {

    /** Title of the next video in the "next video" overlay; the activity sets it. */
    public TextView iv_title;
    private View ll_controls;
    private View ll_next;
    private View ll_over;

    private OnVisibilityListener visibilityListener;
    private OnKeyListener keyListener;
    /** The controls' visibility last sent to onTitleVisibility; -1 before the first. */
    private int reportedVisibility = -1;

    public JCVideoPlayerCache(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayerCache(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.layout_cache_player, this);
        ll_controls = findViewById(R.id.cache_controls);
        ll_next = findViewById(R.id.cache_next_layout);
        ll_over = findViewById(R.id.cache_over_layout);
        iv_title = (TextView) findViewById(R.id.cache_next_title);
        int[] ids = {R.id.cache_skip, R.id.cache_share_wechat, R.id.cache_share_moments, R.id.cache_share_qq,
                R.id.cache_share_qzone, R.id.cache_share_weibo, R.id.cache_next_play, R.id.cache_next_replay,
                R.id.cache_next_cancel, R.id.cache_over_goback, R.id.cache_over_replay};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        ll_next.setVisibility(View.GONE);
        ll_over.setVisibility(View.GONE);
        syncControls();
    }

    public void setOnVisibilityListener(OnVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setOnKeyListener(OnKeyListener listener) {
        this.keyListener = listener;
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        boolean result = super.setUp(url, screen, objects);
        if (visibilityListener != null)
            visibilityListener.onInitVisibility(View.VISIBLE);
        return result;
    }

    /** Starts, restarts or resumes the video; nothing while it is preparing or playing, or before setUp. */
    public void myStartPlay() {
        if (TextUtils.isEmpty(url))
            return;
        switch (currentState) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_AUTO_COMPLETE:
            case CURRENT_STATE_ERROR:
                startVideo();
                break;
            case CURRENT_STATE_PAUSE:
                resumeVideo();
                break;
        }
    }

    public void myPausePlay() {
        if (currentState == CURRENT_STATE_PLAYING)
            pauseVideo();
    }

    /** Shows or hides the end-of-video overlay with the next title, play next, replay and cancel. */
    public void onNextVideo(boolean show) {
        ll_next.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the overlay telling that every cached video has been played. */
    public void onOver(boolean show) {
        ll_over.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        syncControls();
        if (keyListener == null)
            return;
        switch (state) {
            case CURRENT_STATE_PREPARING:
                keyListener.onPreparing();
                break;
            case CURRENT_STATE_PLAYING:
                keyListener.onPlaying();
                break;
            case CURRENT_STATE_PAUSE:
                keyListener.onPause();
                break;
            case CURRENT_STATE_ERROR:
                keyListener.onError();
                break;
        }
    }

    @Override
    public void setAllControlsVisible(int topCon, int bottomCon, int startBtn, int loadingPro,
                                      int thumbImg, int coverImg, int bottomPro) {
        super.setAllControlsVisible(topCon, bottomCon, startBtn, loadingPro, thumbImg, coverImg, bottomPro);
        syncControls();
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        syncControls();
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
        syncControls();
    }

    /**
     * Keeps the library's top bar hidden, makes the skip and share bar follow the bottom bar and
     * tells the listener when the controls have turned visible or invisible. The library may call
     * this through the overrides above before init has run, hence the null check.
     */
    private void syncControls() {
        if (ll_controls == null)
            return;
        if (topContainer != null)
            topContainer.setVisibility(View.INVISIBLE);
        int visibility = bottomContainer.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE;
        ll_controls.setVisibility(visibility);
        if (visibility != reportedVisibility && visibilityListener != null) {
            reportedVisibility = visibility;
            visibilityListener.onTitleVisibility(visibility, true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cache_skip) {
            if (keyListener != null)
                keyListener.onSkipCurrentVideo();
        } else if (id == R.id.cache_share_wechat) {
            share(0);
        } else if (id == R.id.cache_share_moments) {
            share(1);
        } else if (id == R.id.cache_share_qq) {
            share(2);
        } else if (id == R.id.cache_share_qzone) {
            share(3);
        } else if (id == R.id.cache_share_weibo) {
            share(4);
        } else if (id == R.id.cache_next_play) {
            if (keyListener != null)
                keyListener.onNextStart();
        } else if (id == R.id.cache_next_replay || id == R.id.cache_over_replay) {
            if (keyListener != null)
                keyListener.onReplay();
        } else if (id == R.id.cache_next_cancel) {
            onNextVideo(false);
            if (keyListener != null)
                keyListener.onCancel();
        } else if (id == R.id.cache_over_goback) {
            if (keyListener != null)
                keyListener.onGoBack();
        } else {
            super.onClick(v);
        }
    }

    private void share(int which) {
        if (keyListener != null)
            keyListener.onShare(which);
    }

    public interface OnVisibilityListener {
        void onTitleVisibility(int visibility, boolean animate);

        void onInitVisibility(int visibility);
    }

    public interface OnKeyListener {
        void onSkipCurrentVideo();

        void onError();

        void onPreparing();

        void onPause();

        void onPlaying();

        void onCancel();

        void onReplay();

        void onNextStart();

        void onGoBack();

        void onShare(int which);
    }
}
