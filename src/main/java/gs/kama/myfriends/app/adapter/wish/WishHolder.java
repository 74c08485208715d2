/*
 * Binds one wish row and forwards taps on it to an OnWishClickListener. On each bind the holder
 * pulls the wrapper at its position from WishAdapter and asks the adapter for the matching
 * expiration and type. It also reads the selected id and avatar size from the adapter. Icon and
 * colour come from WishType's resource data for the type id.
 */
package gs.kama.myfriends.app.adapter.wish;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.wish.Wish;
import gs.kama.myfriends.app.api.model.wish.WishExpiration;
import gs.kama.myfriends.app.api.model.wish.WishType;
import gs.kama.myfriends.app.api.model.wish.WishTypeResourceData;
import gs.kama.myfriends.app.api.model.wish.WishWrapper;
import gs.kama.myfriends.app.ui.view.image.CircularImageView;
import gs.kama.myfriends.app.util.PicassoUtils;

/**
 * View holder for a single wish list item.
 */
public class WishHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    // Views from list_item_wish.xml
    private final View  mSelectedIndicator;
    /**
     * Small view whose background shows the author's online state.
     */
    private final View mUserStatus;

    private final CircularImageView mUserAvatarImageView;
    private final TextView mUserNameTextView;
    private final TextView mWishDistanceTextView;
    private final TextView mWishNameTextView;
    private final ImageView mWishIconImageView;

    private final OnWishClickListener    mWishClickListener;
    private       Resources              mResources;
    /**
     * Wrapper from the last bind; onClick hands it to the listener, so it is null until the first
     * bind.
     */
    private       WishWrapper mItem;

    public WishHolder(View itemView, OnWishClickListener listener) {
        super(itemView);
        mResources = itemView.getContext().getResources();

        mSelectedIndicator = itemView.findViewById(R.id.selected_indicator);

        mUserAvatarImageView = (CircularImageView) itemView.findViewById(R.id.author_avatar);
        mUserStatus = itemView.findViewById(R.id.user_status_icon);

        mUserNameTextView = (TextView) itemView.findViewById(R.id.author_name);
        mWishNameTextView = (TextView) itemView.findViewById(R.id.wish_name);
        mWishDistanceTextView = (TextView) itemView.findViewById(R.id.wish_distance);
        mWishIconImageView = (ImageView) itemView.findViewById(R.id.ic_wish);

        mWishClickListener = listener;
        // The whole row is the click target.
        itemView.setOnClickListener(this);
    }


    /**
     * Must run before the row is tapped so onClick has an item to report.
     */
    public void bind(WishAdapter adapter, int position) {

        mItem = adapter.getItem(position);
        final Wish wish = mItem.get();
        // The adapter falls back to the first expiration or type when an id is unknown, so these
        // lookups never return null from a non-empty catalogue.
        final WishExpiration wishExpiration = adapter.getWishExpiration(wish.getWishExpirationType());
        final WishType wishType = adapter.getWishType(wish.getWishType());
        final WishTypeResourceData drawable = WishType.getResourceWishType(wish.getWishType());

        // When this wish's id equals the adapter's selected id, the indicator is shown in the wish
        // type's colour. Otherwise it is hidden, which also clears any leftover state from a
        // recycled row.
        if (adapter.getSelectedWishId() == wish.getId()) {
            // Show selected indicator
            mSelectedIndicator.setBackgroundColor(mResources.getColor(drawable.getColorResId()));
            mSelectedIndicator.setVisibility(View.VISIBLE);
        } else {
            mSelectedIndicator.setVisibility(View.GONE);
        }

        mWishIconImageView.setImageResource(drawable.getIconResId());
        mWishNameTextView.setTextColor(mResources.getColor(drawable.getColorResId()));
        mWishNameTextView.setText(wishType.getWishTypeUserWishesToLocalized());

        final Profile profile = wish.getProfile();
        if (profile != null) {
            // Name and age joined by one space, e.g. a 30-year-old named "Sam" shows "Sam 30".
            mUserNameTextView.setText(String.format("%s %d", profile.getName(), profile.getAge()));
            PicassoUtils.updateProfileAvatar(mUserAvatarImageView, adapter.getAvatarSize(), profile, WishAdapter.TAG);

            // Online state is shown by swapping the status view's background drawable.
            mUserStatus.setBackgroundResource(profile.getBackgroundOnlineState());

            // Combines the localized expiration sentence with the wrapper's localized distance,
            // separated by a space.
            mWishDistanceTextView
                    .setText(String.format("%s %s", wishExpiration.getWishExpirationInSentenceLocalized(),
                                           mItem.getLocalizedDistance()));
        }
    }


    @Override
    public void onClick(final View v) {
        // A null listener makes taps do nothing.
        if (mWishClickListener != null) {
            mWishClickListener.onWishClick(mItem);
        }
    }

}
