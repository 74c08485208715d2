/*
 * Carries the page id passed at construction for a mark-as-read update, read back through
 * getPageId.
 */
package gs.kama.myfriends.app.event.notifications;

public interface NotificationEvent {
    class UpdateMarkReadEvent {
        private int mPageId;

        public UpdateMarkReadEvent(int pageId) {
            mPageId = pageId;
        }

        public int getPageId() {
            return mPageId;
        }
    }
}
