/*
 * Callback interface whose onEventMainThread receives an UpdateMarkReadEvent with its page id.
 */
package gs.kama.myfriends.app.event.notifications;

public interface NotificationEventListener {
    public interface NotificationMarkRead {
        public void onEventMainThread(NotificationEvent.UpdateMarkReadEvent event);
    }
}
