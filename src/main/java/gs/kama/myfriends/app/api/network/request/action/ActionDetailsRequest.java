/*
 * Fetches one action, optionally with a number of its latest comments, and caches it in the local
 * database through the BaseDbRequest save hooks. loadData calls the service. save writes the
 * result unless caching is turned off, and replaces the stored comments for the action when
 * comments were requested. saved notifies observers of the feed-with-comments URI only in that
 * comments case.
 */
package gs.kama.myfriends.app.api.network.request.action;

import android.content.ContentResolver;

import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionWrapper;
import gs.kama.myfriends.app.api.model.feed.Comment;
import gs.kama.myfriends.app.api.model.feed.Comments;
import gs.kama.myfriends.app.api.network.request.BaseDbRequest;
import gs.kama.myfriends.app.api.network.service.ActionApiService;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.DbUtils;

public class ActionDetailsRequest extends BaseDbRequest<ActionWrapper, ActionApiService> {

    private final long mActionId;
    /**
     * Zero requests no comments and also picks the simple save path, which stores the action as
     * returned.
     */
    private final int mLastCommentsCount;
    private final boolean mNoCache;

    public ActionDetailsRequest(long actionId, boolean noCache) {
        this(actionId, 0, noCache);
    }

    public ActionDetailsRequest(long actionId) {
        this(actionId, 0, false);
    }

    public ActionDetailsRequest(long actionId, int lastCommentsCount) {
        this(actionId, lastCommentsCount, false);
    }

    public ActionDetailsRequest(long actionId, int lastCommentsCount, boolean noCache) {
        super(ActionWrapper.class, ActionApiService.class);
        this.mActionId = actionId;
        this.mLastCommentsCount = lastCommentsCount;
        mNoCache = noCache;
    }

    @Override
    public ActionWrapper loadData() throws Exception {
        return getService().getAction(mActionId, mLastCommentsCount).get();
    }

    @Override
    protected Class<?> getSavedClass() {
        return ActionWrapper.class;
    }

    @Override
    protected void save(DefaultDatabaseHelper dbHelper, ActionWrapper data) throws Exception {
        if (!mNoCache) {
            if (mLastCommentsCount == 0) {
                data.get().save(dbHelper);
            } else {
                // Comments already stored for this action are removed first, so ones missing from
                // the fresh response do not linger; each returned comment is then saved on its
                // own.
                Comment.delete(dbHelper, mActionId);
                Action action = data.get();
                // A null action skips the rest, though the old comments for the action have
                // already been deleted by this point.
                if (action != null) {
                    Comments comments = action.getComments();
                    if (comments != null) {
                        for (Comment comment : comments.getCommentsList()) {
                            comment.save(dbHelper);
                        }
                        // Called once the comments are stored one by one and before the action
                        // itself is saved.
                        comments.reset();
                    }
                    action.save(dbHelper);
                }
            }
        }
    }

    @Override
    protected void saved(ContentResolver resolver, ActionWrapper data) {
        if (mLastCommentsCount > 0) {
            DbUtils.notifyChange(DefaultContract.Comment.FEED_WITH_COMMENTS_URI);
        }
    }
}
