/*
 * Queue record for a photo post that has not reached the server yet, kept in the
 * "actions_deferred" table. A new instance starts unsent with zero retries and equal create and
 * update times; the caller fills the photo path, comment, personal flag and album, then save
 * inserts it, and the id generated on insert makes later saves update the same row. getActionBody
 * builds the request body from it.
 */
package gs.kama.myfriends.app.api.model.feed;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.network.service.body.ActionBody;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;

import org.joda.time.DateTime;

/**
 * This model represents a deferred action stored in the local database
 * until it is sent to the server.
 */
@DatabaseTable(tableName = "actions_deferred")
public class ActionDeferred {

	@DatabaseField(generatedId = true)
	private Long mId;

	/**
	 * Unique, so a second record for the same photo path cannot be inserted while the first row
	 * exists.
	 */
	@DatabaseField(
			columnName = "photo_path",
			unique = true)
	private String mPhotoPath;

	@DatabaseField(
			columnName = "comment")
	private String mUserComment;

	@DatabaseField(
			columnName = "personal_photo")
	private Boolean mPersonalPhoto;

	@DatabaseField(
			columnName = "create_timestamp")
	private DateTime mCreateTime;

	@DatabaseField(
			columnName = "update_timestamp")
	private DateTime mUpdateTime;

	@DatabaseField(
			columnName = "sent")
	private Boolean mSent;

	/**
	 * Starts at 0 and changes only through setRetryCount; nothing here increments it.
	 */
	@DatabaseField(
			columnName = "retry_count")
	private int mRetryCount;

	@DatabaseField(
			columnName = "request_response")
	private String mRequestResponse;

	@DatabaseField(
			columnName = "albumId")
	private long mAlbumId;


	/**
	 * The update time starts equal to the create time and is not refreshed by save, so callers
	 * must set it when they modify the record.
	 */
	public ActionDeferred() {
		setSent(false);
		mCreateTime = new DateTime();
		mUpdateTime = mCreateTime;
		mRetryCount = 0;
	}

	public Long getId() {
		return mId;
	}

	public String getPhotoPath() {
		return mPhotoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.mPhotoPath = photoPath;
	}

	public String getUserComment() {
		return mUserComment;
	}

	public void setUserComment(String userComment) {
		this.mUserComment = userComment;
	}

	public Boolean getPersonalPhoto() {
		return mPersonalPhoto;
	}

	public void setPersonalPhoto(Boolean personalPhoto) {
		this.mPersonalPhoto = personalPhoto;
	}

	public DateTime getCreateTime() {
		return mCreateTime;
	}

	public DateTime getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(DateTime updateTime) {
		this.mUpdateTime = updateTime;
	}

	/**
	 * Returns the boxed flag; it is false after construction but becomes null if setSent(null) is
	 * called.
	 */
	public Boolean isSent() {
		return mSent;
	}

	public void setSent(Boolean sent) {
		this.mSent = sent;
	}

	public int getRetryCount() {
		return mRetryCount;
	}

	public void setRetryCount(int retryCount) {
		this.mRetryCount = retryCount;
	}

	public String getRequestResponse() {
		return mRequestResponse;
	}

	public void setRequestResponse(String requestResponse) {
		this.mRequestResponse = requestResponse;
	}

	public long getAlbumId() {
		return mAlbumId;
	}

	public void setAlbumId(long albumId) {
		this.mAlbumId = albumId;
	}

	public void save(DefaultDatabaseHelper dbHelper) throws Exception {
		Dao<ActionDeferred, Long> actionDeferredDao = dbHelper.getDao(ActionDeferred.class);
		actionDeferredDao.createOrUpdate(this);
	}

	/**
	 * Copies only the comment and personal flag; photo path, album id and retry data stay out of
	 * the body, and a personal flag that was never set is passed on as null.
	 */
	public ActionBody.Action getActionBody() {
		ActionBody.Action body = new ActionBody.Action();
		body.setUserComment(getUserComment());
		body.setPersonalPhoto(getPersonalPhoto());
		return body;
	}

	@Override
	public String toString() {
		return "ActionDeferred{" +
				"mId=" + mId +
				", mPhotoPath='" + mPhotoPath + '\'' +
				", mUserComment='" + mUserComment + '\'' +
				", mPersonalPhoto=" + mPersonalPhoto +
				", mCreateTime=" + mCreateTime +
				", mUpdateTime=" + mUpdateTime +
				", mSent=" + mSent +
				", mRetryCount=" + mRetryCount +
				", mRequestResponse='" + mRequestResponse + '\'' +
				", mAlbumId=" + mAlbumId +
				'}';
	}
}
