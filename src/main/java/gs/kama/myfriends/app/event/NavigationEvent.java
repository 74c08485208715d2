/*
 * Navigation signals: whether an external activity has started, and which navigation item id was
 * selected.
 */
package gs.kama.myfriends.app.event;

import gs.kama.myfriends.app.model.NavigationItem;

public interface NavigationEvent {
	class ExternalActivityEvent {
		/**
		 * Not final, but there is no setter, so it keeps the value given to the constructor.
		 */
		private boolean mStarted;

		public ExternalActivityEvent(boolean started) {
			mStarted = started;
		}

		public boolean isStarted() {
			return mStarted;
		}
	}

	class ItemSelected {
		private final NavigationItem.NavigationItemId mNavigationItemId;

		public ItemSelected(NavigationItem.NavigationItemId navigationItemId) {
			mNavigationItemId = navigationItemId;
		}

		public NavigationItem.NavigationItemId getNavigationItemId() {
			return mNavigationItemId;
		}
	}
}
