/*
 * Request body holding a single pack id, written by Jackson as packId through its getter.
 */
package gs.kama.myfriends.app.api.network.service.body;

import com.fasterxml.jackson.annotation.JsonProperty;

public interface GoldPackBuyBody {

    class Values {

        private long mPackId;

        public Values(long packId) {
            mPackId = packId;
        }

        @JsonProperty("packId")
        public long getPackId() {
            return mPackId;
        }

    }

}
