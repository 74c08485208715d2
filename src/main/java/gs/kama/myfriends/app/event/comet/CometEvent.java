/*
 * Defines the typed event objects built from comet messages. Each one pairs an EventHeader with
 * one payload through AbstractCometEvent, and the generic argument fixes the payload type.
 * Notification events hold a NotificationItem as their payload, and their subclasses add a second,
 * more specific object that is read through its own getter rather than getMessage. Chat, wish,
 * action, online, counter and subscription events hold their message directly. Callers pick the
 * class and pass the header and payload, and the matching interface in CometEventListener takes
 * each class as its handler parameter.
 */
package gs.kama.myfriends.app.event.comet;

import gs.kama.myfriends.app.api.model.Counter;
import gs.kama.myfriends.app.api.model.Guest;
import gs.kama.myfriends.app.api.model.comet.EventHeader;
import gs.kama.myfriends.app.api.model.comet.message.ActionAddMessage;
import gs.kama.myfriends.app.api.model.comet.message.ActionDeleteMessage;
import gs.kama.myfriends.app.api.model.comet.message.AvatarDeclinedNotificationMessage;
import gs.kama.myfriends.app.api.model.comet.message.BonusNotificationMessage;
import gs.kama.myfriends.app.api.model.comet.message.ChatDeliveredMessage;
import gs.kama.myfriends.app.api.model.comet.message.ChatIncomingMessage;
import gs.kama.myfriends.app.api.model.comet.message.ChatSeenMessage;
import gs.kama.myfriends.app.api.model.comet.message.ChatWritingMessage;
import gs.kama.myfriends.app.api.model.comet.message.CommentNotificationMessage;
import gs.kama.myfriends.app.api.model.comet.message.ContestNotificationMessage;
import gs.kama.myfriends.app.api.model.comet.message.FollowNotificationMessage;
import gs.kama.myfriends.app.api.model.comet.message.LikeNotificationMessage;
import gs.kama.myfriends.app.api.model.comet.message.MarketingNotificationMessage;
import gs.kama.myfriends.app.api.model.comet.message.OnlineChangedMessage;
import gs.kama.myfriends.app.api.model.comet.message.SubscriptionChangedMessage;
import gs.kama.myfriends.app.api.model.comet.message.WishDeleteMessage;
import gs.kama.myfriends.app.api.model.comet.message.WishUpdateMessage;
import gs.kama.myfriends.app.api.model.notification.NotificationItem;

/**
 * Serves only as a namespace: no class declared inside implements it, so CometEvent itself is
 * never the type of an event object.
 */
public interface CometEvent {

    /**
     * Left non-final so the specialised notifications below can extend it. Each of them is
     * therefore also accepted wherever a Notification is expected, and getMessage on each returns
     * the shared NotificationItem.
     */
    class Notification extends AbstractCometEvent<NotificationItem> {
        public Notification(EventHeader header, NotificationItem message) {
            super(header, message);
        }
    }

    final class ContestNotification extends Notification {
        /**
         * Kept apart from the inherited payload: the base class field of the same name is private,
         * so the two do not clash. getMessage still returns the NotificationItem, while
         * getContestMessage returns this object.
         */
        private final ContestNotificationMessage mMessage;
        public ContestNotification(EventHeader header, NotificationItem message, ContestNotificationMessage contestNotificationMessage) {
            super(header, message);
            mMessage = contestNotificationMessage;
        }
        /**
         * Returns the contest-specific object given to the constructor; the general item comes
         * from getMessage.
         */
        public ContestNotificationMessage getContestMessage() {
            return mMessage;
        }
    }

    /**
     * Same shape as ContestNotification, with a MarketingNotificationMessage as the extra object.
     */
    final class MarketingNotification extends Notification {
        private final MarketingNotificationMessage mMessage;
        public MarketingNotification(EventHeader header, NotificationItem message, MarketingNotificationMessage marketingNotificationMessage) {
            super(header, message);
            mMessage = marketingNotificationMessage;
        }
        public MarketingNotificationMessage getMarketingMessage() {
            return mMessage;
        }
    }

    /**
     * Same shape again, with an AvatarDeclinedNotificationMessage as the extra object.
     */
    final class AvatarDeclineNotification extends Notification {
        private final AvatarDeclinedNotificationMessage mMessage;
        public AvatarDeclineNotification(EventHeader header, NotificationItem message, AvatarDeclinedNotificationMessage avatarDeclinedNotificationMessage) {
            super(header, message);
            mMessage = avatarDeclinedNotificationMessage;
        }
        public AvatarDeclinedNotificationMessage getAvatarDeclineMessage() {
            return mMessage;
        }
    }

    /**
     * Unlike its siblings, the extra object here is a Guest model rather than a comet message
     * type.
     */
    final class GuestNotification extends Notification {
        private final Guest mGuest;

