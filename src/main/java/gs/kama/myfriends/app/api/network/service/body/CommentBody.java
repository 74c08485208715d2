/*
 * Immutable request body that sends one text under the key commentText.
 */
package gs.kama.myfriends.app.api.network.service.body;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CommentBody {

    private final String mText;

    public CommentBody(String text) {
        mText = text;
    }

    @JsonProperty("commentText")
    public String getText() {
        return mText;
    }

}
