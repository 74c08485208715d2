/*
 * Turns each text frame from the comet web socket into a typed event posted on the default
 * EventBus. parse reads the envelope header first, records it as the last seen event and saves it,
 * then sendParsedEvent reads the same raw string again with a body type chosen by the header's
 * message type and wraps the result in the matching CometEvent. Notifications are routed by
 * payload subclass. Chat messages also update the stored chat message row before they are posted.
 * Counter changes go to a WebSocketSkipEventManager instead of straight to the bus, and destroy
 * releases that manager.
 */
package gs.kama.myfriends.app.service.handler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.blandware.android.atleap.AppContext;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.api.model.Counter;
import gs.kama.myfriends.app.api.model.MessageState;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.comet.EventHeader;
import gs.kama.myfriends.app.api.model.comet.EventMessage;
import gs.kama.myfriends.app.api.model.comet.EventResponse;
import gs.kama.myfriends.app.api.model.comet.message.ActionAddMessage;
import gs.kama.myfriends.app.api.model.comet.message.ActionDeleteMessage;
import gs.kama.myfriends.app.api.model.comet.message.BonusNotificationMessage;
import gs.kama.myfriends.app.api.model.comet.message.ChatDeliveredMessage;
import gs.kama.myfriends.app.api.model.comet.message.ChatIncomingMessage;
import gs.kama.myfriends.app.api.model.comet.message.ChatSeenMessage;
import gs.kama.myfriends.app.api.model.comet.message.ChatWritingMessage;
import gs.kama.myfriends.app.api.model.comet.message.ContestNotificationMessage;
import gs.kama.myfriends.app.api.model.comet.message.LikeNotificationMessage;
import gs.kama.myfriends.app.api.model.comet.message.OnlineChangedMessage;
import gs.kama.myfriends.app.api.model.comet.message.SubscriptionChangedMessage;
import gs.kama.myfriends.app.api.model.comet.message.WishDeleteMessage;
import gs.kama.myfriends.app.api.model.comet.message.WishUpdateMessage;
import gs.kama.myfriends.app.api.model.notification.AvatarDeclineNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.BonusNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.CommentNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.ContestNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.FollowNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.GuestNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.LikeNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.MarketingNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.NotificationItem;
import gs.kama.myfriends.app.api.model.notification.NotificationPayload;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.api.util.TypeUtils;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.service.event.LastWebSocketEvent;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.TextFormatUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.SQLException;

import org.joda.time.DateTime;

public class WebSocketEventParser {

    private static final String TAG = WebSocketEventParser.class.getSimpleName();

    private final ObjectMapper mObjectMapper;
    private final EventBus mEventBus;
    /**
     * Starts as whatever LastWebSocketEvent.readLast restores and is replaced by every frame with
     * a usable header; getLastWebSocketEvent hands it to the socket handler when it reconnects.
     */
    private LastWebSocketEvent mLastWebSocketEvent;
    private WebSocketSkipEventManager mSkipEventManager;

    public WebSocketEventParser(ObjectMapper objectMapper) {
        mEventBus = EventBus.getDefault();
        mObjectMapper = objectMapper;
        mSkipEventManager = WebSocketSkipEventManager.newInstance();
        mLastWebSocketEvent = LastWebSocketEvent.readLast();
    }

