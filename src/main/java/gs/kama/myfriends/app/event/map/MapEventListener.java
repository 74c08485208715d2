/*
 * Callback interface receiving a SingleTapUpEvent through its one onEventMainThread method.
 */
package gs.kama.myfriends.app.event.map;

public interface MapEventListener {
    public interface SingleTapUp {
        public void onEventMainThread(MapEvent.SingleTapUpEvent event);
    }
}
