/*
 * Handler interfaces for the two navigation events, one method each, so a receiver implements them
 * separately.
 */
package gs.kama.myfriends.app.event;

public interface NavigationEventListener {
	interface ItemSelected {
		void onEventMainThread(NavigationEvent.ItemSelected event);
	}

	interface ExternalActivityAction {
		void onEventMainThread(NavigationEvent.ExternalActivityEvent event);
	}
}
