/*
 * Startup stage events: two empty markers whose type alone tells that a stage is done, and a final
 * Complete event carrying the user and any failure.
 */
package gs.kama.myfriends.app.event;

import gs.kama.myfriends.app.api.model.User;

public interface InitEvent {
	final class MetadataLoaded {
	}

	final class LocalizationLoaded {
	}

	final class Complete {
		private final User mUser;
		private final Throwable mThrowable;

		public Complete(User user, Throwable throwable) {
			mUser = user;
			mThrowable = throwable;
		}

		public User getUser() {
			return mUser;
		}
		
		/**
		 * Depends only on the user, not on the throwable, so isLoggedIn and isFailed can both be
		 * true, or both false.
		 */
		public boolean isLoggedIn() {
			return mUser != null;
		}
		
		public boolean isFailed() {
			return mThrowable != null;
		}
		
		public Throwable getThrowable() {
			return mThrowable;
		}
	}
}
