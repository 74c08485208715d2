package gs.kama.myfriends.app.api.network.request.wish;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.WishApiService;

/**
 * Asks whether the current user may create a new wish now (true) or not.
 */
public class WishCreationAvailableRequest extends BaseRequest<Boolean, WishApiService> {

    public WishCreationAvailableRequest() {
        super(Boolean.class, WishApiService.class);
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().creationAvailable().get();
    }
}
