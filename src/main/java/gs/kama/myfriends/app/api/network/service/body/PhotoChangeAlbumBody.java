/*
 * Builder-style request body that collects photo ids in insertion order and sends them as photos.
 */
package gs.kama.myfriends.app.api.network.service.body;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public interface PhotoChangeAlbumBody {

    class Values {

        private final List<Long> mIds = new ArrayList<>();

        /**
         * Returns this for chaining; a null Long is accepted and stays in the list.
         */
        public Values add(Long photoId) {
            mIds.add(photoId);
            return this;
        }

        @JsonProperty("photos")
        public List<Long> getIds() {
            return mIds;
        }

    }

}
