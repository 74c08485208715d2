/*
 * Declares one single-method receiver interface per event class in CometEvent. Each method is
 * named onEventMainThread and takes exactly that class, so a receiver implements one interface for
 * every event type it handles. The interfaces share nothing else, so adding an event class means
 * adding both the class and its interface.
 */
package gs.kama.myfriends.app.event.comet;

@SuppressWarnings("unused")
public interface CometEventListener {
    /**
     * The parameter type is the base Notification, so any of the notification subclasses can be
     * passed here, not only plain Notification objects.
     */
    interface Notification {
        void onEventMainThread(CometEvent.Notification event);
    }

    interface ContestNotification {
        void onEventMainThread(CometEvent.ContestNotification event);
    }

    interface MarketingNotification {
        void onEventMainThread(CometEvent.MarketingNotification event);
    }

    interface AvatarDeclineNotification {
        void onEventMainThread(CometEvent.AvatarDeclineNotification event);
    }

    interface LikeNotification {
        void onEventMainThread(CometEvent.LikeNotification event);
    }

    interface BonusNotification {
        void onEventMainThread(CometEvent.BonusNotification event);
    }

    interface CommentNotification {
        void onEventMainThread(CometEvent.CommentNotification event);
    }

    interface FollowNotification {
        void onEventMainThread(CometEvent.FollowNotification event);
    }

    interface GuestNotification {
        void onEventMainThread(CometEvent.GuestNotification event);
    }

    interface OnlineChanged {
        void onEventMainThread(CometEvent.OnlineChanged event);
    }

    interface CounterChanged {
        void onEventMainThread(CometEvent.CounterChanged event);
    }

    interface SubscriptionChanged {
        void onEventMainThread(CometEvent.SubscriptionChanged event);
    }

    interface ActionAdd {
        void onEventMainThread(CometEvent.ActionAdd event);
    }

    interface ActionDelete {
        void onEventMainThread(CometEvent.ActionDelete event);
    }

    interface WishUpdate {
        void onEventMainThread(CometEvent.WishUpdate event);
    }

    interface WishDelete {
        void onEventMainThread(CometEvent.WishDelete event);
    }

    /**
     * Takes the abstract AllChatMessage, so ChatMessage objects fit this method as well as the
     * ChatMessage interface below.
     */
    interface AllChatMessage {
        void onEventMainThread(CometEvent.AllChatMessage event);
    }

    interface ChatMessage {
        void onEventMainThread(CometEvent.ChatMessage event);
    }

    interface ChatWriting {
        void onEventMainThread(CometEvent.ChatWriting event);
    }

    interface ChatDelivered {
        void onEventMainThread(CometEvent.ChatDelivered event);
    }

    interface ChatSeen {
        void onEventMainThread(CometEvent.ChatSeen event);
    }
}
