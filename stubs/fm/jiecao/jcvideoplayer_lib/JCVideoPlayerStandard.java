/*
 * Builds its title bar, loading spinner, thumb and cover images and thin bottom progress bar in
 * code, where the library inflates a layout, and sets all seven views' visibility per player state
 * through applyVisibility. Playing shows the controls and starts a 2.5 s timer on the main handler
 * that hides them. Pause keeps them shown and cancels the timer. Preparing and every other state
 * also cancel it. A click on the player itself toggles the controls, but only while playing or
 * paused.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the player library (the real one cannot be had), written from the app's callers.
 * Adds to JCVideoPlayer a top bar with the title, a loading spinner, thumb/cover images and a thin
 * bottom progress bar, all built in code, and the controls' show/hide logic with a dismiss timer
 * on the main looper.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {
    private static final int DISMISS_CONTROL_VIEW_DELAY = 2500;

    public ViewGroup topContainer;
    public TextView titleTextView;
    public ProgressBar loadingProgressBar;
    public ImageView thumbImageView;
    public ImageView coverImageView;
    public ProgressBar bottomProgressBar;

    private final Runnable dismissControlViewTask = new Runnable() {
        @Override
        public void run() {
            dismissControlView();
        }
    };

    public JCVideoPlayerStandard(Context context) {
        super(context);
        initStandardViews(context);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStandardViews(context);
    }

    private void initStandardViews(Context context) {
        // Thumb and cover sit right above the picture, under every control.
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverImageView = new ImageView(context);
        coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImageView, 2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setBackgroundColor(0x66000000);
        top.setPadding(dp(12), 0, dp(12), 0);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(16);
        titleTextView.setSingleLine(true);
        top.addView(titleTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        topContainer = top;
        addView(topContainer, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48), Gravity.TOP));

        bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bottomProgressBar.setMax(100);
        addView(bottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2), Gravity.BOTTOM));

        loadingProgressBar = new ProgressBar(context);
        loadingProgressBar.setIndeterminate(true);
        addView(loadingProgressBar, new LayoutParams(dp(48), dp(48), Gravity.CENTER));

        // The start button stays the topmost of the library's views.
        startButton.bringToFront();

        // Initial NORMAL look, set directly: subclasses are not built yet.
        applyVisibility(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        boolean result = super.setUp(url, screen, objects);
        if (objects != null && objects.length > 0 && objects[0] != null) {
            titleTextView.setText(objects[0].toString());
        } else {
            titleTextView.setText("");
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            onClickUiToggle();
            return;
        }
        super.onClick(v);
    }

    @Override
    protected void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        switch (state) {
            case CURRENT_STATE_PREPARING:
                cancelDismissControlViewTimer();
                setAllControlsVisible(VISIBLE, VISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPlayingShow();
                cancelDismissControlViewTimer();
                break;
            default:
                // NORMAL, ERROR, AUTO_COMPLETE
                cancelDismissControlViewTimer();
                setAllControlsVisible(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
                break;
        }
    }

    public void setAllControlsVisible(int topCon, int bottomCon, int startBtn, int loadingPro,
                                      int thumbImg, int coverImg, int bottomPro) {
        applyVisibility(topCon, bottomCon, startBtn, loadingPro, thumbImg, coverImg, bottomPro);
    }

    private void applyVisibility(int topCon, int bottomCon, int startBtn, int loadingPro,
                                 int thumbImg, int coverImg, int bottomPro) {
        topContainer.setVisibility(topCon);
        bottomContainer.setVisibility(bottomCon);
        startButton.setVisibility(startBtn);
        loadingProgressBar.setVisibility(loadingPro);
        thumbImageView.setVisibility(thumbImg);
        coverImageView.setVisibility(coverImg);
        bottomProgressBar.setVisibility(bottomPro);
    }

    public void changeUiToPlayingShow() {
        setAllControlsVisible(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
    }

    public void changeUiToPlayingClear() {
        setAllControlsVisible(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE);
    }

    public void startDismissControlViewTimer() {
        cancelDismissControlViewTimer();
        mainHandler.postDelayed(dismissControlViewTask, DISMISS_CONTROL_VIEW_DELAY);
    }

    public void cancelDismissControlViewTimer() {
        mainHandler.removeCallbacks(dismissControlViewTask);
    }

    protected void dismissControlView() {
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
            changeUiToPlayingClear();
        }
    }

    protected void onClickUiToggle() {
        if (currentState != CURRENT_STATE_PLAYING && currentState != CURRENT_STATE_PAUSE) return;
        if (topContainer.getVisibility() == VISIBLE || bottomContainer.getVisibility() == VISIBLE) {
            changeUiToPlayingClear();
        } else {
            changeUiToPlayingShow();
            startDismissControlViewTimer();
        }
    }
}
