/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * LocationApiService - countries, cities, city search by prefix and nearest cities.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;

final class LocationApi {

    /** How many cities /locations/nearestCity gives. */
    static final int NEAREST_COUNT = 5;

    private final State mState;

    LocationApi(State state, Router router) {
        mState = state;
        router.add("GET", "/locations/countries", this::countries);
        router.add("GET", "/locations/countries/{country}/cities", this::countryCities);
        router.add("GET", "/locations/cities", this::search);
        router.add("GET", "/locations/cities/{city}", this::city);
        router.add("GET", "/locations/nearestCity", this::nearest);
    }

    private Object countries(Call call) {
        List<Object> countries = new ArrayList<>();
        for (Places.Country country : mState.places.countries.values()) {
            countries.add(Places.country(country));
        }
        return countries;
    }

    private Object countryCities(Call call) {
        return residences(mState.places.inCountry(intParam(call, "country")));
    }

    private Object city(Call call) {
        Places.City city = mState.places.city(intParam(call, "city"));
        if (city == null) {
            throw ApiError.notFound();
        }
        return Places.residence(city);
    }

    /**
     * Cities whose name starts with the prefix, a page of them (from, limit). With a position they
     * come nearest first, and unless wholeWorld they are those of the country the user is in.
     */
    private Object search(Call call) {
        List<Places.City> found = mState.places.byPrefix(call.query("prefix"));
        Double lat = call.queryDouble("lat");
        Double lon = call.queryDouble("lon");
        if (lat != null && lon != null) {
            if (!"true".equals(call.query("wholeWorld"))) {
                int countryId = mState.places.nearest(lat, lon).country.id;
                found.removeIf(city -> city.country.id != countryId);
            }
            found = mState.places.byDistance(found, lat, lon);
        }
        int from = Math.max(0, call.queryInt("from", 0));
        int limit = call.queryInt("limit", 20);
        int to = limit <= 0 ? found.size() : Math.min(found.size(), from + limit);
        return residences(from >= found.size() ? new ArrayList<>() : found.subList(from, to));
    }

    private Object nearest(Call call) {
        Double lat = call.queryDouble("lat");
        Double lon = call.queryDouble("lon");
        if (lat == null || lon == null) {
            return new ArrayList<>();
        }
        List<Places.City> sorted = mState.places.byDistance(new ArrayList<>(mState.places.cities.values()), lat, lon);
        return residences(sorted.subList(0, Math.min(NEAREST_COUNT, sorted.size())));
    }

    private static List<Object> residences(List<Places.City> cities) {
        List<Object> list = new ArrayList<>();
        for (Places.City city : cities) {
            list.add(Places.residence(city));
        }
        return list;
    }

    private static int intParam(Call call, String name) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            throw ApiError.notFound();
        }
    }
}
