package gs.kama.myfriends.app.api.network.request.tags;

import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionWrapper;
import gs.kama.myfriends.app.api.network.request.action.FeedRequest;

/**
 * Feed of the posts with one hash tag; the tag is saved with each action, so each tag's cached
 * feed is kept apart.
 */
public class TagsFeedRequest extends FeedRequest {

    private final String mHashTag;

    public TagsFeedRequest(String hashTag) {
        mHashTag = hashTag;
    }

    @Override
    protected Action.FeedType getFeedType() {
        return Action.FeedType.HASH_TAG;
    }

    @Override
    protected String getHashTag() {
        return mHashTag;
    }

    @Override
    public ActionWrapper.List loadData() throws Exception {
        return getService().getTagFeed(mHashTag, getFrom(), getLimit()).get();
    }
}
