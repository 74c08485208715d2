/*
 * Builds the request body that tells the server the user is writing to the given opponent; the id
 * is fixed once it is built.
 */
package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ChatWritingBody {
    @JsonProperty("opponentId")
    private final String mOpponentId;

    public ChatWritingBody(String mOpponentId) {
        this.mOpponentId = mOpponentId;
    }
}
