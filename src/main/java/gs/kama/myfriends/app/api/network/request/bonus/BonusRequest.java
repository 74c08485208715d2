/*
 * Looks up one bonus notification by its numeric id through the bonus service and returns it as a
 * BonusNotificationMessage, waiting on the call synchronously.
 */
package gs.kama.myfriends.app.api.network.request.bonus;

import gs.kama.myfriends.app.api.model.comet.message.BonusNotificationMessage;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.BonusApiService;

public class BonusRequest extends BaseRequest<BonusNotificationMessage, BonusApiService> {

    /**
     * Id passed to getBonusById; set once in the constructor.
     */
    private long bonusId;

    public BonusRequest(long id) {
        super(BonusNotificationMessage.class, BonusApiService.class);
        this.bonusId = id;
    }

    @Override
    public BonusNotificationMessage loadData() throws Exception {
        return getService().getBonusById(bonusId).get();
    }
}
