/*
 * Fetches the total photo count of a given user, cached under the class name plus that user id,
 * for example "UserPhotosCountRequest.abc" for user abc.
 */
package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.model.IntegerWrapper;

public class UserPhotosCountRequest extends PhotosCountRequest {

    private final String mUserId;

    public UserPhotosCountRequest(String userId) {
        mUserId = userId;
    }

    @Override
    public String getCacheKey() {
        return UserPhotosCountRequest.class.getSimpleName() + "." + mUserId;
    }

    @Override
    public IntegerWrapper loadData() throws Exception {
        return new IntegerWrapper(getCacheKey(), getService().getUserPhotosCount(mUserId).get());
    }
}
