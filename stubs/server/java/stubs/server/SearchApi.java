/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * SearchApiService - the age preset and the people search over the users it knows, by city or
 * country, near the searcher, or world-wide, with the filters the query sets. A search keeps its
 * result as a snapshot, so its pages stay stable while users change.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SearchApi {

    /** Query list name and the advanced profile field it filters on. */
    private static final String[][] OPTION_FILTERS = {
            {"professions", "profession"}, {"bodyTypes", "bodyType"}, {"weedHabits", "weedHabit"},
            {"smokingHabits", "smokingHabit"}, {"drinkingHabits", "drinkingHabit"},
            {"maritalStatuses", "maritalStatus"}, {"educations", "education"}, {"incomes", "income"},
            {"religiousViews", "religiousView"},
    };

    private final State mState;
    /** Results of earlier searches (user ids in order) by snapshot id. */
    private final Map<Long, List<String>> mSnapshots = new LinkedHashMap<>();
    private long mLastSnapshotId;

    SearchApi(State state, Router router) {
        mState = state;
        router.add("GET", "/search/agePresets", this::agePreset);
        router.add("GET", "/searchByZone", this::search);
    }

    /** Five years either side of the user's own age, within the ages the server allows. */
    private Object agePreset(Call call) {
        Integer age = ProfileApi.age(call.requireUser().birthDate);
        int from = age == null ? ProfileApi.MIN_AGE : Math.max(ProfileApi.MIN_AGE, age - 5);
        int to = age == null ? 35 : Math.min(ProfileApi.MAX_AGE, age + 5);
        return Json.map("from", from, "to", to);
    }

    /**
     * A page of the search (SearchResult): a known snapshotId continues that search at offset
     * "from", else a new search is run and kept.
     */
    private Object search(Call call) {
        State.User viewer = call.requireUser();
        String zone = "world".equalsIgnoreCase(call.query("zone")) ? "world" : "city";
        Double snapshotId = call.queryDouble("snapshotId");
        List<String> ids = snapshotId == null ? null : mSnapshots.get(snapshotId.longValue());
        long id;
        if (ids == null) {
            ids = find(call, viewer, zone);
            id = ++mLastSnapshotId;
            mSnapshots.put(id, ids);
        } else {
            id = snapshotId.longValue();
        }
        int from = Math.max(0, call.queryInt("from", 0));
        int limit = call.queryInt("limit", 20);
        List<Object> items = new ArrayList<>();
        for (int i = from; i < ids.size() && i < from + limit; i++) {
            State.User user = mState.users.get(ids.get(i));
            if (user != null && !user.isGone()) {
                items.add(Json.map(
                        "profileInfo", ProfileApi.profile(mState, user, viewer),
                        "advancedProfileInfo", new LinkedHashMap<>(user.advanced),
                        "photosCount", mState.photos.of(user.id, null).size()));
            }
        }
        return Json.map("lastPage", from + limit >= ids.size(), "zone", zone, "snapshotId", id, "items", items);
    }

    /**
     * Ids of the users that fit every filter the query sets, the ones seen last first. The city
     * zone holds the users of the query's place; the world zone, asked for once the city ran out,
     * the others.
     */
    private List<String> find(Call call, State.User viewer, String zone) {
        Integer cityId = call.query("cityId") == null ? null : call.queryInt("cityId", 0);
        Integer countryId = call.query("countryId") == null ? null : call.queryInt("countryId", 0);
        if ("city".equals(zone) && cityId == null && "true".equals(call.query("nearestSearch"))) {
            // Near the searcher: the city where the searcher is, else the home city.
            Places.City here = viewer.latitude == null ? mState.places.city(viewer.residenceId)
                    : mState.places.nearest(viewer.latitude, viewer.longitude);
            cityId = here == null ? null : here.id;
        }
        int ageFrom = call.queryInt("ageFrom", ProfileApi.MIN_AGE);
        int ageTo = call.queryInt("ageTo", ProfileApi.MAX_AGE);
        String sex = call.query("sex");
        List<State.User> found = new ArrayList<>();
        for (State.User user : mState.users.values()) {
            Integer age = ProfileApi.age(user.birthDate);
            Places.City city = mState.places.city(user.residenceId);
            boolean fits = user != viewer && !user.isGone() && user.name != null && age != null
                    && !user.banned.contains(viewer.id) && !viewer.banned.contains(user.id)
                    && age >= ageFrom && age <= ageTo
                    && (sex == null || sex.equals(user.sex))
                    && ("world".equals(zone) != inPlace(city, cityId, countryId))
                    && inRange(call, user, "height", "heightMeasurement", "INCHES", 2.54)
                    && inRange(call, user, "weight", "weightMeasurement", "POUND", 0.4536)
                    && optionsFit(call, user);
            if (fits) {
                found.add(user);
            }
        }
        found.sort((a, b) -> Long.compare(b.lastSeen, a.lastSeen));
        List<String> ids = new ArrayList<>();
        for (State.User user : found) {
            ids.add(user.id);
        }
        return ids;
    }

    /**
     * True when the home city is the city and in the country the query names; with neither set
     * everybody is in the place, so a world search after it adds nobody new.
     */
    private static boolean inPlace(Places.City city, Integer cityId, Integer countryId) {
        return (cityId == null || city != null && city.id == cityId)
                && (countryId == null || city != null && city.country.id == countryId);
    }

    /**
     * True when no bound is set, or the user's value (converted to centimetres or kilograms when
     * either side uses the other unit, named by otherUnit) lies within the bounds.
     */
    static boolean inRange(Call call, State.User user, String field, String unitField, String otherUnit, double factor) {
        Double from = call.queryDouble(field + "From");
        Double to = call.queryDouble(field + "To");
        if (from == null && to == null) {
            return true;
        }
        Object value = user.advanced.get(field);
        if (!(value instanceof Number)) {
            return false;
        }
        double metric = ((Number) value).doubleValue() * (otherUnit.equals(user.advanced.get(unitField)) ? factor : 1);
        double scale = otherUnit.equals(call.query(unitField)) ? factor : 1;
        return (from == null || metric >= from * scale - 0.5) && (to == null || metric <= to * scale + 0.5);
    }

    /** Each option list the query sends (item ids) must hold the user's choice of that field. */
    private static boolean optionsFit(Call call, State.User user) {
        for (String[] filter : OPTION_FILTERS) {
            List<String> ids = call.queryList(filter[0]);
            if (ids.isEmpty()) {
                continue;
            }
            Object choice = user.advanced.get(filter[1]);
            if (!(choice instanceof Map) || !ids.contains(String.valueOf(((Map<?, ?>) choice).get("id")))) {
                return false;
            }
        }
        return true;
    }
}
