/*
 * Event payloads for picking a photo: one carries the long id of a photo chosen from an album, and
 * two wrap an Android Intent, one for a gallery file pick and one for a camera capture. Each value
 * is set once in the constructor and only read back.
 */
package gs.kama.myfriends.app.event.photo;

import android.content.Intent;

public interface PhotoEvent {
    class SelectPhotoFromAlbumEvent {
        private long mPhotoId;

        public SelectPhotoFromAlbumEvent(long photoId) {
            mPhotoId = photoId;
        }

        public long getPhotoId() {
            return mPhotoId;
        }
    }

    class PickFileFromGalleryEvent {
        private Intent mIntent;

        public PickFileFromGalleryEvent(Intent intent) {
            mIntent = intent;
        }

        public Intent getIntent() {
            return mIntent;
        }
    }

    class CameraImagePickEvent {
        private Intent mIntent;

        public CameraImagePickEvent(Intent intent) {
            mIntent = intent;
        }

        public Intent getIntent() {
            return mIntent;
        }
    }
}
