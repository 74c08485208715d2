/*
 * Builds the request body that lists the opponent ids whose chats are to be deleted.
 */
package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ChatDeleteBody {
    @JsonProperty("opponents")
    private List<String> mOpponentsList = new ArrayList<>();

    public void addOpponentId(String opponentId) {
        mOpponentsList.add(opponentId);
    }

    @JsonIgnore
    public boolean isSingleChatToDelete() {
        return mOpponentsList.size() == 1;
    }
}
