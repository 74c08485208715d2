/*
 * Loads the self feed paged by from, limit and order. FeedRequest caches it as the SELF feed type
 * with no owner or hash tag.
 */
package gs.kama.myfriends.app.api.network.request.action;

import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionWrapper;
import gs.kama.myfriends.app.api.network.service.ActionApiService;

public class SelfFeedRequest extends FeedRequest {

    public SelfFeedRequest() {
    }

    @Override
    protected Action.FeedType getFeedType() {
        return Action.FeedType.SELF;
    }

    @Override
    public ActionWrapper.List loadData() throws Exception {
        return getService().getSelfFeed(getFrom(), getLimit(), getOrder()).get();
    }
}
