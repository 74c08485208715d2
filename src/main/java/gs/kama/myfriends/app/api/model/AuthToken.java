/*
 * Wraps the single "result" string of an authentication response, which Jackson builds through the
 * annotated constructor.
 */
package gs.kama.myfriends.app.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AuthToken {

    @JsonProperty("result")
    private String mResult;

    @JsonCreator
    public AuthToken(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }

}
