/*
 * Comment notification that pairs an activity with a comment on it, read from the "activity" and
 * "activityComment" keys. LikeNotificationMessage also converts its raw payload into this class
 * when a like targets a comment, so the same two keys are read from that payload.
 */
package gs.kama.myfriends.app.api.model.comet.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.Comment;

import java.io.Serializable;

/**
 * Comet message with activity comment notification information.
 */
@SuppressWarnings("unused")
public class CommentNotificationMessage implements Serializable {
    @JsonProperty("activity") private Action mAction;
    @JsonProperty("activityComment") private Comment mComment;

    public Action getAction() {
        return mAction;
    }

    public Comment getComment() {
        return mComment;
    }

    @Override
    public String toString() {
        return "CommentNotificationMessage{" +
                "action=" + mAction +
                ", comment=" + mComment +
                '}';
    }
}
