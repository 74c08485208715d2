package gs.kama.myfriends.app.api.network.request.tags;

import gs.kama.myfriends.app.api.model.Tags;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.TagsApiService;

/**
 * Loads the hash tags the server recommends for a new post.
 */
public class TagsRecommendedRequest extends BaseRequest<Tags, TagsApiService> {

    public TagsRecommendedRequest() {
        super(Tags.class, TagsApiService.class);
    }

    @Override
    public Tags loadData() throws Exception {
        return getService().getRecommendedTags().get();
    }
}
