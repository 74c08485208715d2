/*
 * Single-method receiver interface whose onEventMainThread takes an AppStateChangeEvent.
 */
package gs.kama.myfriends.app.event.common;

public interface AppStateChangeEventListener {
    void onEventMainThread(AppStateChangeEvent event);
}
