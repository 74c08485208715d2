/*
 * Runs a hash tag prefix search through the tags service and returns the unwrapped reply.
 */
package gs.kama.myfriends.app.api.network.request.tags;

import gs.kama.myfriends.app.api.model.Tags;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.TagsApiService;

/**
 * Searches hash tags starting with a prefix; at most {@link #TAGS_LIMIT} are returned.
 */
public class TagsRequest extends BaseRequest<Tags, TagsApiService> {

    private static final int TAGS_LIMIT = 50;

    private final String mPrefix;

    public TagsRequest(String prefix) {
        super(Tags.class, TagsApiService.class);
        mPrefix = prefix;
    }

    @Override
    public Tags loadData() throws Exception {
        // get() throws an unchecked exception wrapping ServiceErrorException when the reply lists
        // errors, so no partial Tags is returned.
        return getService().getTags(mPrefix, TAGS_LIMIT).get();
    }
}
