/*
 * Places an Action inside one particular feed, described by feed type, owner and hash tag,
 * together with the banned and subscribed flags the UI shows. Rows live in "feed_wrapper" and
 * point to the action by foreign key, so one action can appear in several feeds with one row per
 * feed. The row key is rebuilt from the action and feed fields each time it is read.
 */
package gs.kama.myfriends.app.api.model.feed;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Wrappers around action.
 * <p/>
 * Contains a list of flags for UI representation.
 */
@DatabaseTable(tableName = "feed_wrapper")
public class ActionWrapper {

	/**
	 * With useGetSet, ORMLite reads this key through getId and writes it through setId, so the
	 * stored key is the composite id rather than this field.
	 */
	@JsonProperty("id")
	@DatabaseField(
			columnName = "_id",
			useGetSet = true,
			id = true)
	protected String id;

	@JsonProperty("banned")
	@DatabaseField(columnName = "banned")
	private boolean mBanned;

	@JsonProperty("subscribed")
	@DatabaseField(columnName = "subscribed")
	private boolean mSubscribed;

	@JsonProperty("activity")
	@DatabaseField(
			columnName = "action_id",
			foreign = true,
			foreignAutoRefresh = true)
	private Action mAction;

	@JsonIgnore
	@DatabaseField(columnName = "type", index = true)
	private Action.FeedType mFeedType;

	@JsonIgnore
	@DatabaseField(columnName = "owner")
	private String mOwner;

	@JsonIgnore
	@DatabaseField(columnName = "hash_tag")
	private String mHashTag;

	/**
	 * Defaults to the creation time of the object; a load from the database replaces it with the
	 * stored value.
	 */
	@JsonIgnore
	@DatabaseField(columnName = "added")
	private DateTime mAdded = DateTime.now();

	public static class List extends ArrayList<ActionWrapper> {

	}

	/**
	 * Returns a composite id of this wrapper.
	 *
	 * @return actionid-feedtype-owner-hashtag
	 */
	public String getId() {
		// Needs a non-null action. For action 42 in the OWN feed of owner "u1" with no hash tag
		// this yields "42-OWN-u1"; null and empty owner or tag are both left out.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(mAction.getActionId()).append('-').append(mFeedType);
		if (!TextUtils.isEmpty(mOwner)) {
			stringBuilder.append('-').append(mOwner);
		}
		if (!TextUtils.isEmpty(mHashTag)) {
			stringBuilder.append('-').append(mHashTag);
		}
		return stringBuilder.toString();
	}

	public void setId(String newId) {
		id = newId;
	}

	/**
	 * Returns action inside this wrapper
	 */
	public Action get() {
		return mAction;
	}


	public boolean isBanned() {
		return mBanned;
	}

	public void setSubscribed(boolean subscribed) {
		this.mSubscribed = subscribed;
	}


	public boolean isSubscribed() {
		return mSubscribed;
	}

	public Action.FeedType getFeedType() {
		return mFeedType;
	}

	public void setFeedType(Action.FeedType feedType) {
		this.mFeedType = feedType;
	}

	public String getOwner() {
		return mOwner;
	}

	public void setOwner(String owner) {
		this.mOwner = owner;
	}

	public String getHashTag() {
		return mHashTag;
	}

	public void setHashTag(String hashTag) {
		this.mHashTag = hashTag;
	}

	@Override
	public String toString() {
		return "ActionWrapper{" +
				"id='" + id + '\'' +
				", mAction=" + mAction +
				", mBanned=" + mBanned +
				", mSubscribed=" + mSubscribed +
				", mFeedType=" + mFeedType +
				", mOwner='" + mOwner + '\'' +
				", mHashTag='" + mHashTag + '\'' +
				", mAdded=" + mAdded +
				'}';
	}


	/**
	 * Saves this wrapper to database.
	 * Also saves action, comments and the author of the action to database.
	 *
	 * @param dbHelper db helper to save data to
	 * @throws Exception if something goes wrong
	 */
	public void save(DefaultDatabaseHelper dbHelper) throws Exception {
		get().save(dbHelper);

		// The wrapper row goes in after the action so that its action_id column references a
		// stored row.
		Dao<ActionWrapper, String> actionWrapperDao = dbHelper.getDao(ActionWrapper.class);
		actionWrapperDao.createOrUpdate(this);
	}
}
