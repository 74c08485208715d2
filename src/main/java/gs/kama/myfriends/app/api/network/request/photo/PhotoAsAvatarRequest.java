/*
 * Calls the service's setAvatar with one photo id and returns its Boolean reply;
 * UpdateAvatarRequest makes the identical call.
 */
package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.PhotoApiService;

public class PhotoAsAvatarRequest extends BaseRequest<Boolean, PhotoApiService> {

    private long mPhotoId;

    public PhotoAsAvatarRequest(long photoId) {
        super(Boolean.class, PhotoApiService.class);
        mPhotoId = photoId;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().setAvatar(mPhotoId).get();
    }

}
