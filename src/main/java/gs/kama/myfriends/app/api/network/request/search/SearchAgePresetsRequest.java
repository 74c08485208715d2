/*
 * Loads the age preset for search from the search service with no parameters and returns it as an
 * AgePreset.
 */
package gs.kama.myfriends.app.api.network.request.search;

import gs.kama.myfriends.app.api.model.search.AgePreset;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.SearchApiService;

public class SearchAgePresetsRequest extends BaseRequest<AgePreset, SearchApiService> {

    public SearchAgePresetsRequest() {
        super(AgePreset.class, SearchApiService.class);
    }

    @Override
    public AgePreset loadData() throws Exception {
        return getService().getAgePreset().get();
    }
}
