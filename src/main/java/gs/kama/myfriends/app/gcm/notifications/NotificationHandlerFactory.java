/*
 * Maps a push message type to the handler that parses and shows it, creating a new handler bound
 * to the given context on each call. UNREAD_CHATS, NEW_EVENTS, NEW_FOLLOWS, NEW_GIFT and NEW_WISH
 * get entity handlers, which pass an id to the opened activity. BONUS passes a numeric id. The
 * remaining mapped types show only the title and message.
 */
package gs.kama.myfriends.app.gcm.notifications;

import android.content.Context;

import gs.kama.myfriends.app.gcm.GcmMessageType;

public abstract class NotificationHandlerFactory {

    public static NotificationHandler create(Context context, GcmMessageType messageType) {

        NotificationHandler result;

        // A null messageType throws NullPointerException here, because switching on an enum calls
        // its ordinal.
        switch (messageType) {
            case AWAY:
                result = new AwayNotificationHandler(context);
                break;
            case UNREAD_CHATS:
                result = new ChatsNotificationHandler(context);
                break;
            case NEW_EVENTS:
                result = new EventNotificationHandler(context);
                break;
            case NEW_GUESTS:
                result = new GuestsNotificationHandler(context);
                break;
            case NEW_FOLLOWS:
                result = new FollowsNotificationHandler(context);
                break;
            case NEW_GIFT:
                result = new NewGiftNotificationHandler(context);
                break;
            case NEW_WISH:
                result = new NewWishNotificationHandler(context);
                break;
            case AVATAR_DECLINED:
                result = new AvatarDeclinedNotificationHandler(context);
                break;
            case MARKETING:
                result = new MarketingNotificationHandler(context);
                break;
            case COMEBACK_MESSAGE:
                result = new ComeBackNotificationHandler(context);
                break;
            case BONUS:
                result = new BonusNotificationHandler(context);
                break;
            // Any type without its own case, UNKNOWN included, gets the handler that reports
            // UNKNOWN, so it uses UNKNOWN's notification id and request code rather than those of
            // the incoming type.
            default:
                result = new UnknownNotificationHandler(context);
                break;
        }

        return result;
    }
}
