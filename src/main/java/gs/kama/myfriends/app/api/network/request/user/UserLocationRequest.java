/*
 * Fetches the current user's stored location; the request takes no arguments and keeps no state of
 * its own.
 */
package gs.kama.myfriends.app.api.network.request.user;

import gs.kama.myfriends.app.api.model.UserLocation;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.UserApiService;

/**
 * Loads the location the server holds for the current user.
 */
public class UserLocationRequest extends BaseRequest<UserLocation, UserApiService> {

    public UserLocationRequest() {
        super(UserLocation.class, UserApiService.class);
    }

    @Override
    public UserLocation loadData() throws Exception {
        // Errors in the reply envelope come out of get() as an unchecked exception.
        return getService().location().get();
    }
}
