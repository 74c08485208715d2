/*
 * Callback interfaces, one per GiftEvent type, each with a single onEventMainThread method
 * receiving that event.
 */
package gs.kama.myfriends.app.event.gifts;

public interface GiftEventListener {
    public interface GiftPresented {
        void onEventMainThread(GiftEvent.GiftPresentedEvent event);
    }

    public interface GiftAnonymous {
        void onEventMainThread(GiftEvent.GiftAnonymousEvent event);
    }
}
