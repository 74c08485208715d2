/*
 * Sends a like for one object to the like service. The object is identified by a lowercase
 * endpoint string and an object id, and the stat context's key is passed alongside.
 */
package gs.kama.myfriends.app.api.network.request.like;

import gs.kama.myfriends.app.api.model.feed.LikeEndpoint;
import gs.kama.myfriends.app.api.model.feed.Likeable;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.LikeApiService;
import gs.kama.myfriends.app.service.handler.StatHandler;

import java.util.Locale;

public class LikeRequest extends BaseRequest<Boolean, LikeApiService> {

  private final StatHandler.StatContext mContext;
  private final String mLikeEndpoint;
  private final long mObjectId;

  public LikeRequest(StatHandler.StatContext context, Likeable likeable) {
    // Takes the endpoint and id from the Likeable, so both constructors end up filling the same
    // three fields.
    this(context, likeable.getLikeEndpoint(), likeable.getId());
  }

  public LikeRequest(StatHandler.StatContext context, LikeEndpoint likeEndpoint, long objectId) {
    super(Boolean.class, LikeApiService.class);
    mContext = context;
    mLikeEndpoint = likeEndpoint.name().toLowerCase(Locale.US);
    mObjectId = objectId;
  }

  @Override
  public Boolean loadData() throws Exception {
    return getService().like(mContext.getKey(), mLikeEndpoint, mObjectId).get();
  }
}
