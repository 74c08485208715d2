/*
 * Three callback interfaces, each declaring one onEventMainThread method for the matching
 * PhotoEvent type, so a receiver implements only the ones it handles.
 */
package gs.kama.myfriends.app.event.photo;

public interface PhotoEventListener {
    public interface SelectPhotoFromAlbum {
        public void onEventMainThread(PhotoEvent.SelectPhotoFromAlbumEvent event);
    }

    public interface PickFileFromGallery {
        public void onEventMainThread(PhotoEvent.PickFileFromGalleryEvent event);
    }

    public interface CameraImagePick {
        public void onEventMainThread(PhotoEvent.CameraImagePickEvent event);
    }
}
