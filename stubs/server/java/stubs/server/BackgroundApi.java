/*
 * Part of the stand-in of the app's server (see StubServer): the screen activity counts the app's
 * background service sends (StatApiService's "seen" call; "open" counts a post and is FeedApi's),
 * and test hooks reading what the background jobs left on the server (devices, pings, statistics
 * events). Store receipts go to PaymentApi.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackgroundApi {

    private final State mState;
    /** Seen counts by user id, then by screen context (the X-UI-Context header). */
    private final Map<String, Map<String, Long>> mSeen = new LinkedHashMap<>();

    BackgroundApi(State state, Router router) {
        mState = state;
        state.background = this;
        router.add("POST", "/statistics/activities/seen", this::seen);
    }

    /** Adds the posts a screen showed to its count (the StatHandler's context key). */
    private Object seen(Call call) {
        State.User user = call.requireUser();
        long count = call.body.path("count").asLong();
        if (count <= 0 || call.uiContext == null) {
            throw ApiError.invalid("statisticsError", "count", "invalidFieldValue");
        }
        mSeen.computeIfAbsent(user.id, id -> new LinkedHashMap<>()).merge(call.uiContext, count, Long::sum);
        return true;
    }

    // --- Hooks for tests ---

    /** The seen count the user's app reported for the screen context (e.g. "NOTIFICATIONS"). */
    public long seen(String login, String context) {
        synchronized (mState) {
            Map<String, Long> counts = mSeen.get(user(login).id);
            Long count = counts == null ? null : counts.get(context);
            return count == null ? 0 : count;
        }
    }

    /** A copy of the device's record (deviceType, pushSubscriptionId, subscribed), or null. */
    public Map<String, Object> device(String login, String deviceId) {
        synchronized (mState) {
            Map<String, Object> device = user(login).devices.get(deviceId);
            return device == null ? null : new LinkedHashMap<>(device);
        }
    }

    /** The position the user's app last sent ({latitude, longitude}), or null. */
    public Double[] position(String login) {
        synchronized (mState) {
            State.User user = user(login);
            return user.latitude == null ? null : new Double[]{user.latitude, user.longitude};
        }
    }

    /** When the user was last seen online (a call or a ping), in milliseconds. */
    public long lastSeen(String login) {
        synchronized (mState) {
            return user(login).lastSeen;
        }
    }

    /** The "event_type" of each statistics event posted to the gateway, oldest first. */
    public List<String> statisticsTypes() {
        synchronized (mState) {
            List<String> types = new ArrayList<>();
            for (JsonNode event : mState.statistics) {
                types.add(event.path("event_type").asText());
            }
            return types;
        }
    }

    private State.User user(String login) {
        State.User user = mState.findByLogin(login);
        if (user == null) {
            throw new IllegalArgumentException("No user " + login);
        }
        return user;
    }
}
