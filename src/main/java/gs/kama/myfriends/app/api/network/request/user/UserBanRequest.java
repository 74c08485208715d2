package gs.kama.myfriends.app.api.network.request.user;

import gs.kama.myfriends.app.api.network.request.BaseCachedRequest;
import gs.kama.myfriends.app.api.network.request.BaseUpdateRequest;
import gs.kama.myfriends.app.api.network.service.UserApiService;

import java.util.ArrayList;
import java.util.List;

/**
 * Bans (ban true) or unbans a user. The user's cached profile is kept: the screens that ban write
 * the new flag into its row (PostActionsView.updateProfileInDb) and the profile screen reloads it
 * from there, so dropping the row here would leave them with no profile.
 */
public class UserBanRequest extends BaseUpdateRequest<Boolean, UserApiService> {

    private final String mUserId;
    private final boolean mBan;

    public UserBanRequest(String userId, boolean ban) {
        super(Boolean.class, UserApiService.class);
        mUserId = userId;
        mBan = ban;
    }

    @Override
    public Boolean loadData() throws Exception {
        return mBan ? getService().ban(mUserId).get() : getService().unban(mUserId).get();
    }

    @Override
    protected List<BaseCachedRequest> getInvalidateCacheRequests() {
        return new ArrayList<BaseCachedRequest>();
    }
}
