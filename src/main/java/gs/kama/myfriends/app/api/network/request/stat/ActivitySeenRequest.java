/*
 * Reports that an activity was opened to the stat service. It uses the key from the given
 * StatHandler context together with the open-event body and returns the service's Boolean result.
 */
package gs.kama.myfriends.app.api.network.request.stat;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.StatApiService;
import gs.kama.myfriends.app.api.network.service.body.ActivityOpenBody;
import gs.kama.myfriends.app.service.handler.StatHandler;

public class ActivitySeenRequest extends BaseRequest<Boolean, StatApiService> {

    private final ActivityOpenBody.Values mBody;
    private final StatHandler.StatContext mContext;

    public ActivitySeenRequest(StatHandler.StatContext context, ActivityOpenBody.Values body) {
        super(Boolean.class, StatApiService.class);
        mContext = context;
        mBody = body;
    }

    @Override
    public Boolean loadData() throws Exception {
        // If the context or body is missing, this returns false without calling the service. A
        // false result can therefore mean either that nothing was sent or that the service
        // answered false.
        if (mContext == null || mBody == null) {
            return false;
        }

        return getService().activityOpen(mContext.getKey(), mBody).get();
    }
}
