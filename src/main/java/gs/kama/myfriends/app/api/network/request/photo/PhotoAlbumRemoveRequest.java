/*
 * Sends an album id and a change body to the service's photoAlbumRemove call and returns the
 * Boolean that get() yields.
 */
package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.PhotoApiService;
import gs.kama.myfriends.app.api.network.service.body.PhotoChangeAlbumBody;

public class PhotoAlbumRemoveRequest extends BaseRequest<Boolean, PhotoApiService> {

    private final long mAlbumId;
    /**
     * Passed through to the service as given, together with mAlbumId; this request neither checks
     * nor alters either value.
     */
    private final PhotoChangeAlbumBody.Values mBody;

    public PhotoAlbumRemoveRequest(long albumId, PhotoChangeAlbumBody.Values body) {
        super(Boolean.class, PhotoApiService.class);
        mAlbumId = albumId;
        mBody = body;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().photoAlbumRemove(mAlbumId, mBody).get();
    }

}
