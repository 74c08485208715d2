/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * NotificationApiService - each user's notifications of what other users (or the staff) did,
 * newest first, and marking them read. Other areas add one with add(...).
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NotificationApi {

    /** One notification: the NotificationPayload fields and the payload's message. */
    static final class Notification {
        final String id;
        final String type;
        final String toUserId;
        final String fromUserId;
        final long created = System.currentTimeMillis();
        final Map<String, Object> message;
        boolean seen;

        Notification(String id, String type, String toUserId, String fromUserId, Map<String, Object> message) {
            this.id = id;
            this.type = type;
            this.toUserId = toUserId;
            this.fromUserId = fromUserId;
            this.message = message;
        }
    }

    private final State mState;
    /** Every notification, oldest first. */
    private final List<Notification> mNotifications = new ArrayList<>();
    private long mLastId;

    NotificationApi(State state, Router router) {
        mState = state;
        state.notifications = this;
        router.add("GET", "/notifications", this::list);
        router.add("PUT", "/notifications/all", call -> {
            State.User user = call.requireUser();
            for (Notification notification : mNotifications) {
                if (notification.toUserId.equals(user.id)) {
                    notification.seen = true;
                }
            }
            return true;
        });
        router.add("PUT", "/notifications", this::read);
    }

    /** Tells the user what another user (null: the staff) did; returns the notification's id. */
    String add(State.User to, State.User from, String type, Map<String, Object> message) {
        Notification notification = new Notification("n" + (++mLastId), type, to.id, from == null ? null : from.id,
                message == null ? new LinkedHashMap<>() : message);
        mNotifications.add(notification);
        if (mState.comet != null) {
            mState.comet.push(to.id, "NOTIFICATION", Json.map("payload", payload(notification, to)));
        }
        return notification.id;
    }

    /**
     * The notification as the app's NotificationPayload reads it. The staff's notifications name
     * the user as their source: the app opens a notification only when it has a source profile.
     */
    private Map<String, Object> payload(Notification notification, State.User user) {
        State.User source = notification.fromUserId == null ? user : mState.users.get(notification.fromUserId);
        return Json.map(
                "type", notification.type,
                "id", notification.id,
                "created", Instant.ofEpochMilli(notification.created).toString(),
                "seen", notification.seen,
                "sourceUserProfileInfo", source == null ? null : mState.profiles.profile(source, user),
                "message", notification.message);
    }

    boolean seen(State.User user, String id) {
        for (Notification notification : mNotifications) {
            if (notification.id.equals(id) && notification.toUserId.equals(user.id)) {
                return notification.seen;
            }
        }
        throw new IllegalArgumentException("No notification " + id);
    }

    /** A page, newest first, of the notifications older than the one with the id "from". */
    private Object list(Call call) {
        State.User user = call.requireUser();
        int count = call.queryInt("count", 20);
        String from = call.query("from");
        boolean started = from == null || from.isEmpty();
        List<Object> page = new ArrayList<>();
        for (int i = mNotifications.size() - 1; i >= 0 && page.size() < count; i--) {
            Notification notification = mNotifications.get(i);
            if (!notification.toUserId.equals(user.id)) {
                continue;
            }
            if (started) {
                page.add(Json.map("payload", payload(notification, user)));
            } else if (notification.id.equals(from)) {
                started = true;
            }
        }
        return page;
    }

    /** Marks the listed notifications (NotificationBody.NotificationIds) of the user read. */
    private Object read(Call call) {
        State.User user = call.requireUser();
        JsonNode ids = call.body.path("notificationIds");
        if (!ids.isArray()) {
            throw ApiError.invalid("requestError", "notificationIds", "fieldIsRequired");
        }
        for (JsonNode id : ids) {
            for (Notification notification : mNotifications) {
                if (notification.id.equals(id.asText()) && notification.toUserId.equals(user.id)) {
                    notification.seen = true;
                }
            }
        }
        return true;
    }
}
