/*
 * Asks the action API service to hide one action by id and returns the Boolean the service
 * reports, unwrapped from its result object inside loadData.
 */
package gs.kama.myfriends.app.api.network.request.action;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ActionApiService;

public class ActionHideRequest extends BaseRequest<Boolean, ActionApiService> {

    private final Long mActionId;

    public ActionHideRequest(Long actionId) {
        super(Boolean.class, ActionApiService.class);
        this.mActionId = actionId;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().hideAction(mActionId).get();
    }

}
