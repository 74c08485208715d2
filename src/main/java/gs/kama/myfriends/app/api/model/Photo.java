/*
 * Describes a photo that is read from JSON through Jackson, stored locally through ORMLite in the
 * photo table, and also serves as a feed PostAction. JSON fills the photo, storage, comment,
 * activity, state and album fields. The author and album ids do not come from JSON and must be set
 * through their setters before the row is written, because the stored key is built from them. The
 * album list is kept as one serialized column, which isPersonal scans.
 */
package gs.kama.myfriends.app.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.model.feed.PostAction;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "photo")
public class Photo implements Serializable, PostAction {

    private static final long serialVersionUID = 1077005067226773043L;

    /**
     * Because of useGetSet, ORMLite reads this id column through getPrimaryId, so the stored key
     * is the composed value, not whatever setPrimaryId last put here.
     */
    @DatabaseField(canBeNull = false, useGetSet = true, id = true, columnName = "_id")
    @JsonIgnore
    private String primaryId;

    @DatabaseField(columnName = "photo_id")
    @JsonProperty("id")
    protected long mPhotoId;

    @DatabaseField(columnName = "storage_id")
    @JsonProperty("storageId")
    protected long mStorageId;

    @DatabaseField(columnName = "user_comment")
    @JsonProperty("userComment")
    private String mUserComment;

    @DatabaseField(columnName = "action_id")
    @JsonProperty("activityId")
    private long mActionId;

    @DatabaseField(columnName = "photo_state")
    @JsonProperty("photoState")
    private PhotoState mPhotoState;

    /**
     * DataType.SERIALIZABLE writes the whole list into one column with Java serialization, so
     * Album must stay Serializable and the albums cannot be queried by column.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "albums")
    @JsonProperty("albums")
    private ArrayList<Album> mAlbums;

    @DatabaseField(columnName = "user_id")
    @JsonIgnore
    private String mAuthorId;

    @DatabaseField(columnName = "album_id")
    @JsonIgnore
    private long mAlbumId;

    public Photo() { }

    public Photo(long activityId, long photoId, long storageId) {
        mActionId = activityId;
        mPhotoId = photoId;
        mStorageId = storageId;
    }

    /**
     * This named non-generic subclass keeps Photo as its element type at runtime through its
     * generic superclass, which ArrayList<Photo> alone loses to erasure.
     */
    public static class List extends ArrayList<Photo> {}

    /**
     * Joins author id, album id and photo id with hyphens; author "a7", album 3 and photo 42 give
     * "a7-3-42". The same photo in two albums therefore gets two distinct keys.
     */
    public String getPrimaryId() {
        return mAuthorId + "-" + mAlbumId + "-" + mPhotoId;
    }

    public void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    @JsonProperty("id")
    public long getId() {
        return mPhotoId;
    }

    @Override
    @JsonProperty("storageId")
    public long getStorageId() {
        return mStorageId;
    }

    @JsonProperty("userComment")
    public String getUserComment() {
        return mUserComment;
    }

    @Override
    @JsonProperty("activityId")
    public long getActionId() {
        return mActionId;
    }

    @JsonProperty("photoState")
    public PhotoState getPhotoState() {
        return mPhotoState;
    }

    public ArrayList<Album> getAlbums() {
        return mAlbums;
    }

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    @Override
    public String getAuthorId() {
        return mAuthorId;
    }

    public void setAlbumId(long albumId) {
        mAlbumId = albumId;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    @Override
    public long getPhotoId() {
        return mPhotoId;
    }

    @Override
    public boolean isSubscribed() {
        return false;
    }

    @Override
    public void setSubscribed(boolean subscribe) { }

    /**
     * Returns true as soon as any album's id equals the id of Album.AlbumType.PERSONAL_PHOTO; an
     * empty album list gives false.
     */
    @Override
    public boolean isPersonal() {
        for (Album album: mAlbums) {
            if (album.getId() == Album.AlbumType.PERSONAL_PHOTO.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "Photo{" +
                "mPhotoId=" + mPhotoId +
                ", mStorageId=" + mStorageId +
                ", mUserComment='" + mUserComment + '\'' +
                ", mActionId=" + mActionId +
                ", mPhotoState=" + mPhotoState +
                ", mAuthorId='" + mAuthorId + '\'' +
                ", mAlbumIds=" + mAlbumId +
                '}';
    }
}
