/*
 * Request body serialized as {"opponents": [...]}, collecting opponent ids appended one at a time
 * through addOpponentId.
 */
package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ChatsMoveBody {

    @JsonProperty(value = "opponents")
    private List<String> mOpponentsList = new ArrayList<>();

    public void addOpponentId(String opponentId) {
        mOpponentsList.add(opponentId);
    }
}