    /**
     * Empty or null input is logged and dropped. Any IOException, including Jackson parse errors,
     * is logged rather than thrown, so one malformed frame does not reach the socket callback that
     * called this.
     */
    public void parse(String message) {
        if (TextUtils.isEmpty(message)) {
            Log.w(TAG, "Cannot parse empty message.");
            return;
        }

        try {
            EventHeader header = readHeader(message);
            if (header != null) {
                // The header is saved before the body is dispatched, so a frame whose body later
                // fails to parse, or whose type has no branch, still counts as the last received
                // event.
                mLastWebSocketEvent = new LastWebSocketEvent(header);
                mLastWebSocketEvent.save();
                sendParsedEvent(header, message);
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot parse message.", e);
        }
    }

    /**
     * Reads only the envelope. The message is deserialised twice, here as EventResponse and again
     * in parseMessage for the typed body. A null response, a null header or a header without a
     * type gives null, and parse then skips the frame without recording it.
     */
    private EventHeader readHeader(String message) throws IOException {
        EventResponse eventResponse = mObjectMapper.readValue(message, EventResponse.class);
        if (eventResponse == null) {
            Log.w(TAG, "Cannot parse, empty response.");
            return null;
        }

        EventHeader eventHeader = eventResponse.get();
        if (eventHeader == null || eventHeader.getMessageType() == null) {
            Log.w(TAG, "Cannot parse, empty header or header type.");
            return null;
        }

        return eventHeader;
    }

    private void sendParsedEvent(EventHeader eventHeader, String message) throws IOException {
        if (eventHeader.getMessageType() == null) {
            return;
        }

        switch (eventHeader.getMessageType()) {
            // fireNotificationEvent posts a payload-specific event. The generic
            // CometEvent.Notification is posted only when it returns false: a null item, a null
            // payload, a payload of no listed subclass, or a bonus payload with no message.
            case NOTIFICATION:
                NotificationItem notificationItem = parseMessage(message, NotificationItem.class);
                boolean result = fireNotificationEvent(eventHeader, notificationItem);
                if (!result) {
                    fireEvent(new CometEvent.Notification(eventHeader, notificationItem));
                }
                break;
            case ONLINE_CHANGED:
                OnlineChangedMessage onlineChangedMessage = parseMessage(message, OnlineChangedMessage.class);
                fireEvent(new CometEvent.OnlineChanged(eventHeader, onlineChangedMessage));
                break;
            case COUNTER_CHANGED:
                Counter.List counterChangedMessage = parseMessage(message, Counter.List.class);
                CometEvent.CounterChanged event = new CometEvent.CounterChanged(eventHeader, counterChangedMessage);
                // Counter events are not posted here. The skip manager gets both the header and
                // the built event and decides what reaches subscribers.
                mSkipEventManager.fireEvent(eventHeader, event);
                break;
            case SUBSCRIPTION_CHANGED:
                SubscriptionChangedMessage subscriptionChangedMessage = parseMessage(message, SubscriptionChangedMessage.class);
                fireEvent(new CometEvent.SubscriptionChanged(eventHeader, subscriptionChangedMessage));
                break;
            case ACTIVITY_ADD:
                ActionAddMessage actionAddMessage = parseMessage(message, ActionAddMessage.class);
                fireEvent(new CometEvent.ActionAdd(eventHeader, actionAddMessage));
                break;
            case ACTIVITY_DELETE:
                ActionDeleteMessage actionDeleteMessage = parseMessage(message, ActionDeleteMessage.class);
                fireEvent(new CometEvent.ActionDelete(eventHeader, actionDeleteMessage));
                break;
            case WISH_UPDATE:
                WishUpdateMessage wishUpdateMessage = parseMessage(message, WishUpdateMessage.class);
                fireEvent(new CometEvent.WishUpdate(eventHeader, wishUpdateMessage));
                break;
            case WISH_DELETE:
                WishDeleteMessage wishDeleteMessage = parseMessage(message, WishDeleteMessage.class);
                fireEvent(new CometEvent.WishDelete(eventHeader, wishDeleteMessage));
                break;
            case CHAT_MESSAGE:
                // The first character of the chat text is capitalised before the database update
                // and the post, so both see the same text. A null body or a null inner chat
                // message skips this, and fireChatEvent then returns without posting anything.
                ChatIncomingMessage chatMessage = parseMessage(message, ChatIncomingMessage.class);
                if (chatMessage != null && chatMessage.getChatMessage() != null) {
                    String text = chatMessage.getChatMessage().getMessage();
                    text = TextFormatUtils.capitalizeFirstChar(text);
                    chatMessage.getChatMessage().setMessage(text);
                }
                fireChatEvent(eventHeader, chatMessage);
                break;
            case CHAT_MESSAGE_WRITING:
                ChatWritingMessage chatWritingMessage = parseMessage(message, ChatWritingMessage.class);
                fireEvent(new CometEvent.ChatWriting(eventHeader, chatWritingMessage));
                break;
            case CHAT_MESSAGE_DELIVERED:
                ChatDeliveredMessage chatDeliveredMessage = parseMessage(message, ChatDeliveredMessage.class);
                fireEvent(new CometEvent.ChatDelivered(eventHeader, chatDeliveredMessage));
                break;
            case CHAT_MESSAGE_SEEN:
                ChatSeenMessage chatSeenMessage = parseMessage(message, ChatSeenMessage.class);
                fireEvent(new CometEvent.ChatSeen(eventHeader, chatSeenMessage));
                break;
            // Unknown types are only logged, after parse has already saved their header.
            default:
                Log.w(TAG, "Cannot parse message, unknown message type.");
                break;
        }
    }

    /**
     * Builds the generic type EventMessage<type> through TypeUtils.parameterize and Jackson's type
     * factory, so the envelope's body is bound to the requested class instead of a generic map.
     * The unwrapped body is returned, and it can be null.
     */
    @SuppressWarnings("unchecked")
    private <T> T parseMessage(String entry, Class<T> type) throws IOException {
        Type amtType = TypeUtils.parameterize(EventMessage.class, type);
        JavaType deserializationType = mObjectMapper.getTypeFactory().constructType(amtType);
        EventMessage<T> value = mObjectMapper.readValue(entry, deserializationType);
        return value.get();
    }

    private void fireEvent(Object event) {
        mEventBus.post(event);
    }

    /**
     * Tests the payload against each known subclass in turn, and the first match wins. It returns
     * true whenever a recognised payload was handled, including a contest payload with a null
     * message, where nothing is posted. The only recognised case that returns false is a bonus
     * payload without a message.
     */
    private boolean fireNotificationEvent(EventHeader header, NotificationItem notification) throws JsonProcessingException {
        if (notification == null || notification.getPayload() == null) {
            return false;
        }

        boolean dispatchToSuper = false;

        NotificationPayload payload = notification.getPayload();
        if (payload instanceof GuestNotificationPayload) {
            // GuestNotification
            GuestNotificationPayload payloads = (GuestNotificationPayload) payload;
            fireEvent(new CometEvent.GuestNotification(header, notification, payloads.getMessage()));
            dispatchToSuper = true;
        } else if (payload instanceof LikeNotificationPayload) {
            LikeNotificationPayload payloads = (LikeNotificationPayload) payload;
            LikeNotificationMessage message = payloads.getMessage();
            // The like message is given the mapper through updatePayload before it is posted. A
            // bonus notification's nested like message gets the same treatment below.
            message.updatePayload(mObjectMapper);

            fireEvent(new CometEvent.LikeNotification(header, notification, message));
            dispatchToSuper = true;
        } else if (payload instanceof CommentNotificationPayload) {
            // CommentNotification
            CommentNotificationPayload payloads = (CommentNotificationPayload) payload;
            fireEvent(new CometEvent.CommentNotification(header, notification, payloads.getMessage()));
            dispatchToSuper = true;
        } else if (payload instanceof FollowNotificationPayload) {
            // FollowNotification
            FollowNotificationPayload payloads = (FollowNotificationPayload) payload;
            fireEvent(new CometEvent.FollowNotification(header, notification, payloads.getMessage()));
            dispatchToSuper = true;
        } else if (payload instanceof AvatarDeclineNotificationPayload) {
            // AvatarDeclineNotification
            AvatarDeclineNotificationPayload payloads = (AvatarDeclineNotificationPayload) payload;
            fireEvent(new CometEvent.AvatarDeclineNotification(header, notification, payloads.getMessage()));
            dispatchToSuper = true;
        } else if (payload instanceof MarketingNotificationPayload) {
            // MarketingNotification
            MarketingNotificationPayload payloads = (MarketingNotificationPayload) payload;
            fireEvent(new CometEvent.MarketingNotification(header, notification, payloads.getMessage()));
            dispatchToSuper = true;
        } else if (payload instanceof ContestNotificationPayload) {
            // ContestNotificationPayload
            ContestNotificationPayload payloads = (ContestNotificationPayload) payload;
            ContestNotificationMessage message = payloads.getMessage();
            if (message != null) {
                CometEvent.ContestNotification event = new CometEvent.ContestNotification(header, notification, message);
                // Contest messages of type ACCEPTED_FOR_REVIEW are posted sticky, so EventBus
                // keeps the latest one and delivers it to subscribers that register later. Every
                // other contest type is delivered once, to current subscribers only.
                if (message.getType() == ContestNotificationMessage.MessageType.ACCEPTED_FOR_REVIEW) {
                    mEventBus.postSticky(event);
                } else {
                    fireEvent(event);
                }
            }
            dispatchToSuper = true;
        } else if (payload instanceof BonusNotificationPayload) {
            // BonusNotification
            BonusNotificationPayload payloads = (BonusNotificationPayload) payload;
            BonusNotificationMessage message = payloads.getMessage();
            if (message != null) {
                LikeNotificationMessage likeMessage = message.getLikeMessage();
                if (likeMessage != null) {
                    likeMessage.updatePayload(mObjectMapper);
                }

                fireEvent(new CometEvent.BonusNotification(header, notification, message));
                dispatchToSuper = true;
            }
        }

        return dispatchToSuper;
    }

    /**
     * The stored chat row is updated and content observers are notified before
     * CometEvent.ChatMessage is posted. A database failure is logged inside
     * updateChatMessageIdAndState and does not stop the post.
     */
    private void fireChatEvent(EventHeader header, ChatIncomingMessage event) throws JsonProcessingException {
        if (event == null || event.getChatMessage() == null) {
            return;
        }

        updateChatMessageIdAndState(event);
        fireEvent(new CometEvent.ChatMessage(header, event));
    }

    /**
     * Finds the local row by correlation id and writes the server's message id, creation date and
     * state into it. The lt condition only lets the state move forward. If the stored state
     * already compares equal to or greater than the incoming one, the row is left as it is. A
     * repeated frame therefore matches zero rows the second time.
     */
    private void updateChatMessageIdAndState(@NonNull ChatIncomingMessage event) {
        String correlationId = event.getCorrelationId();
        long messageId = event.getChatMessage().getMessageId();
        DateTime creationDate = event.getChatMessage().getCreationDate();
        MessageState messageState = event.getChatMessage().getMessageState();

        try {
            DefaultDatabaseHelper operableHelper = DefaultDatabaseHelper.getInstance(AppContext.getContext());
            Dao<ChatMessage, Long> dao = operableHelper.getDao(ChatMessage.class);
            UpdateBuilder<ChatMessage, Long> builder = dao.updateBuilder();
            builder.updateColumnValue("message_id", messageId);
            builder.updateColumnValue("creation_date", creationDate);
            builder.updateColumnValue("message_state", messageState);
            builder.where().eq("correlation_id", correlationId).and().lt("message_state", messageState);

            // updateResult is 0 when no local row has this correlation id or the state is not
            // behind. The chat messages URI is still notified in that case.
            int updateResult = dao.update(builder.prepare());
            L.i("updated: " + updateResult + ", messageId: " + messageId
                    + ", new state: " + messageState
                    + ", creationDate: " + creationDate.getMillis());
            DbUtils.notifyChange(DefaultContract.ChatMessage.CHAT_MESSAGES_URI);
        } catch (SQLException e) {
            L.e("Error updating chat message", e);
        }
    }

    /**
     * Read by WebSocketHandler on a reconnect to choose where the server's history should resume.
     */
    @Nullable
    public LastWebSocketEvent getLastWebSocketEvent() {
        return mLastWebSocketEvent;
    }

    /**
     * WebSocketHandler.destroy calls this before it queues its own shutdown message.
     */
    public void destroy() {
        mSkipEventManager.destroy();
    }

}
