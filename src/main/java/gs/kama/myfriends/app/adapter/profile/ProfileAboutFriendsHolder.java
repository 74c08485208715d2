/*
 * Binds one counter row. The base bind sets mItem from the adapter, then the count for that type
 * is read from the profile's subscription info. A click is passed to the listener method that
 * matches the type.
 */
package gs.kama.myfriends.app.adapter.profile;

import android.view.View;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.profile.SubscriptionProfileInfo;

public class ProfileAboutFriendsHolder extends AbstractProfileAboutDetailHolder<OnProfileAboutFriendsClickListener> {

    private View mDivider;

    public ProfileAboutFriendsHolder(View itemView, OnProfileAboutFriendsClickListener listener) {
        super(itemView, listener);
        mDivider = itemView.findViewById(R.id.divider);
        // The shared row layout carries a pen icon, which counter rows hide.
        itemView.findViewById(R.id.icon_pen).setVisibility(View.GONE);
    }

    public void bind(ProfileAboutFriendsAdapter adapter, int position) {
        super.bind(adapter, position);
        // Needs a profile already set on the adapter; when its subscription info is missing, every
        // row shows 0.
        ProfileWrapper profile = adapter.getProfile();
        SubscriptionProfileInfo subscriptionInfo = profile.getSubscriptionProfileInfo();
        if (subscriptionInfo == null) {
            mDescriptionTextView.setText("0");
        } else {
            String description = "";
            // Each count becomes plain decimal text; e.g. 12 followers shows "12".
            switch ((ProfileFriendsType) mItem) {
                case FRIENDS:
                    description = String.valueOf(subscriptionInfo.getFriendsCount());
                    break;
                case FOLLOWERS:
                    description = String.valueOf(subscriptionInfo.getFollowersCount());
                    break;
                case FOLLOWING:
                    description = String.valueOf(subscriptionInfo.getFollowingsCount());
                    break;
            }
            mDescriptionTextView.setText(description);
        }
    }

    @Override
    protected void onClickView(View view) {
        switch ((ProfileFriendsType) mItem) {
            case FRIENDS:
                mItemClickListener.onFriendsItemClick(mItem);
                break;
            case FOLLOWERS:
                mItemClickListener.onFollowersItemClick(mItem);
                break;
            // FOLLOWING falls to the default branch, so any type other than the first two is
            // handled as following.
            default:
                mItemClickListener.onFollowingItemClick(mItem);
                break;
        }
    }

}
