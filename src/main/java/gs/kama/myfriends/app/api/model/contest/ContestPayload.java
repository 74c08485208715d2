package gs.kama.myfriends.app.api.model.contest;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.wish.Wish;

import java.io.Serializable;

/**
 * Base model for contest payload.
 * <p>
 * Encapsulates information about action or wish sent to contest.
 */
public class ContestPayload implements Serializable {


	/**
	 * Stays null for a subclass that redeclares "activity", since Jackson fills the subclass field
	 * instead.
	 */
	@JsonProperty("activity")
	private Action mAction;


	@JsonProperty("tag")
	private String mTag;

	@JsonProperty("wish")
	private Wish mWish;

	/**
	 * Overridden by subclasses that hold their own copy of the field; callers should go through
	 * the getter rather than the field.
	 */
	public Action getAction() {
		return mAction;
	}

	public String getTag() {
		return mTag;
	}

	/**
	 * For wish this method will return wish object rather than null
	 */
	public Wish getWish() {
		return mWish;
	}


	@Override
	public String toString() {
		return "ContestPayload{" +
				"mAction=" + mAction +
				", mTag='" + mTag + '\'' +
				", mWish=" + mWish +
				'}';
	}
}
