/*
 * A Photo whose album is fixed to the personal-photo album and whose author is the current
 * profile, with setters for the photo id and storage id inherited from Photo.
 */
package gs.kama.myfriends.app.api.model.profile;

import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.model.Photo;

/**
 * New image for profile
 */
public class AvatarPhoto extends Photo {
    private static final long serialVersionUID = 8806034892564335719L;

    @Override
    public long getAlbumId() {
        return Album.AlbumType.PERSONAL_PHOTO.getId();
    }

    @Override
    public String getAuthorId() {
        // Reads ProfileWrapper.current() on every call, so the author is whoever is current when
        // the getter runs, not when the photo was created.
        return ProfileWrapper.current().getId();
    }

    public void setId(final long id) {
        mPhotoId = id;
    }

    public void setStorageId(final long storageId) {
        mStorageId = storageId;
    }
}