        public GuestNotification(EventHeader header, NotificationItem message, Guest guest) {
            super(header, message);
            mGuest = guest;
        }

        public Guest getGuest(){
            return mGuest;
        }
    }

    /**
     * Same shape, with a LikeNotificationMessage as the extra object.
     */
    final class LikeNotification extends Notification {
        private final LikeNotificationMessage mMessage;
        public LikeNotification(EventHeader header, NotificationItem message, LikeNotificationMessage likeNotificationMessage) {
            super(header, message);
            mMessage = likeNotificationMessage;
        }
        public LikeNotificationMessage getLikeMessage() {
            return mMessage;
        }
    }

    final class BonusNotification extends Notification {
        private final BonusNotificationMessage message;

        /**
         * The parameter "item" is the NotificationItem handed to the base class, and "message" is
         * the bonus-specific object kept here.
         */
        public BonusNotification(EventHeader header, NotificationItem item, BonusNotificationMessage message) {
            super(header, item);
            this.message = message;
        }
        public BonusNotificationMessage getBonusMessage(){
            return message;
        }
    }

    /**
     * Same shape, with a CommentNotificationMessage as the extra object.
     */
    final class CommentNotification extends Notification {
        private final CommentNotificationMessage mMessage;
        public CommentNotification(EventHeader header, NotificationItem message, CommentNotificationMessage commentNotificationMessage) {
            super(header, message);
            mMessage = commentNotificationMessage;
        }
        public CommentNotificationMessage getCommentMessage() {
            return mMessage;
        }
    }

    /**
     * Same shape, with a FollowNotificationMessage as the extra object.
     */
    final class FollowNotification extends Notification {
        private final FollowNotificationMessage mMessage;

        public FollowNotification(EventHeader header, NotificationItem message, FollowNotificationMessage followNotificationMessage) {
            super(header, message);
            mMessage = followNotificationMessage;
        }

        public FollowNotificationMessage getFollowMessage(){
            return mMessage;
        }
    }

    /**
     * Carries its message as the sole payload, so getMessage returns the OnlineChangedMessage
     * itself. The classes below, through ChatSeen, follow the same pattern with their own message
     * types.
     */
    final class OnlineChanged extends AbstractCometEvent<OnlineChangedMessage> {
        public OnlineChanged(EventHeader header, OnlineChangedMessage message) {
            super(header, message);
        }
    }

    /**
     * The payload is a Counter.List, a model type rather than a comet message class.
     */
    final class CounterChanged extends AbstractCometEvent<Counter.List> {
        public CounterChanged(EventHeader header, Counter.List message) {
            super(header, message);
        }
    }

    final class SubscriptionChanged extends AbstractCometEvent<SubscriptionChangedMessage> {
        public SubscriptionChanged(EventHeader header, SubscriptionChangedMessage message) {
            super(header, message);
        }
    }

    final class ActionAdd extends AbstractCometEvent<ActionAddMessage> {
        public ActionAdd(EventHeader header, ActionAddMessage message) {
            super(header, message);
        }
    }

    final class ActionDelete extends AbstractCometEvent<ActionDeleteMessage> {
        public ActionDelete(EventHeader header, ActionDeleteMessage message) {
            super(header, message);
        }
    }

    final class WishUpdate extends AbstractCometEvent<WishUpdateMessage> {
        public WishUpdate(EventHeader header, WishUpdateMessage message) {
            super(header, message);
        }
    }

    final class WishDelete extends AbstractCometEvent<WishDeleteMessage> {
        public WishDelete(EventHeader header, WishDeleteMessage message) {
            super(header, message);
        }
    }

    /**
     * Abstract, so only subclasses can be created. ChatMessage is the one declared here and adds
     * nothing beyond this type, so code that takes an AllChatMessage also receives ChatMessage
     * objects.
     */
    abstract class AllChatMessage extends AbstractCometEvent<ChatIncomingMessage> {
        public AllChatMessage(EventHeader header, ChatIncomingMessage message) {
            super(header, message);
        }
    }

    /**
     * Concrete chat event that passes the header and ChatIncomingMessage straight through to
     * AllChatMessage.
     */
    final class ChatMessage extends AllChatMessage {
        public ChatMessage(EventHeader header, ChatIncomingMessage message) {
            super(header, message);
        }
    }

    final class ChatWriting extends AbstractCometEvent<ChatWritingMessage> {
        public ChatWriting(EventHeader header, ChatWritingMessage message) {
            super(header, message);
        }
    }

    final class ChatDelivered extends AbstractCometEvent<ChatDeliveredMessage> {
        public ChatDelivered(EventHeader header, ChatDeliveredMessage message) {
            super(header, message);
        }
    }

    final class ChatSeen extends AbstractCometEvent<ChatSeenMessage> {
        public ChatSeen(EventHeader header, ChatSeenMessage message) {
            super(header, message);
        }
    }
}
