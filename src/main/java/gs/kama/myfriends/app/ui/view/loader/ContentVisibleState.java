package gs.kama.myfriends.app.ui.view.loader;

/**
 * Presentation states; LOADING_WITH_CONTENT shows the loader while the content stays visible.
 */
public enum ContentVisibleState {
    LOADING,
    LOADING_WITH_CONTENT,
    EMPTY,
    CONTENT,
    ERROR
}
