/*
 * Loads a page of comments for one action and stores it in the local database. loadData pages with
 * the inherited from and limit values. save replaces all stored comments for the action when the
 * first page is loaded and appends for later pages. saved then notifies observers of the
 * feed-with-comments URI.
 */
package gs.kama.myfriends.app.api.network.request.action;

import android.content.ContentResolver;

import gs.kama.myfriends.app.api.model.feed.Comment;
import gs.kama.myfriends.app.api.model.feed.Comments;
import gs.kama.myfriends.app.api.network.request.BaseQueryDbRequest;
import gs.kama.myfriends.app.api.network.service.ActionApiService;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.DbUtils;

public class CommentsRequest extends BaseQueryDbRequest<Comments, ActionApiService> {
    private final long mActionId;

    public CommentsRequest(long actionId) {
        super(Comments.class, ActionApiService.class);
        this.mActionId = actionId;
    }

    @Override
    public Comments loadData() throws Exception {
        return getService().getComments(mActionId, getFrom(), getLimit()).get();
    }

    @Override
    protected Class<?> getSavedClass() {
        return Comment.class;
    }

    @Override
    protected void save(DefaultDatabaseHelper dbHelper, Comments data) throws Exception {
        // A null from marks the first page, so stale comments are cleared before the fresh ones
        // are written; later pages keep what is already stored.
        if (getFrom() == null) {
            Comment.delete(dbHelper, mActionId);
        }
        for (Comment comment : data.getCommentsList()) {
            comment.save(dbHelper);
        }
    }

    @Override
    protected void saved(ContentResolver resolver, Comments data) {
        DbUtils.notifyChange(DefaultContract.Comment.FEED_WITH_COMMENTS_URI);
    }
}
