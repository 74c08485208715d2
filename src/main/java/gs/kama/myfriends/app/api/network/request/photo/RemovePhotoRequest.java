/*
 * Calls removePhoto on the photo service with one photo id and returns the Boolean it yields;
 * PhotoDeleteRequest makes the same call.
 */
package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.PhotoApiService;

public class RemovePhotoRequest extends BaseRequest<Boolean, PhotoApiService> {

    private final long mPhotoId;

    public RemovePhotoRequest(long photoId) {
        super(Boolean.class, PhotoApiService.class);
        mPhotoId = photoId;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().removePhoto(mPhotoId).get();
    }

}
