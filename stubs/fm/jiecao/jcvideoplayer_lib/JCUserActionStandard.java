package fm.jiecao.jcvideoplayer_lib;

/**
 * Stand-in for the player library (the real one cannot be had), written from the app's callers.
 * The user-action type of JCVideoPlayerStandard; it adds nothing to JCUserAction.
 */
public interface JCUserActionStandard extends JCUserAction {
}
