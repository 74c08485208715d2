/*
 * Searches profiles by name prefix through the profile API service, scoped by an action id, and
 * returns the matching Profile.List.
 */
package gs.kama.myfriends.app.api.network.request.profile;

import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.BaseQueryRequest;
import gs.kama.myfriends.app.api.network.service.ProfileApiService;

public class ProfileSearchByNameRequest extends BaseQueryRequest<Profile.List, ProfileApiService> {

    private final long mActionId;
    private final String mPrefix;

    public ProfileSearchByNameRequest(long actionId, String prefix) {
        super(Profile.List.class, ProfileApiService.class);
        mActionId = actionId;
        mPrefix = prefix;
    }

    @Override
    public Profile.List loadData() throws Exception {
        // Only the action id and prefix are passed; unlike the nickname search, no limit from the
        // base query request is sent.
        return getService().searchProfileByName(mActionId, mPrefix).get();
    }
}
