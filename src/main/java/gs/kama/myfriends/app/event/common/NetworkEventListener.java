/*
 * Three receiver interfaces, one per NetworkEvent class, each taking that class as the sole
 * parameter of onEventMainThread.
 */
package gs.kama.myfriends.app.event.common;

public interface NetworkEventListener {
    interface NetworkChangeEventListener {
        void onEventMainThread(NetworkEvent.NetworkChangeEvent event);
    }

    interface RequestProgressListener {
        void onEventMainThread(NetworkEvent.RequestProgressEvent event);
    }

    interface UserBlockedListener {
        void onEventMainThread(NetworkEvent.UserBlockedEvent event);
    }
}
