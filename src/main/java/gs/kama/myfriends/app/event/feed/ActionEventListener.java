/*
 * Pairs each ActionEvent class with a receiver interface whose onEventMainThread takes that class.
 * The names differ in places: LikedUnliked receives LikeEvent, and DeferredAction receives
 * DeferredActionEvent.
 */
package gs.kama.myfriends.app.event.feed;

public interface ActionEventListener {

    interface LikedUnliked {
        void onEventMainThread(ActionEvent.LikeEvent event);
    }

    interface ActionHeaderCreated {
        void onEventMainThread(ActionEvent.ActionHeaderCreated event);
    }

    interface DeferredAction {
        void onEventMainThread(ActionEvent.DeferredActionEvent event);
    }

    interface DeferredActionSendSuccess {
        void onEventMainThread(ActionEvent.DeferredActionSendSuccessEvent event);
    }

    interface ActionDeleted {
        void onEventMainThread(ActionEvent.ActionDeletedEvent event);
    }

    interface ActionComplained {
        void onEventMainThread(ActionEvent.ActionComplained event);
    }

    interface CommentAdded {
        void onEventMainThread(ActionEvent.CommentAdded event);
    }

    interface CommentDeleted {
        void onEventMainThread(ActionEvent.CommentDeleted event);
    }
}
