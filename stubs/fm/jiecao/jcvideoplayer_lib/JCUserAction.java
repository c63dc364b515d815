package fm.jiecao.jcvideoplayer_lib;

/**
 * Stand-in for the player library (the real one cannot be had), written from the app's callers.
 * The user-action listener that JCVideoPlayer.setJcUserAction registers: it hears the start button
 * presses and the end of playback.
 */
public interface JCUserAction {
    int ON_CLICK_START_ICON = 0;          // start button pressed in NORMAL state
    int ON_CLICK_START_ERROR = 1;         // start button pressed in ERROR state (retry)
    int ON_CLICK_START_AUTO_COMPLETE = 2; // start button pressed after completion (replay)
    int ON_CLICK_PAUSE = 3;
    int ON_CLICK_RESUME = 4;
    int ON_AUTO_COMPLETE = 6;             // playback finished

    void onEvent(int type, String url, int screen, Object... objects);
}
