/*
 * Declares event objects for feed actions: a like on a Likeable, a created header View,
 * deferred-action and complaint signals with no data, a deleted PostAction, and comment additions
 * or deletions identified by numeric ids. Each class only stores its constructor arguments for its
 * getters.
 */
package gs.kama.myfriends.app.event.feed;

import android.view.View;

import gs.kama.myfriends.app.api.model.feed.Likeable;
import gs.kama.myfriends.app.api.model.feed.PostAction;

public interface ActionEvent {

    final class LikeEvent {
        private final Likeable mLikeable;

        public LikeEvent(Likeable likeable) {
            mLikeable = likeable;
        }

        public Likeable getLikeable() {
            return mLikeable;
        }
    }

    final class ActionHeaderCreated {
        private final View mHeaderView;

        public ActionHeaderCreated(View headerView) {
            mHeaderView = headerView;
        }

        public View getHeaderView() {
            return mHeaderView;
        }
    }

    /**
     * Has no fields, so the class itself is the whole signal, as with
     * DeferredActionSendSuccessEvent and ActionComplained.
     */
    final class DeferredActionEvent {
    }

    final class DeferredActionSendSuccessEvent {
    }

    final class ActionDeletedEvent {
        private final PostAction mPostAction;

        public ActionDeletedEvent(PostAction postAction) {
            mPostAction = postAction;
        }

        public PostAction getPostAction() {
            return mPostAction;
        }
    }

    final class ActionComplained {
    }

    final class CommentAdded {
        private final long mActionId;

        public CommentAdded(long actionId) {
            mActionId = actionId;
        }

        public long getActionId() {
            return mActionId;
        }
    }

    final class CommentDeleted {
        private final long mActionId;
        private final long mCommentId;

        /**
         * Both ids are plain longs with no checks, so the caller must pass the action id first and
         * the comment id second; swapping them still compiles.
         */
        public CommentDeleted(long actionId, long commentId) {
            mActionId = actionId;
            mCommentId = commentId;
        }

        public long getActionId() {
            return mActionId;
        }

        public long getCommentId() {
            return mCommentId;
        }
    }
}
