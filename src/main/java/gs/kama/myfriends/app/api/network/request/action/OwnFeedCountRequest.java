/*
 * Asks the action API service how many own-feed actions the given user id has and returns that
 * Integer, unwrapped from the service's result object.
 */
package gs.kama.myfriends.app.api.network.request.action;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ActionApiService;

public class OwnFeedCountRequest extends BaseRequest<Integer, ActionApiService> {

    private final String mUserId;

    public OwnFeedCountRequest(String userId) {
        super(Integer.class, ActionApiService.class);
        mUserId = userId;
    }

    @Override
    public Integer loadData() throws Exception {
        return getService().getOwnFeedCount(mUserId).get();
    }

}
