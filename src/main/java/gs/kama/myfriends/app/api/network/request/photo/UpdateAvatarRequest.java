/*
 * Sends one photo id to the service's setAvatar and returns the Boolean reply, the same call
 * PhotoAsAvatarRequest makes.
 */
package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.PhotoApiService;

public class UpdateAvatarRequest extends BaseRequest<Boolean, PhotoApiService> {

    private final long mPhotoId;

    public UpdateAvatarRequest(long photoId) {
        super(Boolean.class, PhotoApiService.class);
        mPhotoId = photoId;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().setAvatar(mPhotoId).get();
    }

}
