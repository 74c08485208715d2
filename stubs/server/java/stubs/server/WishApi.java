/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * WishApiService - wishes placed on the map with a type and an expiration (the /metadata
 * choices), listed newest first by expiration, joined by other users and deleted by their owners.
 * A user has one active wish at a time.
 */
package stubs.server;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WishApi {

    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    /** How long a wish of each expiration (by its code in /metadata) stays on the map. */
    private static final Map<String, Long> LIFETIMES = new LinkedHashMap<>();

    static {
        LIFETIMES.put("wishExpiration.today", DAY_MS);
        LIFETIMES.put("wishExpiration.week", 7 * DAY_MS);
        LIFETIMES.put("wishExpiration.month", 30 * DAY_MS);
    }

    static final class Wish {
        final long id;
        final String userId;
        final int type;
        final int expirationType;
        final double lat;
        final double lon;
        long created = System.currentTimeMillis();
        /** Ids of the users who joined the wish. */
        final Set<String> joined = new LinkedHashSet<>();

        Wish(long id, String userId, int type, int expirationType, double lat, double lon) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.expirationType = expirationType;
            this.lat = lat;
            this.lon = lon;
        }

        boolean expired() {
            return System.currentTimeMillis() >= created + lifetime(expirationType);
        }
    }

    private final State mState;
    /** Every wish not deleted, by id (expired ones stay but are not shown). */
    private final Map<Long, Wish> mWishes = new LinkedHashMap<>();
    private long mLastId;

    WishApi(State state, Router router) {
        mState = state;
        state.wishes = this;
        state.addText("wishCreationLimitError", "You already have an active wish. Delete it or wait until it expires to add a new one.");
        state.addText("wishAlreadyJoinedError", "You have already joined this wish.");
        state.addText("wishError.id.ownWish", "You cannot join your own wish.");
        router.add("GET", "/wishes/creationAvailable", this::creationAvailable);
        router.add("GET", "/wishes", this::list);
        router.add("POST", "/wishes", this::create);
        router.add("DELETE", "/wishes/{wishId}", this::delete);
        router.add("POST", "/wishes/{wishId}/reply", this::join);
    }

    // --- Test hooks (what other users or time would do) ---

    /**
     * Another user (signed up earlier) places a wish of the type and expiration ids at the place;
     * returns its id.
     */
    public long place(String login, int type, int expirationType, double lat, double lon) {
        synchronized (mState) {
            State.User user = mState.findByLogin(login);
            if (user == null) {
                throw new IllegalArgumentException("No user " + login);
            }
            return add(user, type, expirationType, lat, lon).id;
        }
    }

    /** Lets time pass for the wishes of the login: they were made that much earlier. */
    public void passTime(String login, long millis) {
        synchronized (mState) {
            State.User user = mState.findByLogin(login);
            for (Wish wish : mWishes.values()) {
                if (user != null && wish.userId.equals(user.id)) {
                    wish.created -= millis;
                }
            }
        }
    }

    /** The active wishes of the login as "type:expiration:lat:lon", oldest first. */
    public List<String> activeOf(String login) {
        synchronized (mState) {
            State.User user = mState.findByLogin(login);
            List<String> wishes = new ArrayList<>();
            for (Wish wish : mWishes.values()) {
                if (user != null && wish.userId.equals(user.id) && !wish.expired()) {
                    wishes.add(wish.type + ":" + wish.expirationType + ":" + wish.lat + ":" + wish.lon);
                }
            }
            return wishes;
        }
    }

    /** The logins of the users who joined the wish. */
    public List<String> joinedBy(long wishId) {
        synchronized (mState) {
            List<String> logins = new ArrayList<>();
            Wish wish = mWishes.get(wishId);
            if (wish != null) {
                for (String id : wish.joined) {
                    logins.add(mState.users.get(id).login);
                }
            }
            return logins;
        }
    }

    // --- For other areas ---

    /** The user's active wishes as the app's WishWrapper list reads them (the profile's "wishes"). */
    List<Object> wrappersOf(State.User user, State.User viewer) {
        List<Object> wrappers = new ArrayList<>();
        for (Wish wish : mWishes.values()) {
            if (wish.userId.equals(user.id) && !wish.expired()) {
                wrappers.add(wrapper(wish, viewer));
            }
        }
        return wrappers;
    }

    // --- Calls ---

    private Object creationAvailable(Call call) {
        checkCanCreate(call.requireUser());
        return true;
    }

    private Object create(Call call) {
        State.User user = call.requireUser();
        checkCanCreate(user);
        int type = call.body.path("wishType").asInt(0);
        if (row(CommonApi.WISH_TYPES, type) == null) {
            throw ApiError.invalid("wishError", "wishType", "fieldIsRequired");
        }
        int expirationType = call.body.path("wishExpirationType").asInt(-1);
        if (row(CommonApi.WISH_EXPIRATIONS, expirationType) == null) {
            throw ApiError.invalid("wishError", "wishExpirationType", "fieldIsRequired");
        }
        double lat = call.body.path("lat").asDouble(0);
        double lon = call.body.path("lon").asDouble(0);
        if ((lat == 0 && lon == 0) || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            throw ApiError.invalid("wishError", "lat", "invalidFieldValue");
        }
        Wish wish = add(user, type, expirationType, lat, lon);
        if (mState.contests != null) {
            mState.contests.complete(user, ContestApi.CREATE_WISH, Json.map("wish", wrapper(wish, user).get("wish")));
        }
        return true;
    }

    /**
     * Active wishes newest first, of one expiration (0 or none: all), older than the wish "from";
     * wishes of users who banned the viewer are left out.
     */
    private Object list(Call call) {
        State.User viewer = call.requireUser();
        int expirationType = call.queryInt("expirationType", 0);
        long from = call.queryInt("from", 0);
        int count = call.queryInt("itemCount", 20);
        List<Wish> all = new ArrayList<>(mWishes.values());
        List<Object> page = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && page.size() < count; i--) {
            Wish wish = all.get(i);
            State.User owner = mState.users.get(wish.userId);
            if (wish.expired() || (from > 0 && wish.id >= from)
                    || (expirationType != 0 && wish.expirationType != expirationType)
                    || owner.isGone() || owner.deletedAt > 0 || owner.banned.contains(viewer.id)) {
                continue;
            }
            page.add(wrapper(wish, viewer));
        }
        return page;
    }

    private Object delete(Call call) {
        State.User user = call.requireUser();
        Wish wish = find(call);
        if (!wish.userId.equals(user.id)) {
            throw ApiError.invalid("wishError", "id", "notOwner");
        }
        mWishes.remove(wish.id);
        return true;
    }

    /** Joins another user's active wish, once. */
    private Object join(Call call) {
        State.User user = call.requireUser();
        Wish wish = find(call);
        State.User owner = mState.users.get(wish.userId);
        if (owner == user) {
            throw ApiError.invalid("wishError", "id", "ownWish");
        }
        if (owner.banned.contains(user.id) || user.banned.contains(owner.id)) {
            throw ApiError.userUnavailable();
        }
        if (!wish.joined.add(user.id)) {
            throw new ApiError(400, ApiError.CODE_INVALID_FIELD, "wishAlreadyJoinedError", null);
        }
        return true;
    }

    // --- Helpers ---

    /** One active wish at a time: a new one may be added when the last has expired or was deleted. */
    private void checkCanCreate(State.User user) {
        for (Wish wish : mWishes.values()) {
            if (wish.userId.equals(user.id) && !wish.expired()) {
                throw new ApiError(400, ApiError.CODE_INVALID_FIELD, "wishCreationLimitError", null);
            }
        }
    }

    private Wish add(State.User user, int type, int expirationType, double lat, double lon) {
        Wish wish = new Wish(++mLastId, user.id, type, expirationType, lat, lon);
        mWishes.put(wish.id, wish);
        return wish;
    }

    private Wish find(Call call) {
        Wish wish;
        try {
            wish = mWishes.get(Long.parseLong(call.param("wishId")));
        } catch (NumberFormatException e) {
            wish = null;
        }
        if (wish == null || wish.expired()) {
            throw ApiError.notFound();
        }
        return wish;
    }

    /** A wish as the app's WishWrapper reads it, with the viewer's distance to its place in km. */
    private Map<String, Object> wrapper(Wish wish, State.User viewer) {
        State.User owner = mState.users.get(wish.userId);
        double distance = viewer.latitude == null ? 0
                : Math.round(Places.distanceKm(viewer.latitude, viewer.longitude, wish.lat, wish.lon) * 100) / 100.0;
        return Json.map(
                "wish", Json.map(
                        "id", wish.id,
                        "lat", wish.lat,
                        "lon", wish.lon,
                        "wishType", wish.type,
                        "wishExpirationType", wish.expirationType,
                        "creationTime", Instant.ofEpochMilli(wish.created).toString(),
                        "user", ProfileApi.profile(mState, owner, viewer)),
                "banned", viewer.banned.contains(owner.id),
                "distance", distance);
    }

    private static long lifetime(int expirationType) {
        Object[] row = row(CommonApi.WISH_EXPIRATIONS, expirationType);
        Long lifetime = row == null ? null : LIFETIMES.get((String) row[1]);
        return lifetime == null ? 0 : lifetime;
    }

    private static Object[] row(Object[][] rows, int id) {
        for (Object[] row : rows) {
            if (row[0].equals(id)) {
                return row;
            }
        }
        return null;
    }
}
