/*
 * Declares one Retrofit endpoint that fetches a bonus message by numeric id.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.comet.message.BonusNotificationMessage;
import gs.kama.myfriends.app.api.network.model.Result;

import retrofit.http.GET;
import retrofit.http.Path;

public interface BonusApiService {

    @GET("/bonuses/{bonusId}")
    Result<BonusNotificationMessage> getBonusById(@Path("bonusId") long id);
}
