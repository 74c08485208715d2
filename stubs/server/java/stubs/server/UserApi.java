/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * UserApiService - own location, block details, ban and unban, ping. Its nickname check
 * (/users/check) is the same call as ProfileApi's.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Instant;

final class UserApi {

    private final State mState;

    UserApi(State state, Router router) {
        mState = state;
        router.add("GET", "/users/self/location", this::location);
        router.add("PUT", "/users/self/location", this::setLocation);
        router.add("GET", "/users/block", this::blockDetails);
        router.add("PUT", "/users/self/ping", this::ping);
        router.add("PUT", "/users/{userId}/ban", call -> ban(call, true));
        router.add("DELETE", "/users/{userId}/ban", call -> ban(call, false));
    }

    /**
     * The last location the user sent (UserLocation); before any, the centre of the user's city
     * (null when the user has neither).
     */
    private Object location(Call call) {
        State.User user = call.requireUser();
        if (user.latitude == null) {
            Places.City city = mState.places.city(user.residenceId);
            return city == null ? null : Json.map("latitude", city.latitude, "longitude", city.longitude);
        }
        return Json.map("latitude", user.latitude, "longitude", user.longitude);
    }

    /** {"lat", "lon"} sets the location; a call without a body says it is unknown. */
    private Object setLocation(Call call) {
        State.User user = call.requireUser();
        JsonNode lat = call.body.get("lat");
        JsonNode lon = call.body.get("lon");
        if (lat == null || lon == null) {
            user.latitude = null;
            user.longitude = null;
        } else if (!lat.isNumber() || !lon.isNumber() || Math.abs(lat.asDouble()) > 90 || Math.abs(lon.asDouble()) > 180) {
            throw ApiError.invalid("locationError", "lat", "invalidFieldValue");
        } else {
            user.latitude = lat.asDouble();
            user.longitude = lon.asDouble();
        }
        return true;
    }

    /** Why and until when the user is blocked; "userIsNotBlocked" when the user is not. */
    private Object blockDetails(Call call) {
        State.User user = call.requireUser();
        if (!user.isBlocked()) {
            throw new ApiError(400, 400, "userIsNotBlocked", null);
        }
        return Json.map(
                "started", Instant.ofEpochMilli(user.blockStarted).toString(),
                "finished", Instant.ofEpochMilli(user.blockFinished).toString(),
                "type", user.blockType);
    }

    private Object ping(Call call) {
        call.requireUser().lastSeen = System.currentTimeMillis();
        return true;
    }

    /** Bans (or unbans) another user for the signed-in one. */
    private Object ban(Call call, boolean ban) {
        State.User user = call.requireUser();
        State.User other = mState.users.get(call.param("userId"));
        if (other == null || other.isGone() || other == user) {
            throw ApiError.userUnavailable();
        }
        if (ban) {
            user.banned.add(other.id);
        } else {
            user.banned.remove(other.id);
        }
        return true;
    }
}
