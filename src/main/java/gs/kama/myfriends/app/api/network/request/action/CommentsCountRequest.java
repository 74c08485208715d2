/*
 * Asks the action API service for the number of comments on one action and returns that Integer,
 * unwrapped from the service's result object.
 */
package gs.kama.myfriends.app.api.network.request.action;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ActionApiService;

public class CommentsCountRequest extends BaseRequest<Integer, ActionApiService>{

    private final Long mActionId;

    public CommentsCountRequest(Long actionId) {
        super(Integer.class, ActionApiService.class);
        this.mActionId = actionId;
    }

    @Override
    public Integer loadData() throws Exception {
        return getService().getCommentsCount(mActionId).get();
    }
}
