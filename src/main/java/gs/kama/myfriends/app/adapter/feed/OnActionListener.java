/*
 * Callbacks from feed rows that combine like, author and hash tag events with comment actions,
 * image taps, pending actions and load-more requests.
 */
package gs.kama.myfriends.app.adapter.feed;

import android.support.annotation.Nullable;
import android.view.View;

public interface OnActionListener extends OnLikeListener, OnAuthorListener, OnHashTagClickListener {

    void onActionDeleteComment(long actionId, long commentId);
    void onActionComplainComment(long actionId, long commentId);
    void onActionCommentsClick(long actionId, boolean openDialog);
    void onActionImageClick(View v, long actionId);
    void onPendingAction(ActionAdapter.PendingAction action);
    /**
     * CommentsAdapter calls this with the new id, or with null once the selection is cleared.
     */
    void onCommentSelected(@Nullable Long commentId);
    void onLoadMore();

}
