/*
 * Asks the profile API service whether a nickname is free and returns the Boolean answer; it
 * extends the plain base request, so it lists no cache entries to invalidate.
 */
package gs.kama.myfriends.app.api.network.request.profile;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ProfileApiService;

public class NicknameCheckRequest extends BaseRequest<Boolean, ProfileApiService> {

    private final String mNickname;

    public NicknameCheckRequest(String nickname) {
        super(Boolean.class, ProfileApiService.class);
        mNickname = nickname;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().isNicknameFree(mNickname).get();
    }
}
