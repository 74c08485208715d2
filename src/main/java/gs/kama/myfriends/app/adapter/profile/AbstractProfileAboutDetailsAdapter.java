/*
 * Shared base for profile detail list adapters. It holds the item list, the click listener handed
 * down to holders, and the profile being shown. setProfile stores the profile and works out
 * whether it belongs to the signed-in account, and holders read that flag through isSelfProfile
 * during bind. getListItemHeight gives the total pixel height of all rows, assuming every row has
 * the same fixed height.
 */
package gs.kama.myfriends.app.adapter.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.util.AccountUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractProfileAboutDetailsAdapter<L> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final LayoutInflater mLayoutInflater;
    protected final L mItemClickListener;

    protected List<AbstractProfileDetailItemType> mItems;
    protected ProfileWrapper mProfile;
    protected final int mItemHeight;
    protected boolean isSelfProfile;

    public AbstractProfileAboutDetailsAdapter(Context context, L listener) {
        mLayoutInflater = LayoutInflater.from(context);
        mItemClickListener = listener;
        mItems = new ArrayList<>();
        // The row height in pixels is read once from a dimension resource and used for every row.
        mItemHeight = context.getResources().getDimensionPixelSize(R.dimen.list_item_about_detail);
    }

    public void setProfile(ProfileWrapper profile) {
        mProfile = profile;
        // setProfile must run before holders bind, because isSelfProfile stays false until it
        // does.
        isSelfProfile = AccountUtils.isCurrentUserId(profile.getId());
    }

    protected boolean isSelfProfile() {
        return isSelfProfile;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    protected AbstractProfileDetailItemType getItem(int position) {
        return mItems.get(position);
    }

    protected ProfileWrapper getProfile() {
        return mProfile;
    }

    public int getListItemHeight() {
        // fully qualified because the type parameter L shadows the logger class
        gs.kama.myfriends.app.util.L.v("Items count:" + mItems.size() + ", item height: " + mItemHeight);
        // For example, 9 items at 48 px each give 432 px.
        return mItems.size() * mItemHeight;
    }
}
