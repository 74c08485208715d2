/*
 * Marks a post for a contest: loadData sends the post id and type id to the contest service and
 * waits on get() for the Boolean result.
 */
package gs.kama.myfriends.app.api.network.request.contest;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ContestApiService;

public class PostMarkContestRequest extends BaseRequest<Boolean, ContestApiService> {

    private long mPostId;
    private int mTypeId;

    public PostMarkContestRequest(long postId, int typeId) {
        super(Boolean.class, ContestApiService.class);

        mPostId = postId;
        mTypeId = typeId;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().postMarkContest(mPostId, mTypeId).get();
    }

}
