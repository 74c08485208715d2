/*
 * Part of the stand-in of the app's server (see StubServer): the call of the app's
 * ComplaintApiService - a complaint about a profile, a comment or a post, kept for the
 * moderators.
 */
package stubs.server;

import java.util.Arrays;
import java.util.List;

final class ComplaintApi {

    static final List<String> TYPES = Arrays.asList("profiles", "comments", "activities");
    static final List<String> REASONS = Arrays.asList(
            "SPAM", "COMMERCE", "INAPPROPRIATE_BEHAVIOR", "INAPPROPRIATE_CONTENT", "INAPPROPRIATE_PROFILE");

    private final State mState;

    ComplaintApi(State state, Router router) {
        mState = state;
        router.add("POST", "/{type}/{id}/complaint", this::complain);
    }

    /**
     * Keeps the complaint ({"reason": ...}); a profile must be another user's. One complaint per
     * user and object counts: a repeated one is answered false.
     */
    private Object complain(Call call) {
        State.User user = call.requireUser();
        String type = call.param("type");
        String id = call.param("id");
        if (!TYPES.contains(type)) {
            throw ApiError.notFound();
        }
        String reason = call.text("reason");
        if (!REASONS.contains(reason)) {
            throw ApiError.invalid("complaintError", "reason", "fieldIsRequired");
        }
        if ("profiles".equals(type)) {
            State.User other = mState.users.get(id);
            if (other == null || other.isGone() || other == user) {
                throw ApiError.userUnavailable();
            }
        }
        for (String[] complaint : mState.complaints) {
            if (complaint[0].equals(user.id) && complaint[1].equals(type) && complaint[2].equals(id)) {
                return false;
            }
        }
        mState.complaints.add(new String[]{user.id, type, id, reason});
        StubServer.log("complaint from " + user.id + " about " + type + "/" + id + ": " + reason);
        return true;
    }
}
