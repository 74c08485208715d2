/*
 * Runs a profile search by spreading one SearchQuery across the search service's long parameter
 * list and returning the resulting SearchResult. Small private helpers derive the values that are
 * not plain getters: city and country ids from the optional residence, and measurement units that
 * are sent only when a matching range is set.
 */
package gs.kama.myfriends.app.api.network.request.search;

import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.Residence;
import gs.kama.myfriends.app.api.model.search.SearchResult;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.SearchApiService;
import gs.kama.myfriends.app.api.network.service.body.SearchBody;

public class SearchRequest extends BaseRequest<SearchResult, SearchApiService> {

    private final SearchBody.SearchQuery mQuery;

    public SearchRequest(SearchBody.SearchQuery query) {
        super(SearchResult.class, SearchApiService.class);
        mQuery = query;
    }

    @Override
    public SearchResult loadData() throws Exception {
        // Arguments follow the order of the service's search call. The zone is sent by its name,
        // the residence is split into city and country ids, and units come from the helpers below.
        // A null getZone() would fail here because its name is read directly.
        return getService().search(
                mQuery.getZone().getName(),
                mQuery.getSnapshotId(),
                mQuery.getAgeFrom(),
                mQuery.getAgeTo(),
                mQuery.getSex(),
                getCityId(),
                getCountryId(),
                mQuery.getHeightFrom(),
                mQuery.getHeightTo(),
                getHeightMeasurements(mQuery),
                mQuery.getWeightFrom(),
                mQuery.getWeightTo(),
                getWeightMeasurements(mQuery),
                mQuery.getProfessions(),
                mQuery.getBodyTypes(),
                mQuery.getWeedHabits(),
                mQuery.getSmokingHabits(),
                mQuery.getDrinkingHabits(),
                mQuery.getMaritalStatuses(),
                mQuery.getEducations(),
                mQuery.getIncomes(),
                mQuery.getReligiousViews(),
                mQuery.getInterests(),
                mQuery.getNearestSearch(),
                mQuery.getFrom(),
                mQuery.getLimit()
        ).get();
    }

    /**
     * Uses the residence's own id as the city id. If no residence is chosen, null is passed.
     */
    private Integer getCityId() {
        return mQuery.getResidence() != null ? mQuery.getResidence().getId() : null;
    }

    /**
     * A country id needs both a residence and its country. Example: a residence with no country
     * gives a city id but a null country id.
     */
    private Integer getCountryId() {
        Residence residence = mQuery.getResidence();
        return residence != null && residence.getCountry() != null
                ? residence.getCountry().getId()
                : null;
    }

    /**
     * Sends the height unit only if at least one bound is set. For example, heightFrom 160 with
     * heightTo null still sends the unit, while both null sends null. The check reads the argument
     * and the unit comes from mQuery, but the only caller passes mQuery.
     */
    private Profile.HeightMeasurement getHeightMeasurements(SearchBody.SearchQuery query) {
        return query.getHeightFrom() != null || query.getHeightTo() != null
                ? mQuery.getHeightMeasurement()
                : null;
    }

    /**
     * Same rule as for height: the weight unit goes out only when weightFrom or weightTo is
     * non-null, and otherwise null is passed.
     */
    private Profile.WeightMeasurement getWeightMeasurements(SearchBody.SearchQuery query) {
        return query.getWeightFrom() != null || query.getWeightTo() != null
                ? mQuery.getWeightMeasurement()
                : null;
    }
}
