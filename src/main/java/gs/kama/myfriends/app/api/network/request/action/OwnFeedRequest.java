/*
 * Loads the feed of actions for a given user id, paged by from, limit and order. Through
 * FeedRequest it caches them as the OWN feed type with that user id as owner, so each user's
 * cached feed is replaced separately.
 */
package gs.kama.myfriends.app.api.network.request.action;

import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionWrapper;
import gs.kama.myfriends.app.api.network.service.ActionApiService;

public class OwnFeedRequest extends FeedRequest {

    private final String mUserId;

    public OwnFeedRequest(String userId) {
        this.mUserId = userId;
    }

    @Override
    protected Action.FeedType getFeedType() {
        return Action.FeedType.OWN;
    }

    @Override
    protected String getOwner() {
        return mUserId;
    }

    @Override
    public ActionWrapper.List loadData() throws Exception {
        return getService().getOwnFeed(mUserId, getFrom(), getLimit(), getOrder()).get();
    }
}
