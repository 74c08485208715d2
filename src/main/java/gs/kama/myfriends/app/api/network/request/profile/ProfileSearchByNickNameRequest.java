/*
 * Looks up a profile by nickname through the profile API service, passing the limit taken from the
 * base query request, and returns a single Profile.
 */
package gs.kama.myfriends.app.api.network.request.profile;

import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.BaseQueryRequest;
import gs.kama.myfriends.app.api.network.service.ProfileApiService;

public class ProfileSearchByNickNameRequest extends BaseQueryRequest<Profile, ProfileApiService> {

    private final String mNickname;

    public ProfileSearchByNickNameRequest(String nickname) {
        super(Profile.class, ProfileApiService.class);
        mNickname = nickname;
    }

    @Override
    public Profile loadData() throws Exception {
        // The limit comes from the inherited getLimit rather than from a field of this class.
        return getService().searchProfileByNickName(mNickname, getLimit()).get();
    }
}
