/*
 * Sends an album id and a change body to the service's photoAlbumAdd call and returns the Boolean
 * that get() yields.
 */
package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.PhotoApiService;
import gs.kama.myfriends.app.api.network.service.body.PhotoChangeAlbumBody;

public class PhotoAlbumAddRequest extends BaseRequest<Boolean, PhotoApiService> {

    private final long mAlbumId;
    /**
     * Handed to the service as given, together with mAlbumId; the request neither checks nor
     * alters either value.
     */
    private final PhotoChangeAlbumBody.Values mBody;

    public PhotoAlbumAddRequest(long albumId, PhotoChangeAlbumBody.Values body) {
        super(Boolean.class, PhotoApiService.class);
        mAlbumId = albumId;
        mBody = body;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().photoAlbumAdd(mAlbumId, mBody).get();
    }

}
