/*
 * Posts a new comment on an action and returns the service's CommentResult. The comment text is
 * wrapped in a CommentBody once, at construction, and the StatHandler context's key is sent with
 * every call to the service.
 */
package gs.kama.myfriends.app.api.network.request.action;

import gs.kama.myfriends.app.api.model.feed.CommentResult;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ActionApiService;
import gs.kama.myfriends.app.api.network.service.body.CommentBody;
import gs.kama.myfriends.app.service.handler.StatHandler;

public class CommentsCreateRequest extends BaseRequest<CommentResult, ActionApiService>{

    private final StatHandler.StatContext mContext;
    private final long mActionId;
    private final CommentBody mComment;

    public CommentsCreateRequest(StatHandler.StatContext context, long actionId, String comment) {
        super(CommentResult.class, ActionApiService.class);
        mContext = context;
        this.mActionId = actionId;
        this.mComment = new CommentBody(comment);
    }

    @Override
    public CommentResult loadData() throws Exception {
        // The context must be non-null, because its key is read on each load.
        return getService().createComment(mContext.getKey(), mActionId, mComment).get();
    }
}
