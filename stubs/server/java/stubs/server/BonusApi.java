/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * BonusApiService and the bonuses the server grants - coins for a start, an approved avatar or
 * a number of likes - each told to the user as a BONUS notification and kept by its id.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BonusApi {

    /** Bonus types with their coins and, for likes bonuses, the number of likes (frequency). */
    private static final Object[][] BONUSES = {
            {"START", 50, null},
            {"AVATAR", 20, null},
            {"LIKES_1", 10, 10},
            {"LIKES_2", 30, 50},
    };

    private final State mState;
    /** Granted bonuses by id: the user's id and the message as the app's BonusNotificationMessage reads it. */
    private final Map<Long, String> mOwners = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> mMessages = new LinkedHashMap<>();
    private long mLastId;

    BonusApi(State state, Router router) {
        mState = state;
        state.bonuses = this;
        router.add("GET", "/bonuses/{bonusId}", this::bonus);
    }

    /**
     * Grants the user of the login the bonus of the type (START, AVATAR, LIKES_1, LIKES_2), as the
     * server does when the user earns it: the coins go to the account and a BONUS notification
     * tells the user. Returns the bonus id.
     */
    public long grant(String login, String type) {
        synchronized (mState) {
            State.User user = mState.findByLogin(login);
            Object[] row = row(type);
            if (user == null || row == null) {
                throw new IllegalArgumentException("No user " + login + " or bonus " + type);
            }
            int amount = (Integer) row[1];
            Map<String, Object> bonus = Json.map("type", type, "amount", amount);
            if (row[2] != null) {
                bonus.put("context", Json.map("frequency", row[2]));
            }
            int previous = user.coins;
            user.coins += amount;
            long id = ++mLastId;
            Map<String, Object> message = Json.map(
                    "id", id, "bonus", bonus, "balance", user.coins, "previousBalance", previous);
            mOwners.put(id, user.id);
            mMessages.put(id, message);
            if (mState.notifications != null) {
                mState.notifications.add(user, user, "BONUS", message);
            }
            return id;
        }
    }

    /** "bonus.configuration" of /metadata: every bonus type, enabled. */
    List<Object> configuration() {
        List<Object> bonuses = new ArrayList<>();
        for (Object[] row : BONUSES) {
            Map<String, Object> bonus = Json.map("type", row[0], "amount", row[1]);
            if (row[2] != null) {
                bonus.put("context", Json.map("frequency", row[2]));
            }
            bonuses.add(Json.map("enabled", true, "bonus", bonus));
        }
        return bonuses;
    }

    /** One of the user's own bonuses. */
    private Object bonus(Call call) {
        State.User user = call.requireUser();
        long id;
        try {
            id = Long.parseLong(call.param("bonusId"));
        } catch (NumberFormatException e) {
            throw ApiError.notFound();
        }
        if (!user.id.equals(mOwners.get(id))) {
            throw ApiError.notFound();
        }
        return mMessages.get(id);
    }

    private static Object[] row(String type) {
        for (Object[] row : BONUSES) {
            if (row[0].equals(type)) {
                return row;
            }
        }
        return null;
    }
}
