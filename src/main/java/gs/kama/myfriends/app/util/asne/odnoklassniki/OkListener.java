/*
 * Callback receiving either a JSON result or an error string with a fatal flag.
 */
package gs.kama.myfriends.app.util.asne.odnoklassniki;

import org.json.JSONObject;

public interface OkListener {

    void onSuccess(JSONObject json);
    void onError(String error, boolean fatal);

}
