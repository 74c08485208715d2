/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * SubscriptionApiService - a user's followers, followings and friends (users who follow each
 * other), follow and unfollow. The follows live in State.User.followings.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SubscriptionApi {

    private final State mState;
    private long mLastSortValue;

    SubscriptionApi(State state, Router router) {
        mState = state;
        router.add("GET", "/users/{id}/followers", call -> list(call, "followers"));
        router.add("GET", "/users/{id}/followings", call -> list(call, "followings"));
        router.add("GET", "/users/{id}/friends", call -> list(call, "friends"));
        router.add("POST", "/users/{id}/follow", call -> follow(call, true));
        router.add("POST", "/users/{id}/unfollow", call -> follow(call, false));
    }

    /**
     * One page (SubscribedProfile.List) of the kind, newest first: entries whose sort value is
     * below "from", whose name, surname or nickname starts with "prefix" when one is given.
     */
    private Object list(Call call, String kind) {
        State.User viewer = call.requireUser();
        State.User owner = user(call.param("id"), viewer);
        Long from = call.queryDouble("from") == null ? null : call.queryDouble("from").longValue();
        int limit = call.queryInt("limit", 50);
        String prefix = call.query("prefix") == null ? "" : call.query("prefix").trim().toLowerCase(Locale.ROOT);
        List<Map.Entry<State.User, Long>> found = new ArrayList<>();
        for (Map.Entry<State.User, Long> entry : entries(mState, owner, kind).entrySet()) {
            if (!entry.getKey().isGone() && (from == null || entry.getValue() < from) && matches(entry.getKey(), prefix)) {
                found.add(entry);
            }
        }
        found.sort(Map.Entry.<State.User, Long>comparingByValue().reversed());
        List<Object> page = new ArrayList<>();
        for (Map.Entry<State.User, Long> entry : found.subList(0, Math.min(limit, found.size()))) {
            page.add(Json.map("user", ProfileApi.profile(mState, entry.getKey(), viewer), "sortValue", entry.getValue()));
        }
        return page;
    }

    /** The followers, followings or friends of the user, with their sort values. */
    static Map<State.User, Long> entries(State state, State.User owner, String kind) {
        Map<State.User, Long> entries = new LinkedHashMap<>();
        for (State.User user : state.users.values()) {
            Long follows = owner.followings.get(user.id);
            Long followed = user.followings.get(owner.id);
            if ("followings".equals(kind) && follows != null) {
                entries.put(user, follows);
            } else if ("followers".equals(kind) && followed != null) {
                entries.put(user, followed);
            } else if ("friends".equals(kind) && follows != null && followed != null) {
                // Friends since the later of the two follows.
                entries.put(user, Math.max(follows, followed));
            }
        }
        return entries;
    }

    /** Follows (or unfollows) another user; following a user who banned the caller is refused. */
    private Object follow(Call call, boolean follow) {
        State.User user = call.requireUser();
        State.User other = user(call.param("id"), user);
        if (other == user) {
            throw ApiError.invalid("subscriptionError", "id", "invalidFieldValue");
        }
        if (follow) {
            if (other.banned.contains(user.id)) {
                throw ApiError.userUnavailable();
            }
            if (!user.followings.containsKey(other.id)) {
                user.followings.put(other.id, nextSortValue());
            }
        } else {
            user.followings.remove(other.id);
        }
        return true;
    }

    /** The user of the id ("self" is the caller). */
    private State.User user(String id, State.User viewer) {
        State.User user = "self".equals(id) ? viewer : mState.users.get(id);
        if (user == null || user.isGone()) {
            throw ApiError.userUnavailable();
        }
        return user;
    }

    /** The follow time in milliseconds, made unique so that paging by it never skips a follow. */
    private long nextSortValue() {
        mLastSortValue = Math.max(System.currentTimeMillis(), mLastSortValue + 1);
        return mLastSortValue;
    }

    private static boolean matches(State.User user, String prefix) {
        return prefix.isEmpty() || startsWith(user.name, prefix) || startsWith(user.surname, prefix)
                || startsWith(user.nickname, prefix);
    }

    private static boolean startsWith(String value, String prefix) {
        return value != null && value.toLowerCase(Locale.ROOT).startsWith(prefix);
    }
}
