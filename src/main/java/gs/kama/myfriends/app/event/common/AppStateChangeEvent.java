/*
 * Event carrying a single flag, set at construction, that is true when the app is in the
 * foreground.
 */
package gs.kama.myfriends.app.event.common;

public class AppStateChangeEvent {

    private boolean mIsForeground;

    public AppStateChangeEvent(boolean isForeground) {
        mIsForeground = isForeground;
    }

    public boolean isForeground(){
        return mIsForeground;
    }
}
