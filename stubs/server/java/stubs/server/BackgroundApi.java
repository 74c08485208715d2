/*
 * Part of the stand-in of the app's server (see StubServer): what the app's background service
 * sends - StatApiService's screen activity counts and PaymentApiService's store receipts - and
 * test hooks reading what the background jobs left on the server (devices, pings, locations,
 * statistics events).
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackgroundApi {

    private final State mState;
    /** Seen and opened counts by user id, then "seen:CONTEXT" or "open:CONTEXT". */
    private final Map<String, Map<String, Long>> mActivity = new LinkedHashMap<>();
    /** Receipts the app sent, by user id: "goldPack:<transaction>:<receipt>" or "subscription:<receipt>". */
    private final Map<String, List<String>> mReceipts = new LinkedHashMap<>();

    BackgroundApi(State state, Router router) {
        mState = state;
        state.background = this;
        router.add("POST", "/statistics/activities/seen", call -> activity(call, "seen", call.body.path("count").asLong()));
        router.add("POST", "/statistics/activities/open", call -> activity(call, "open", 1));
        router.add("POST", "/payments/transactions/{transactionId}/complete", this::completeGoldPack);
        router.add("POST", "/android/users/self/vip/subscriptions/recharge", this::completeSubscription);
    }

    /** Counts screen activity under the X-UI-Context header (the StatHandler's context key). */
    private Object activity(Call call, String kind, long count) {
        State.User user = call.requireUser();
        if (count <= 0) {
            throw ApiError.invalid("statisticsError", "count", "invalidFieldValue");
        }
        String key = kind + ":" + call.uiContext;
        mActivity.computeIfAbsent(user.id, id -> new LinkedHashMap<>()).merge(key, count, Long::sum);
        return true;
    }

    /**
     * Store receipts are checked with the store, which cannot be reached here: each one is kept
     * as received and not confirmed, so nothing is credited (billing stays unpaid).
     */
    private Object completeGoldPack(Call call) {
        State.User user = call.requireUser();
        JsonNode data = call.body.path("transactionData");
        receipts(user).add("goldPack:" + call.param("transactionId") + ":" + data.path("receipt").asText());
        return false;
    }

    private Object completeSubscription(Call call) {
        State.User user = call.requireUser();
        receipts(user).add("subscription:" + call.text("receipt"));
        return false;
    }

    private List<String> receipts(State.User user) {
        return mReceipts.computeIfAbsent(user.id, id -> new ArrayList<>());
    }

    // --- Hooks for tests ---

    /** The seen count the user's app reported for the screen context (e.g. "NOTIFICATIONS"). */
    public long seen(String login, String context) {
        synchronized (mState) {
            Map<String, Long> counts = mActivity.get(user(login).id);
            Long count = counts == null ? null : counts.get("seen:" + context);
            return count == null ? 0 : count;
        }
    }

    /** The receipts the user's app sent, oldest first. */
    public List<String> receipts(String login) {
        synchronized (mState) {
            return new ArrayList<>(receipts(user(login)));
        }
    }

    /** A copy of the device's record (deviceType, pushSubscriptionId, subscribed), or null. */
    public Map<String, Object> device(String login, String deviceId) {
        synchronized (mState) {
            Map<String, Object> device = user(login).devices.get(deviceId);
            return device == null ? null : new LinkedHashMap<>(device);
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
