/*
 * Callbacks from CommentsAdapter for a load-more tap and for its pending actions.
 */
package gs.kama.myfriends.app.adapter.feed;

public interface OnCommentsLoadMoreListener {

    void onCommentsLoadMoreClick(Long postId, Long commentId);

    void onPendingAction(CommentsAdapter.PendingAction action);
}
