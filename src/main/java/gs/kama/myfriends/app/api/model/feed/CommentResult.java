/*
 * Reply that pairs a comment with the subscribed flag, read by Jackson from the "comment" and
 * "subscribed" keys; the fixed serialVersionUID keeps its Java-serialized form stable.
 */
package gs.kama.myfriends.app.api.model.feed;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CommentResult implements Serializable {
	private static final long serialVersionUID = 6039537016803385879L;

	@JsonProperty("comment")
	private Comment mComment;

	@JsonProperty("subscribed")
	private boolean mSubscribed;

	public boolean isSubscribed() {
		return mSubscribed;
	}

	public Comment getComment() {
		return mComment;
	}

	@Override
	public String toString() {
		return "CommentResult{" +
				"mSubscribed=" + mSubscribed +
				", mComment=" + mComment +
				'}';
	}
}
