/*
 * Handler interfaces for search-parameter updates, which carry a query, and for the empty closed
 * marker.
 */
package gs.kama.myfriends.app.event;

public interface SearchParamsListener {
	interface SearchParamsUpdated {
		void onEventMainThread(SearchParamsUpdatedEvent event);
	}

	interface SearchParamsClosed {
		void onEventMainThread(SearchParamsClosedEvent event);
	}
}
