package gs.kama.myfriends.app.api.model.contest;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.wish.Wish;

public class WishContestPayload extends ContestPayload {

	/**
	 * Shadows the parent's "wish" field; the parent's getAction and getTag are not overridden, so
	 * they return null here.
	 */
	@JsonProperty("wish")
	private Wish mWish;

	/**
	 * For wish this method will return wish object rather than null
	 */
	@Override
	public Wish getWish() {
		return mWish;
	}

	@Override
	public String toString() {
		return "WishContestPayload{" +
				"mWish=" + mWish +
				'}';
	}
}
