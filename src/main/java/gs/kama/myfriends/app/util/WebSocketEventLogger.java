/*
 * Logs every comet event it subscribes to, and as a Fragment its subscription follows the host's
 * lifecycle. It registers itself on the default greenrobot EventBus in onCreate and unregisters in
 * onDestroy, so only events posted between those two calls reach it. EventBus sends each posted
 * CometEvent subtype to the onEventMainThread overload that takes that type and runs it on the
 * main thread. Each handler writes one log line: the type name and the event's message, plus a
 * type-specific field joined by " | " for the notification types, at a level that depends on the
 * type.
 */
package gs.kama.myfriends.app.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.event.comet.CometEventListener;

public class WebSocketEventLogger extends Fragment
        implements CometEventListener.Notification, CometEventListener.GuestNotification,
        CometEventListener.LikeNotification, CometEventListener.BonusNotification,
        CometEventListener.CommentNotification, CometEventListener.FollowNotification,
        CometEventListener.OnlineChanged, CometEventListener.CounterChanged,
        CometEventListener.SubscriptionChanged, CometEventListener.ActionAdd,
        CometEventListener.ActionDelete, CometEventListener.WishUpdate,
        CometEventListener.WishDelete, CometEventListener.AllChatMessage,
        CometEventListener.ChatMessage, CometEventListener.ChatWriting,
        CometEventListener.ChatDelivered, CometEventListener.ChatSeen,
        CometEventListener.AvatarDeclineNotification {
    /**
     * Log tag shared by all handlers; it is the simple class name, "WebSocketEventLogger".
     */
    public static final String TAG = WebSocketEventLogger.class.getSimpleName();

    /**
     * The process-wide default bus; events must be posted to this same instance for these handlers
     * to fire.
     */
    private final EventBus mEventBus = EventBus.getDefault();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes after super.onCreate; from here on, each matching event posted on the
        // bus is delivered to this instance.
        mEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops delivery first, so no handler runs on a
        // fragment being torn down and the bus drops its reference to this instance.
        mEventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(CometEvent.Notification event) {
        // Plain notifications use debug level. Most other types use info; counter, subscription
        // and typing changes use warn; action and wish deletes and delivery receipts use error.
        Log.d(TAG, "Notification: " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.GuestNotification event) {
        Log.i(TAG, "GuestNotification: " + event.getGuest() + " | " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.LikeNotification event) {
        Log.i(TAG, "LikeNotification: " + event.getLikeMessage() + " | " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.BonusNotification event) {
        Log.i(TAG, "BonusNotification: " + event.getBonusMessage() + " | " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.CommentNotification event) {
        Log.i(TAG, "CommentNotification: " + event.getCommentMessage() + " | " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.FollowNotification event) {
        Log.i(TAG, "FollowNotification: " + event.getFollowMessage() + " | " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.OnlineChanged event) {
        Log.i(TAG, "OnlineChanged: " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.CounterChanged event) {
        Log.w(TAG, "CounterChanged: " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.SubscriptionChanged event) {
        Log.w(TAG, "SubscriptionChanged: " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.ActionAdd event) {
        Log.i(TAG, "ActionAdd: " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.ActionDelete event) {
        Log.e(TAG, "ActionDelete: " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.WishUpdate event) {
        Log.i(TAG, "WishUpdate: " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.WishDelete event) {
        Log.e(TAG, "WishDelete: " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.AllChatMessage event) {
        Log.d(TAG, "AllChatMessage: " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.ChatMessage event) {
        Log.i(TAG, "ChatMessage: " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.ChatWriting event) {
        Log.w(TAG, "ChatWriting: " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.ChatDelivered event) {
        Log.e(TAG, "ChatDelivered: " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.ChatSeen event) {
        Log.i(TAG, "ChatSeen: " + event.getMessage());
    }

    @Override
    public void onEventMainThread(CometEvent.AvatarDeclineNotification event) {
        // As in the other notification handlers, the type-specific text comes first and the shared
        // message second, e.g. "AvatarDeclineNotification: X | Y".
        Log.i(TAG, "AvatarDeclineNotification: " + event.getAvatarDeclineMessage() + " | " +
                event.getMessage());
    }
}
