/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * GuestApiService - who visited each user's profile (the last visit of each visitor), newest
 * first, and marking visits seen. A profile opened by another user counts as a visit (visit(...)).
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class GuestApi {

    /** The last visit of one visitor to one host. */
    static final class Visit {
        final String hostId;
        final String visitorId;
        long time;
        boolean seen;

        Visit(String hostId, String visitorId) {
            this.hostId = hostId;
            this.visitorId = visitorId;
        }
    }

    private final State mState;
    /** Visits, the latest last. */
    private final List<Visit> mVisits = new ArrayList<>();

    GuestApi(State state, Router router) {
        mState = state;
        state.guests = this;
        router.add("GET", "/guests", this::list);
        router.add("PUT", "/guests/all", call -> {
            State.User user = call.requireUser();
            for (Visit visit : mVisits) {
                if (visit.hostId.equals(user.id)) {
                    visit.seen = true;
                }
            }
            return true;
        });
        router.add("PUT", "/guests", this::read);
    }

    /** The visitor opened the host's profile: a new unseen visit, replacing the visitor's older one. */
    void visit(State.User visitor, State.User host) {
        if (visitor == host) {
            return;
        }
        Visit visit = find(host, visitor);
        if (visit == null) {
            visit = new Visit(host.id, visitor.id);
        } else {
            mVisits.remove(visit);
        }
        // Distinct times keep the paging cursor (the last visit's time) exact.
        long last = mVisits.isEmpty() ? 0 : mVisits.get(mVisits.size() - 1).time;
        visit.time = Math.max(System.currentTimeMillis(), last + 1);
        visit.seen = false;
        mVisits.add(visit);
        if (mState.comet != null) {
            mState.comet.push(host.id, "NOTIFICATION", Json.map("payload", Json.map(
                    "type", "GUEST",
                    "id", "g" + visit.time,
                    "created", Instant.ofEpochMilli(visit.time).toString(),
                    "seen", false,
                    "sourceUserProfileInfo", mState.profiles.profile(visitor, host),
                    "message", guest(visit, visitor, host))));
        }
    }

    /** The visit as the app's Guest reads it. */
    private Map<String, Object> guest(Visit visit, State.User visitor, State.User host) {
        return Json.map(
                "user", mState.profiles.profile(visitor, host),
                "accessTime", Instant.ofEpochMilli(visit.time).toString(),
                "seen", visit.seen,
                "hidden", false);
    }

    boolean seen(State.User host, State.User visitor) {
        Visit visit = find(host, visitor);
        if (visit == null) {
            throw new IllegalArgumentException("No visit of " + visitor.id + " to " + host.id);
        }
        return visit.seen;
    }

    private Visit find(State.User host, State.User visitor) {
        for (Visit visit : mVisits) {
            if (visit.hostId.equals(host.id) && visit.visitorId.equals(visitor.id)) {
                return visit;
            }
        }
        return null;
    }

    /** A page, newest first, of the visits before the time "from" (ISO date and time). */
    private Object list(Call call) {
        State.User user = call.requireUser();
        int count = call.queryInt("count", 20);
        long from = Long.MAX_VALUE;
        if (call.query("from") != null && !call.query("from").isEmpty()) {
            try {
                from = java.time.OffsetDateTime.parse(call.query("from")).toInstant().toEpochMilli();
            } catch (java.time.format.DateTimeParseException e) {
                throw ApiError.invalid("requestError", "from", "invalidFieldValue");
            }
        }
        List<Object> page = new ArrayList<>();
        for (int i = mVisits.size() - 1; i >= 0 && page.size() < count; i--) {
            Visit visit = mVisits.get(i);
            State.User visitor = mState.users.get(visit.visitorId);
            if (visit.hostId.equals(user.id) && visit.time < from && visitor != null && !visitor.isGone()) {
                page.add(guest(visit, visitor, user));
            }
        }
        return page;
    }

    /** Marks the visits of the listed visitors (GuestBody.GuestIds: their user ids) seen. */
    private Object read(Call call) {
        State.User user = call.requireUser();
        JsonNode ids = call.body.path("guestIds");
        if (!ids.isArray()) {
            throw ApiError.invalid("requestError", "guestIds", "fieldIsRequired");
        }
        for (JsonNode id : ids) {
            for (Visit visit : mVisits) {
                if (visit.hostId.equals(user.id) && visit.visitorId.equals(id.asText())) {
                    visit.seen = true;
                }
            }
        }
        return true;
    }
}
