/*
 * Mutable summary of one image bucket: its id, name, photo count, and a cover given as both a
 * string and a numeric id. Each field stays null or zero until it is set.
 */
package gs.kama.myfriends.app.model;

public class PhotoBucket {
    private String mBucketId;
    private String mBucketName;
    private int mPhotosCount;
    private String mBucketCover;
    private long mBucketCoverId;

    public String getBucketId() {
        return mBucketId;
    }

    public void setBucketId(String bucketId) {
        mBucketId = bucketId;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public void setBucketName(String bucketName) {
        mBucketName = bucketName;
    }

    public int getPhotosCount() {
        return mPhotosCount;
    }

    public void setPhotosCount(int photosCount) {
        mPhotosCount = photosCount;
    }

    public String getBucketCover() {
        return mBucketCover;
    }

    public void setBucketCover(String bucketCover) {
        mBucketCover = bucketCover;
    }

    /**
     * Adds one to the count, so a caller can total photos while visiting them one at a time
     * instead of setting the count once.
     */
    public void incPhotosCount() {
        mPhotosCount++;
    }

    public long getBucketCoverId() {
        return mBucketCoverId;
    }

    public void setBucketCoverId(long bucketCoverId) {
        mBucketCoverId = bucketCoverId;
    }
}
