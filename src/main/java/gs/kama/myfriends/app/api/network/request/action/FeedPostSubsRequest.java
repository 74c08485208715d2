/*
 * Subscribes to or unsubscribes from a feed post and returns the Boolean unwrapped from the
 * service's Result. The flag given at construction chooses between the two service calls each time
 * loadData runs.
 */
package gs.kama.myfriends.app.api.network.request.action;

import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ActionApiService;

public class FeedPostSubsRequest extends BaseRequest<Boolean, ActionApiService> {
    private long mPostId;
    private boolean mSubscribe;

    public FeedPostSubsRequest(long postId, boolean subscribe) {
        super(Boolean.class, ActionApiService.class);
        mSubscribe = subscribe;
        mPostId = postId;
    }

    @Override
    public Boolean loadData() throws Exception {
        final Result<Boolean> booleanResult = mSubscribe ? getService().postSubscribe(mPostId) : getService().postUnSubscribe(mPostId);
        return booleanResult.get();
    }

}
