/*
 * Comment on a feed action, filled from JSON, which omits null fields when written back, and
 * stored in the "comments" table with an indexed action_id column for lookups and bulk deletes by
 * action. Like state comes from Likeable, and getLikeEndpoint routes like calls to the comments
 * endpoint. Comments sort by creation date and are equal when their ids match; save writes the
 * author before the comment, and delete removes an action's comments in one statement.
 */
package gs.kama.myfriends.app.api.model.feed;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * Represents a comment in action
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@DatabaseTable(tableName = "comments")
public class Comment extends Likeable implements Authorable, Serializable, Comparable<Comment> {

	private static final long serialVersionUID = 7513713419478625432L;

	/**
	 * Declared non-null in the table; as a primitive it defaults to 0 if the JSON omits it.
	 */
	@JsonProperty("activityId")
	@DatabaseField(
			canBeNull = false,
			columnName = "action_id",
			index = true)
	private long mActionId;

	@JsonProperty("author")
	@DatabaseField(
			columnName = "profile_id",
			foreign = true,
			foreignAutoRefresh = true)
	private Profile mAuthor;

	@JsonProperty("commentText")
	@DatabaseField(columnName = "comment_text")
	private String mCommentText;

	@DatabaseField(columnName = "updates")
	@JsonProperty("updates")
	private boolean mUpdates;

	@DatabaseField(columnName = "creation_date")
	@JsonProperty("creationDate")
	private DateTime mCreationDate;

	/**
	 * Stored as hidden, while the public API speaks of visibility, so isVisible and setVisible
	 * invert it.
	 */
	@JsonProperty("hidden")
	@DatabaseField(columnName = "hidden")
	private boolean mIsHidden;

	public Comment() {
	}

	/**
	 * Fills the inherited id, like count and liked flag plus the action id; author, text and dates
	 * stay null.
	 */
	public Comment(long id, long actionId, int likeCount, boolean liked) {
		this.mId = id;
		this.mActionId = actionId;
		this.mLikeCount = likeCount;
		this.mLiked = liked;
	}

	public long getActionId() {
		return mActionId;
	}

	public void setActionId(long actionId) {
		this.mActionId = actionId;
	}

	@JsonIgnore
	@Override
	public Profile getAuthor() {
		return mAuthor;
	}

	public String getCommentText() {
		return mCommentText;
	}

	@JsonIgnore
	public boolean isUpdates() {
		return mUpdates;
	}

	@JsonIgnore
	public DateTime getCreationDate() {
		return mCreationDate;
	}

	@Override
	public LikeEndpoint getLikeEndpoint() {
		return LikeEndpoint.COMMENTS;
	}

	@JsonIgnore
	public boolean isVisible() {
		return !mIsHidden;
	}

	public void setVisible(boolean visible) {
		this.mIsHidden = !visible;
	}

	@Override
	public int compareTo(@NotNull Comment another) {
		if (mCreationDate == null) return -1;
		DateTime anotherCreationDate = another.getCreationDate();
		if (anotherCreationDate == null) return 1;
		return Long.compare(mCreationDate.getMillis(), anotherCreationDate.getMillis());
	}

	@Override
	public boolean equals(Object o) {
		// Only the class and id are compared, so two copies of one comment with different text or
		// like counts are equal.
		if (this == o) return true;
		if (o == null) return false;
		if (getClass() != o.getClass()) return false;
		Comment comment = (Comment) o;
		if (mId != comment.mId) return false;
		return true;
	}

	@Override
	public String toString() {
		return "Comment{" +
				"mId=" + mId +
				", mActionId=" + mActionId +
				", mCommentText='" + mCommentText + '\'' +
				", mUpdates=" + mUpdates +
				", mCreationDate=" + mCreationDate +
				", mLikeCount=" + mLikeCount +
				", mLiked=" + mLiked +
				'}';
	}


	/**
	 * Saves this comment to local database
	 *
	 * @param dbHelper db helper to save to
	 * @throws Exception if something goes wrong
	 */
	public void save(DefaultDatabaseHelper dbHelper) throws Exception {
		// The author row is written first so the profile_id foreign key refers to a stored
		// profile.
		Dao<Profile, String> profileDao = dbHelper.getDao(Profile.class);
		Profile profile = getAuthor();
		profileDao.createOrUpdate(profile);

		Dao<Comment, Long> commentDao = dbHelper.getDao(Comment.class);
		commentDao.createOrUpdate(this);
	}


	/**
	 * Deletes all comments of an action from local DB
	 *
	 * @param dbHelper the {@link DefaultDatabaseHelper} to work with
	 * @param actionId the action whose comments are deleted
	 * @throws Exception if anything goes wrong
	 */
	public static void delete(DefaultDatabaseHelper dbHelper, long actionId) throws Exception {
		Dao<Comment, Long> commentDao = dbHelper.getDao(Comment.class);
		DeleteBuilder<Comment, Long> deleteBuilder = commentDao.deleteBuilder();
		// The column name must match the columnName of mActionId; every row with that action id is
		// deleted in one statement.
		deleteBuilder.where().eq("action_id", actionId);
		commentDao.delete(deleteBuilder.prepare());
	}

}
