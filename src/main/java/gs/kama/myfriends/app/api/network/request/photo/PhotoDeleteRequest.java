/*
 * Calls the service's removePhoto with one photo id and returns its Boolean reply;
 * RemovePhotoRequest makes the identical call.
 */
package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.PhotoApiService;

public class PhotoDeleteRequest extends BaseRequest<Boolean, PhotoApiService> {

    private long mPhotoId;

    public PhotoDeleteRequest(long photoId) {
        super(Boolean.class, PhotoApiService.class);
        mPhotoId = photoId;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().removePhoto(mPhotoId).get();
    }

}
