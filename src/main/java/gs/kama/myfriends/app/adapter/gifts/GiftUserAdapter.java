/*
 * Lists gifts that users received, each row showing the giver, the message and the gift image,
 * with a loading footer for paging. The adapter keeps its own list, and row counts and the footer
 * position come from that list. Holders read sizes, the foreign-profile flag and items back from
 * the adapter while binding. Events can mark a listed gift as anonymous in place, which rebinds
 * only that row.
 */
package gs.kama.myfriends.app.adapter.gifts;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.FooterViewHolder;
import gs.kama.myfriends.app.adapter.HeaderRecyclerViewAdapter;
import gs.kama.myfriends.app.api.model.gift.GiftUser;
import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;
import gs.kama.myfriends.app.event.gifts.GiftEvent;
import gs.kama.myfriends.app.model.FooterLoading;
import gs.kama.myfriends.app.util.AccountUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftUserAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Void, GiftUserHolder, FooterLoading> {

    public static final String TAG = GiftUserAdapter.class.getSimpleName();

    /**
     * Declares its own list, and getItemCount below reports this list's size plus the footer row
     * once a footer is set.
     */
    private final List<GiftUser> mItems = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    private final SpiceManagerHelper mSpiceManagerHelper;
    private final OnGiftUserListener mOnGiftUserListener;
    private final int mAvatarSize;
    private final int mImageGiftSize;

    /**
     * This flag is only stored here for callers to read. The adapter itself never consults it.
     */
    private boolean mHasItemsToLoad;
    private String mUserIdProfileOpen;

    public GiftUserAdapter(Activity context, String userIdProfileOpen, SpiceManagerHelper spiceManagerHelper,
                           OnGiftUserListener onGiftUserListener) {
        mLayoutInflater = LayoutInflater.from(context);
        mSpiceManagerHelper = spiceManagerHelper;
        mOnGiftUserListener = onGiftUserListener;
        mUserIdProfileOpen = userIdProfileOpen;

        mAvatarSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_preview_small);
        mImageGiftSize = context.getResources().getDimensionPixelSize(R.dimen.gift_user_list_size);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View loadingFooter = mLayoutInflater.inflate(R.layout.list_item_loading, parent, false);
        return new FooterViewHolder(this, loadingFooter);
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        footerViewHolder.bind();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.list_item_gift_user, parent, false);
        return new GiftUserHolder(itemView, mSpiceManagerHelper, mOnGiftUserListener);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final GiftUserHolder giftUserHolder = (GiftUserHolder) viewHolder;
        giftUserHolder.bind(this, position);
    }

    @Override
    public int getItemCount() {
        // The header is not counted here, so rows are just the entries plus one footer row when a
        // footer is set.
        return mItems.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    protected boolean isFooterPosition(int position) {
        // The footer is the row right after the last entry. For example, with 3 entries the footer
        // is at position 3.
        return hasFooter() && position == mItems.size();
    }

    public GiftUser getGiftUser(int position) {
        return mItems.get(position);
    }

    public void clearItems() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<GiftUser> items) {
        if (!items.isEmpty()) {
            int positionStart = mItems.size();
            // The start is shifted by one when a header exists. For example, 5 entries plus a
            // header start the insert at 6.
            if (hasHeader()) {
                positionStart += 1;
            }
            mItems.addAll(items);
            notifyItemRangeInserted(positionStart, items.size());
        }
    }

    @Override
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public void setHasItemsToLoad(boolean hasItemsToLoad) {
        mHasItemsToLoad = hasItemsToLoad;
    }

    public boolean hasItemsToLoad() {
        return mHasItemsToLoad;
    }

    public Long getLastItemId() {
        // Returns null when the list is empty or its last entry is null.
        if (!mItems.isEmpty()) {
            GiftUser item = mItems.get(mItems.size() - 1);
            if (item != null) {
                return item.getId();
            }
        }
        return null;
    }

    public int getAvatarSize() {
        return mAvatarSize;
    }

    public int getImageGiftSize() {
        return mImageGiftSize;
    }

    public void updateGiftAnonymous(GiftEvent.GiftAnonymousEvent giftAnonymousEvent) {
        GiftUser giftUser = giftAnonymousEvent.getGiftUser();
        if (giftUser != null) {
            // Only the first entry whose id matches is marked, and the loop then returns. A null
            // gift user, or one with no matching entry, changes nothing.
            for (int i = 0; i < mItems.size(); i++) {
                final GiftUser item = mItems.get(i);
                if (item != null && item.getId() == giftUser.getId()) {
                    item.setAnonymous(true);
                    // The list index is passed straight through as the adapter position.
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    public boolean isForeignProfile() {
        // This is true when the open profile belongs to someone other than the signed-in user. A
        // null profile id throws a NullPointerException.
        return !mUserIdProfileOpen.equals(AccountUtils.getCurrentUserId());
    }

}
