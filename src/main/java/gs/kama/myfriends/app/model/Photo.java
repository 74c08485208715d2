/*
 * Holds one device image: its MediaStore id, file path, file size and an optional thumbnail path
 * that is set after construction.
 */
package gs.kama.myfriends.app.model;

import android.net.Uri;
import android.provider.MediaStore;

public class Photo {

    private long mId;
    private String mThumb;
    private String mPath;
    private long mFileSize;

    public Photo(long thumbId, String path, long fileSize) {
        mId = thumbId;
        mPath = path;
        mFileSize = fileSize;
    }

    public long getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public long getFileSize() {
        return mFileSize;
    }

    /**
     * Appends the id to the external images content URI, so an id of 42 gives that URI with "/42"
     * added.
     */
    public Uri getUri() {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(mId));
    }

    public void setThumb(String thumb) {
        mThumb = thumb;
    }

    public String getThumb() {
        return mThumb;
    }
}
