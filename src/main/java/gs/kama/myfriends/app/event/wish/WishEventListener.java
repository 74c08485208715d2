/*
 * Callback interfaces receiving WishClickEvent and WishCloseHeaderEvent, each through a single
 * onEventMainThread method.
 */
package gs.kama.myfriends.app.event.wish;

public interface WishEventListener {
    public interface WishClick {
        public void onEventMainThread(WishEvent.WishClickEvent event);
    }

    public interface WishCloseHeader {
        public void onEventMainThread(WishEvent.WishCloseHeaderEvent event);
    }
}
