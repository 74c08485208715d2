package gs.kama.myfriends.app.api.model.comet;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Server address to use in comet communication.
 */
@SuppressWarnings("unused")
public class CometServer {
    /**
     * Filled only from the JSON "address" key; there is no setter, so it stays null if the key is
     * absent.
     */
    @JsonProperty("address") private String address;

    /**
     * Get server address.
     *
     * @return address.
     */
    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "CometServer{" +
                address +
                '}';
    }
}
