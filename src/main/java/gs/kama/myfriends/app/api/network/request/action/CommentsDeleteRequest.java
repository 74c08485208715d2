/*
 * Deletes one comment, identified by both its action id and its comment id, through the action API
 * service and returns the Boolean result; nothing is removed from the local database here.
 */
package gs.kama.myfriends.app.api.network.request.action;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ActionApiService;

public class CommentsDeleteRequest extends BaseRequest<Boolean, ActionApiService> {

    private final long mActionId;
    private final long mCommentId;

    public CommentsDeleteRequest(long actionId, long commentId) {
        super(Boolean.class, ActionApiService.class);
        this.mActionId = actionId;
        this.mCommentId = commentId;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().deleteComment(mActionId, mCommentId).get();
    }

}
