/*
 * Feed entry that Jackson fills from JSON and ORMLite stores in the "feed" table. The author
 * profile and payload are kept as foreign keys and reloaded automatically when an action is read,
 * while comments are written as one serialized column. It also implements PostAction, so like,
 * subscribe and photo lookups go through this object, and save writes the action together with
 * every related row.
 */
package gs.kama.myfriends.app.api.model.feed;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;

import java.io.Serializable;

import org.joda.time.DateTime;

@DatabaseTable(tableName = "feed")
public class Action extends Likeable implements Authorable, PostAction, Serializable {

	private static final long serialVersionUID = 3733674780480395337L;

	/**
	 * Determines the type of the feed
	 */
	public enum FeedType {
		SELF,
		RECOMMENDED,
		OWN,
		HASH_TAG
	}

	@JsonProperty("user")
	@DatabaseField(
			columnName = "profile_id",
			foreign = true,
			foreignAutoRefresh = true)
	private Profile mProfile;

	@JsonProperty("dateTime")
	@DatabaseField(columnName = "date")
	private DateTime mDateTime;

	/**
	 * Neither a JSON property nor a database column, so it lives only in memory and starts false
	 * on each load.
	 */
	@JsonIgnore
	private boolean mSubscribed;

	@JsonProperty("payload")
	@DatabaseField(
			columnName = "payload_id",
			foreign = true,
			foreignAutoRefresh = true,
			foreignColumnName = "_id")
	private ActionPayload mPayload;

	/**
	 * Stored as a serialized blob in this row; save also writes each comment to its own table.
	 */
	@DatabaseField(
			columnName = "comments",
			dataType = DataType.SERIALIZABLE)
	@JsonProperty("comments")
	private Comments mComments;

	// Used for serialization
	public Action() {
	}


	/**
	 * Fills only the id, like count and liked flag inherited from Likeable; author, payload and
	 * comments stay null.
	 */
	public Action(long id, int likeCount, boolean liked){
		this.mId = id;
		this.mLikeCount = likeCount;
		this.mLiked = liked;
	}

	@Override
	public Profile getAuthor() {
		return mProfile;
	}

	public DateTime getDateTime() {
		return mDateTime;
	}

	public ActionPayload getPayload() {
		return mPayload;
	}

	public Comments getComments() {
		return mComments;
	}

	@Override
	public String toString() {
		return "Action{" +
				"id=" + mId +
				", mProfile=" + mProfile +
				", mDateTime=" + mDateTime +
				", mPayload=" + mPayload +
				", mComments=" + mComments +
				'}';
	}

	/*
	 ************************************************************************
	 *  POST ACTION methods
	 *************************************************************************
	 */


	@Override
	public LikeEndpoint getLikeEndpoint() {
		return LikeEndpoint.POSTS;
	}

	@Override
	public long getActionId() {
		return mId;
	}

	@Override
	public String getAuthorId() {
		return mProfile.getId();
	}

	@Override
	public long getPhotoId() {
		return mPayload.getId();
	}

	@Override
	public long getStorageId() {
		return mPayload.getStorageId();
	}

	@Override
	public boolean isSubscribed() {
		return mSubscribed;
	}

	@Override
	public void setSubscribed(boolean subscribed) {
		this.mSubscribed = subscribed;
	}

	/**
	 * Unlike getPhotoId and getStorageId, this tolerates a missing payload and reports false.
	 */
	@Override
	public boolean isPersonal() {
		return mPayload != null && mPayload.isPersonal();
	}

	/**
	 * Saves this action to database.
	 * Also saves actions author profile, comments and payload to database.
	 *
	 * @param dbHelper db helper to save data to
	 * @throws Exception if something goes wrong
	 */
	public void save(DefaultDatabaseHelper dbHelper) throws Exception {
		// The profile and payload are written before the action row so that the rows its foreign
		// keys point to exist; getCommentsList never returns null, so the comment loop needs no
		// null check even for an empty Comments.
		Dao<Profile, String> dao = dbHelper.getDao(Profile.class);
		Profile profile = getAuthor();
		if (profile != null) {
			dao.createOrUpdate(profile);
		}

		ActionPayload payload = getPayload();

		if (payload != null) {
			Dao<ActionPayload, Long> payloadDao = dbHelper.getDao(ActionPayload.class);
			payloadDao.createOrUpdate(payload);
		}

		Comments comments = getComments();
		if (comments != null) {
			for (Comment comment : comments.getCommentsList()) {
				comment.save(dbHelper);
			}
		}

		Dao<Action, Long> actionDao = dbHelper.getDao(Action.class);
		actionDao.createOrUpdate(this);
	}
}
