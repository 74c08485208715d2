/*
 * Removes a post's contest mark: loadData sends only the post id to the contest service and blocks
 * on get() for the Boolean result.
 */
package gs.kama.myfriends.app.api.network.request.contest;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ContestApiService;

public class PostUnmarkContestRequest extends BaseRequest<Boolean, ContestApiService> {

    private int mTypeId;
    private long mPostId;

    public PostUnmarkContestRequest(long postId) {
        super(Boolean.class, ContestApiService.class);

        mPostId = postId;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().postUnmarkContest(mPostId).get();
    }

}
