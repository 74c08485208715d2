package gs.kama.myfriends.app.api.network.request.user;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.UserApiService;

/**
 * Asks the server whether a nickname is free; true means free. Not cached, so each instance hits
 * the network.
 */
public class UserNicknameCheckRequest extends BaseRequest<Boolean, UserApiService> {

    private final String mNickname;

    public UserNicknameCheckRequest(String nickname) {
        super(Boolean.class, UserApiService.class);
        mNickname = nickname;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().checkNickname(mNickname).get();
    }
}
