/*
 * Contest payload variant carrying a feed action and its tag, read by Jackson from the "activity"
 * and "tag" JSON keys; its overridden getters return these subclass fields instead of the base
 * ones.
 */
package gs.kama.myfriends.app.api.model.contest;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.feed.Action;

/**
 * Encapsulates action sent to contest
 */
public class ActionContestPayload extends ContestPayload {

	@JsonProperty("activity")
	private Action mAction;

	@JsonProperty("tag")
	private String mTag;

	@Override
	public Action getAction() {
		return mAction;
	}

	@Override
	public String getTag() {
		return mTag;
	}

	@Override
	public String toString() {
		return "ActionContestPayload{" +
				"mAction=" + mAction +
				", mTag='" + mTag + '\'' +
				'}';
	}
}
