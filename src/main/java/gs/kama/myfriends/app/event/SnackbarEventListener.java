/*
 * Declares one single-method handler interface per snackbar event class, so a receiver implements
 * only the kinds it reacts to. Each method's parameter is the concrete subclass rather than
 * SnackbarShowEvent.
 */
package gs.kama.myfriends.app.event;

public interface SnackbarEventListener {
	interface NoInternet {
		void onEventMainThread(SnackbarEvent.NoInternetEvent event);
	}

	interface AvatarSentToModeration {
		void onEventMainThread(SnackbarEvent.AvatarSentToModerationEvent event);
	}

	interface WishAdd {
		void onEventMainThread(SnackbarEvent.WishAddEvent event);
	}

	/**
	 * WishJoinedEvent carries no message key, so this handler gets no text from the event.
	 */
	interface WishJoined {
		void onEventMainThread(SnackbarEvent.WishJoinedEvent event);
	}

	interface WishDelete {
		void onEventMainThread(SnackbarEvent.WishDeleteEvent event);
	}

	interface Complaint {
		void onEventMainThread(SnackbarEvent.Complaint event);
	}

	interface FollowUnfollow {
		void onEventMainThread(SnackbarEvent.FollowUnfollowEvent event);
	}

	interface PostCreated {
		void onEventMainThread(SnackbarEvent.PostCreatedEvent event);
	}

	interface PostDeleted {
		void onEventMainThread(SnackbarEvent.PostDeletedEvent event);
	}

	interface GiftPresented {
		void onEventMainThread(SnackbarEvent.GiftPresentedEvent event);
	}

	interface PremiumAccountActivated {
		void onEventMainThread(SnackbarEvent.PremiumAccountActivatedEvent event);
	}

	interface GoldpackRecharged {
		void onEventMainThread(SnackbarEvent.GoldpackRechargedEvent event);
	}

	interface PostSubscribed {
		void onEventMainThread(SnackbarEvent.PostSubscribedEvent event);
	}

	/**
	 * The interface name differs from its event class, PhotoMarkedAsPersonalEvent, which also
	 * carries the action id and the personal flag.
	 */
	interface PhotoMovedToPersonal {
		void onEventMainThread(SnackbarEvent.PhotoMarkedAsPersonalEvent event);
	}

	/**
	 * Shares the simple name UserBannedEvent with the event class, so the parameter type is
	 * written as SnackbarEvent.UserBannedEvent.
	 */
	interface UserBannedEvent {
		void onEventMainThread(SnackbarEvent.UserBannedEvent event);
	}

	interface PostShared {
		void onEventMainThread(SnackbarEvent.PostSharedEvent event);
	}

	interface ContestAcceptedForReview {
		void onEventMainThread(SnackbarEvent.ContestAcceptedForReviewEvent event);
	}

	interface ChatPhotosDeleted {
		void onEventMainThread(SnackbarEvent.ChatPhotosDeletedEvent event);
	}

	interface PasswordChanged {
		void onEventMainThread(SnackbarEvent.PasswordChanged event);
	}
}
