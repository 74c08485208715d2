package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.model.Photo;

/**
 * One page of all the current user's photos, stored under each of their albums.
 */
public class SelfPhotosRequest extends PhotosRequest {

    @Override
    public Photo.List loadData() throws Exception {
        return getService().getSelfPhotos(getFrom(), getLimit(), getOrder()).get();
    }

}
