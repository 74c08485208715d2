/*
 * Builds the outgoing body of a giphy message: the correlation id from the base class plus a
 * GiphyPayload under "payload".
 */
package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.GiphyPayload;

public class ChatOutgoingGiphyMessagePayload extends ChatOutgoingMessagePayload {
    @JsonProperty("payload")
    private GiphyPayload mGiphyPayload;

    public ChatOutgoingGiphyMessagePayload(GiphyPayload giphyPayload, String correlationId) {
        super(correlationId);

        mGiphyPayload = giphyPayload;
    }
}
