/*
 * Represents a user's photo album as it arrives from the API and as it is cached in an ORMLite
 * table. Jackson fills the album fields from JSON; the owner id is ignored by Jackson and has to
 * be set through setUserId before save. The row key is built from the owner and the album id.
 * Albums sort by their AlbumType in declaration order.
 */
package gs.kama.myfriends.app.api.model;

import android.support.annotation.NonNull;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

@DatabaseTable(tableName = "album")
public class Album implements Comparable<Album>, Serializable {

    private static final long serialVersionUID = -610721028768157825L;

    /**
     * With useGetSet, ORMLite reads this key through getPrimaryId, so the stored key is always the
     * computed owner-album string and not this field.
     */
    @DatabaseField(useGetSet = true, columnName = "_id", id = true, canBeNull = false)
    private String primaryId;

    @JsonProperty("id")
    @DatabaseField(columnName = "album_id", canBeNull = false)
    private long mId;

    @JsonProperty("name")
    @DatabaseField(columnName = "name")
    private String mName;

    @JsonProperty("lastPhoto")
    @DatabaseField(columnName = "last_photo", dataType = DataType.SERIALIZABLE)
    private Photo mLastPhoto;

    @JsonProperty("totalPhotosCount")
    @DatabaseField(columnName = "total_photos_count")
    private int mTotalPhotosCount;

    @JsonProperty("type")
    @DatabaseField(columnName = "type")
    private AlbumType mType;

    /**
     * JsonIgnore keeps the owner out of JSON, so it is only set by setUserId or loaded from the
     * database.
     */
    @JsonIgnore
    @DatabaseField(columnName = "user_id")
    private String mUserId;

    /**
     * Joins owner and album id with a dash, for example user "42" and album 7 give "42-7". A null
     * owner gives "null-7" through string concatenation.
     */
    public String getPrimaryId() {
        return getUserId() + "-" + getId();
    }

    public void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @JsonProperty("lastPhoto")
    public Photo getLastPhoto() {
        return mLastPhoto;
    }

    @JsonProperty("totalPhotosCount")
    public int getPhotosCount() {
        return mTotalPhotosCount;
    }

    public AlbumType getType() {
        return mType;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    /**
     * createOrUpdate matches rows on the key from getPrimaryId, so the same owner and album id
     * overwrite one row.
     */
    public void save(DefaultDatabaseHelper dbHelper) throws Exception {
        Dao<Album, Long> dao = dbHelper.getDao(Album.class);
        dao.createOrUpdate(this);
    }

    @Override
    public String toString() {
        return "Album{" +
                "id=" + mId +
                ", name='" + mName + '\'' +
                ", lastPhoto=" + mLastPhoto +
                ", totalPhotosCount=" + mTotalPhotosCount +
                '}';
    }

    /**
     * Subtracts ordinals, so order follows declaration: PERSONAL_PHOTO (0) against USER (3) gives
     * -3 and the personal album sorts first. Reordering the constants changes the sort.
     */
    @Override
    public int compareTo(@NonNull Album album) {
        return mType.ordinal() - album.getType().ordinal();
    }

    public enum AlbumType {
        PERSONAL_PHOTO(1L, "$albums.namePersonalPhotos"),
        FEED_PHOTO(3L, null),
        NON_PERSONAL_FEED(4L, null),
        USER(null, null),
        UNKNOWN(null, null);

        private final static String TAG = AlbumType.class.getSimpleName();

        /**
         * Null for USER and UNKNOWN. mLocaleKey is null for every type but PERSONAL_PHOTO.
         */
        private Long mId;
        private final String mLocaleKey;

        AlbumType(Long id, String localeKey) {
            mId = id;
            mLocaleKey = localeKey;
        }

        public Long getId() {
            return mId;
        }

        public String getLocaleKey() {
            return mLocaleKey;
        }

        /**
         * Upper-cases with Locale.US, trims, then looks up the name, so " feed_photo" becomes
         * FEED_PHOTO. A null or unknown value throws, is logged and gives UNKNOWN.
         */
        @JsonCreator
        public static AlbumType create(String value) {
            AlbumType type;
            try {
                type =  AlbumType.valueOf(value.toUpperCase(Locale.US).trim());
            } catch (Exception e) {
                Log.w(TAG, "Cannot parse album type.");
                type = UNKNOWN;
            }
            return type;
        }
    }

    /**
     * A concrete subclass keeps the Album element type at runtime, so it can be passed as a class
     * to a JSON reader.
     */
    public static class List extends ArrayList<Album> {}
}
