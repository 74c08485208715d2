/*
 * Jackson-serializable model of a post attachment: a list of media items, each tagged with one
 * OkMediaType and an optional list of string key/value pairs. These are written under the JSON
 * keys media, type and list.
 */
package gs.kama.myfriends.app.util.asne.odnoklassniki;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class OkMediaAttachment implements Serializable {

    public static class OkMedia implements Serializable {

        @JsonProperty("type")
        private OkMediaType mOkMediaType;

        /**
         * Stays null unless setList is called, since the constructor sets only the type.
         */
        @JsonProperty("list")
        private List<Map.Entry<String, String>> mList;

        public OkMedia(OkMediaType okMediaType) {
            mOkMediaType = okMediaType;
        }

        public void setList(List<Map.Entry<String, String>> list) {
            mList = list;
        }
    }

    @JsonProperty("media")
    private List<OkMedia> mMedia;

    public OkMediaAttachment(List<OkMedia> media) {
        mMedia = media;
    }

    /**
     * Jackson writes enum constants by name, so these lowercase names become the JSON type
     * strings.
     */
    public enum OkMediaType {photo, movie, music, poll, link, text, app}

}
