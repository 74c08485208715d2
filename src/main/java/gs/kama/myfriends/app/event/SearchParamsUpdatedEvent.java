package gs.kama.myfriends.app.event;

import gs.kama.myfriends.app.api.network.service.body.SearchBody;

/**
 * Event fires when query search params is updated.
 */
public class SearchParamsUpdatedEvent {
	/**
	 * Holds the query as passed in; the event does not copy it.
	 */
	private SearchBody.SearchQuery mSearchQuery;

	public SearchParamsUpdatedEvent(SearchBody.SearchQuery searchQuery) {
		mSearchQuery = searchQuery;
	}

	public SearchBody.SearchQuery getSearchQuery() {
		return mSearchQuery;
	}
}
