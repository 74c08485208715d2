/*
 * Photo data attached to a feed action, stored in "feed_payload" under the server's id, with the
 * album list serialized into a single column. Action reads its photo id and storage id through
 * this class and asks it whether the photo is personal.
 */
package gs.kama.myfriends.app.api.model.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.model.Album;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Payload of action.
 * <p>
 * Holds the photo data of an action and the albums it belongs to.
 */
@DatabaseTable(tableName = "feed_payload")
public class ActionPayload implements Serializable {

	@JsonProperty("id")
	@DatabaseField(
			columnName = "_id",
			id = true
			)
	private long mId;

	@JsonProperty("storageId")
	@DatabaseField(
			columnName = "storage_id"
	)
	private long mStorageId;

	@JsonProperty("userComment")
	@DatabaseField(
			columnName = "comment"
	)
	private String mUserComment;

	@JsonProperty("width")
	@DatabaseField(
			columnName = "width"
	)
	private long width;

	@JsonProperty("height")
	@DatabaseField(
			columnName = "height"
	)
	private long height;

	/**
	 * Held as one serialized value, so albums cannot be queried by column.
	 */
	@JsonProperty("albums")
	@DatabaseField(
			columnName = "albums",
			dataType = DataType.SERIALIZABLE)
	private ArrayList<Album> mAlbums;

	public long getId() {
		return mId;
	}

	public long getStorageId() {
		return mStorageId;
	}

	public String getUserComment() {
		return mUserComment;
	}

	public long getWidth() {
		return width;
	}

	public long getHeight() {
		return height;
	}

	public ArrayList<Album> getAlbums() {
		return mAlbums;
	}

	/**
	 * Scans the albums for one whose id equals the PERSONAL_PHOTO type id and stops at the first
	 * match; a null or empty album list gives false, so a photo counts as personal only when that
	 * album appears.
	 */
	public boolean isPersonal() {
		if (mAlbums != null) {
			Iterator<Album> iterator = mAlbums.iterator();
			while (iterator.hasNext()) {
				Album album = iterator.next();
				if (album.getId() == Album.AlbumType.PERSONAL_PHOTO.getId().longValue()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "ActionPayload{" +
				"mId=" + mId +
				", mStorageId=" + mStorageId +
				", mUserComment='" + mUserComment + '\'' +
				", width=" + width +
				", height=" + height +
				", mAlbums=" + mAlbums +
				'}';
	}
}
