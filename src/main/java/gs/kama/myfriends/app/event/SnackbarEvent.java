/*
 * Event classes that each carry a message key for a snackbar. Most subclass SnackbarShowEvent and
 * differ only by type, so a handler can take one kind alone. Some fix the key themselves, or pick
 * it from a boolean, and a few add fields such as an action id or a user id. WishJoinedEvent is
 * the one class that holds nothing and does not extend the base class.
 */
package gs.kama.myfriends.app.event;

public interface SnackbarEvent {
	class SnackbarShowEvent {
		/**
		 * Not final: setMessageKey can replace it after construction. Subclasses supply it through
		 * super.
		 */
		private String mMessageKey;

		public SnackbarShowEvent(String messageKey) {
			mMessageKey = messageKey;
		}

		public String getMessageKey() {
			return mMessageKey;
		}

		public void setMessageKey(String messageKey) {
			mMessageKey = messageKey;
		}

		@Override
		public String toString() {
			// The class name is a literal, so a subclass prints the same way. For example, a
			// PostSubscribedEvent(true) prints SnackbarShowEvent{mMessageKey='$post.subs.msg'}.
			return "SnackbarShowEvent{" +
					"mMessageKey='" + mMessageKey + '\'' +
					'}';
		}
	}

	class NoInternetEvent extends SnackbarShowEvent {
		public NoInternetEvent() {
			// The key is fixed here, so callers cannot vary the message for this event.
			super("$serviceError.noInternet");
		}
	}

	class AvatarSentToModerationEvent extends SnackbarShowEvent {
		public AvatarSentToModerationEvent(String messageKey) {
			super(messageKey);
		}
	}

	class WishAddEvent extends SnackbarShowEvent {
		public WishAddEvent(String messageKey) {
			super(messageKey);
		}
	}

	class WishDeleteEvent extends SnackbarShowEvent {
		public WishDeleteEvent(String messageKey) {
			super(messageKey);
		}
	}

	/**
	 * Does not extend SnackbarShowEvent, so it has no message key or getter at all.
	 */
	class WishJoinedEvent { }

	class Complaint extends SnackbarShowEvent {
		public Complaint(String messageKey) {
			super(messageKey);
		}
	}

	class FollowUnfollowEvent extends SnackbarShowEvent {
		public FollowUnfollowEvent(String messageKey) {
			super(messageKey);
		}
	}

	class PostCreatedEvent extends SnackbarShowEvent {
		public PostCreatedEvent(String messageKey) {
			super(messageKey);
		}
	}

	class PostDeletedEvent extends SnackbarShowEvent {
		public PostDeletedEvent(String messageKey) {
			super(messageKey);
		}
	}

	class GiftPresentedEvent extends SnackbarShowEvent {
		public GiftPresentedEvent(String messageKey) {
			super(messageKey);
		}
	}

	class PremiumAccountActivatedEvent extends SnackbarShowEvent {
		public PremiumAccountActivatedEvent(String messageKey) {
			super(messageKey);
		}
	}

	class GoldpackRechargedEvent extends SnackbarShowEvent {
		public GoldpackRechargedEvent(String messageKey) {
			super(messageKey);
		}
	}

	class PostSubscribedEvent extends SnackbarShowEvent {
		public PostSubscribedEvent(boolean subscribed) {
			// true selects $post.subs.msg, and false selects $post.unsubs.msg.
			super(subscribed ? "$post.subs.msg" : "$post.unsubs.msg");
		}
	}

	class PhotoMarkedAsPersonalEvent extends SnackbarShowEvent {
		private final long mActionId;
		private final boolean mPersonal;

		public PhotoMarkedAsPersonalEvent(long actionId, boolean personal) {
			// The key follows the flag: personal true gives $photo.putToPrivate.msg and false
			// gives $photo.removeFromPrivate.msg. The action id and flag are also kept for
			// handlers to read.
			super(personal ? "$photo.putToPrivate.msg" : "$photo.removeFromPrivate.msg");
			mActionId = actionId;
			mPersonal = personal;
		}

		public long getActionId() {
			return mActionId;
		}

		public boolean isPersonal() {
			return mPersonal;
		}
	}

	class UserBannedEvent extends SnackbarShowEvent {
		/**
		 * Not final, yet there is no setter, so it stays as passed to the constructor.
		 */
		private String mUserId;

		public UserBannedEvent(String messageKey, String userId) {
			super(messageKey);
			mUserId = userId;
		}

		public String getUserId() {
			return mUserId;
		}
	}

	class PostSharedEvent extends SnackbarShowEvent {
		public PostSharedEvent() {
			// The key is fixed, so the constructor takes no arguments.
			super("$msg.postHasBeenSharedSuccessfully");
		}
	}

	class ContestAcceptedForReviewEvent extends SnackbarShowEvent {
		public ContestAcceptedForReviewEvent(String messageKey) {
			super(messageKey);
		}
	}

	class ChatPhotosDeletedEvent extends SnackbarShowEvent {
		public ChatPhotosDeletedEvent(String messageKey) {
			super(messageKey);
		}
	}

	class PasswordChanged extends SnackbarShowEvent {
		public PasswordChanged(String messageKey) {
			super(messageKey);
		}
	}
}
