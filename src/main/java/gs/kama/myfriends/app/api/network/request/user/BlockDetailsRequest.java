package gs.kama.myfriends.app.api.network.request.user;

import gs.kama.myfriends.app.api.model.BlockDetails;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.UserApiService;

/**
 * Loads the current user's block: when it started and ends, and its type.
 */
public class BlockDetailsRequest extends BaseRequest<BlockDetails, UserApiService> {

    public BlockDetailsRequest() {
        super(BlockDetails.class, UserApiService.class);
    }

    @Override
    public BlockDetails loadData() throws Exception {
        return getService().getBlockDetails().get();
    }
}
