/*
 * Feeds a RecyclerView with wish rows, plus an optional location-permission header and a loading
 * footer, through HeaderRecyclerViewAdapter. Rows come in from paging (addItems) and from live
 * messages: updates are pushed to the top, deletions are removed, and online-state changes are
 * copied onto matching profiles. WishHolder reads back into the adapter during bind for the
 * expiration and type lookups, the selected id and the avatar size, so that shared state must be
 * set before a refresh. The header's close button hides it for good through a stored preference
 * and broadcasts the close on EventBus.
 */
package gs.kama.myfriends.app.adapter.wish;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.HeaderRecyclerViewAdapter;
import gs.kama.myfriends.app.api.model.comet.message.WishDeleteMessage;
import gs.kama.myfriends.app.api.model.comet.message.WishUpdateMessage;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.wish.Wish;
import gs.kama.myfriends.app.api.model.wish.WishExpiration;
import gs.kama.myfriends.app.api.model.wish.WishType;
import gs.kama.myfriends.app.api.model.wish.WishWrapper;
import gs.kama.myfriends.app.event.wish.WishEvent;
import gs.kama.myfriends.app.model.FooterLoading;
import gs.kama.myfriends.app.model.LocationPermissionHeader;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class WishAdapter
    extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, LocationPermissionHeader, WishWrapper, FooterLoading> {

  /**
   * Simple class name, also passed to PicassoUtils as the avatar request tag.
   */
  public static final String TAG = WishAdapter.class.getSimpleName();
  /**
   * Expiration and type catalogues are read once from App metadata at construction, so later
   * metadata changes are not seen by this adapter.
   */
  private final List<WishExpiration> mAllWishExpiration;
  private final List<WishType>       mAllWishType;
  private final LayoutInflater        mLayoutInflater;
  private final OnWishClickListener   mWishClickListener;
  private final Context                 mContext;
  /**
   * Pixel size of the friends-list avatar dimension, read once so each bind can reuse it.
   */
  private final int mAvatarSize;

  /**
   * -1 means no selection; bind compares it with each wish id to show the indicator.
   */
  private long mSelectedWishId = -1;
  private boolean mHasItemsToLoad;
  private OnLocationPermissionClickListener mListener;


  public WishAdapter(Context context, OnWishClickListener listener) {
    mContext = context;
    mLayoutInflater = LayoutInflater.from(context);
    mAllWishExpiration = App.getMetadata().getWishExpirations();
    mAllWishType = App.getMetadata().getWishTypes();
    mWishClickListener = listener;
    final Resources resources = context.getResources();
    mAvatarSize = resources.getDimensionPixelSize(R.dimen.friends_list_item_avatar);
  }


  /**
   * Linear scan by id; an unknown id falls back to the first expiration, so an empty catalogue
   * makes get(0) throw.
   */
  public WishExpiration getWishExpiration(int id) {
    for (WishExpiration current : mAllWishExpiration) {
      if (current.getId() == id) {
        return current;
      }
    }
    // Return first
    return mAllWishExpiration.get(0);
  }


  /**
   * Same fallback as getWishExpiration: an unmatched id yields the first type, and an empty
   * catalogue throws.
   */
  public WishType getWishType(int id) {
    for (WishType current : mAllWishType) {
      if (current.getId() == id) {
        return current;
      }
    }
    // Return first
    return mAllWishType.get(0);
  }


  /**
   * Appends only wishes not already present, judged by WishWrapper equality against mItems;
   * duplicates inside the incoming list itself are not filtered against each other.
   */
  public void addItems(List<WishWrapper> items) {

    final List<WishWrapper> itemsToAdd = new ArrayList<>(items.size());

    for (WishWrapper wishToAdd : items) {
      if (!mItems.contains(wishToAdd)) {
        itemsToAdd.add(wishToAdd);
      }
    }
    mItems.addAll(itemsToAdd);
    // Refreshes the whole list, not just the appended range.
    notifyDataSetChanged();
  }


  @Override
  protected RecyclerView.ViewHolder onCreateHeaderViewHolder(final ViewGroup parent, final int viewType) {
    final View view = mLayoutInflater.inflate(R.layout.list_item_location_permission, parent, false);
    return new HeaderViewHolder(view);
  }


  @Override
  public RecyclerView.ViewHolder onCreateItemViewHolder(final ViewGroup parent, final int viewType) {
    final View view = mLayoutInflater.inflate(R.layout.list_item_wish, parent, false);
    return new WishHolder(view, mWishClickListener);
  }


  /**
   * Only WishHolder instances are bound; any other holder passed here is left untouched.
   */
  @Override
  public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    if (holder instanceof WishHolder) {
      final WishHolder wishViewHolder = (WishHolder) holder;
      wishViewHolder.bind(this, position);
    }
  }


  @Override
  protected RecyclerView.ViewHolder onCreateFooterViewHolder(final ViewGroup parent, final int viewType) {
    final View view = mLayoutInflater.inflate(R.layout.list_item_loading, parent, false);
    return new FooterViewHolder(view);
  }


  @Override
  protected void onBindFooterViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    final FooterViewHolder footHolder = (FooterViewHolder) holder;
    footHolder.bind();
  }


  /**
   * Stable id is the wish id; positions outside mItems or a null wrapper give 0.
   */
  @Override
  public long getItemId(int position) {
    if (position >= 0 && position < mItems.size()) {
      final WishWrapper wishItem = mItems.get(position);
      return wishItem == null ? 0L : wishItem.get().getId();
    } else {
      return 0L;
    }
  }


  public long getSelectedWishId() {
    return mSelectedWishId;
  }


  /**
   * Changing the selection redraws every row so the old indicator hides and the new one shows.
   */
  public void setSelectedWishId(long id) {
    this.mSelectedWishId = id;
    notifyDataSetChanged();
  }


  /**
   * Returns the count of loaded items as a Long, 0 when the list is empty.
   */
  public Long getLastItemId() {
    return mItems.isEmpty() ? 0L : (long) mItems.size();
  }


  public void setHasItemsToLoad(boolean hasItemsToLoad) {
    this.mHasItemsToLoad = hasItemsToLoad;
  }


  public boolean hasItemsToLoad() {
    return mHasItemsToLoad;
  }


  public int getAvatarSize() {
    return mAvatarSize;
  }


  /**
   * Compares profile ids with equals and copies the online state onto each match; the loop does
   * not stop early, so every wish by that profile is updated and redrawn. A null argument is
   * ignored.
   */
  public void updateOnlineStatus(Profile onlineState) {
    if (onlineState != null) {
      final int size = mItems.size();
      for (int i = 0; i < size; i++) {
        final Profile profile = mItems.get(i).get().getProfile();
        if (onlineState.getId().equals(profile.getId())) {
          profile.setOnlineState(onlineState.getOnlineState());
          notifyItemChanged(i);
        }
      }
    }
  }


  /**
   * WishUpdateMessage is itself a WishWrapper, so it is inserted directly as the new first row,
   * shifting the others down by one.
   */
  public void updateItemWish(WishUpdateMessage wishUpdateMessage) {
    // Add the updated wish to the top of the list if it is not there yet
    if (wishUpdateMessage != null && wishUpdateMessage.get() != null) {
      // Wishes posted by the signed-in user are not shown in this list.
      if (AccountUtils.isCurrentUserId(wishUpdateMessage.get().getProfile().getId())) {
        // Don't add myself
        L.i("Add self wish ignored");
      } else if (!mItems.contains(wishUpdateMessage)) {
        final WishWrapper messageWrapper = wishUpdateMessage;
        mItems.add(0, messageWrapper);
        notifyDataSetChanged();
      }
    }
  }


  /**
   * Removes only the first wish whose id matches, then stops; a null message or an unknown id
   * changes nothing.
   */
  public void removeItemWishDeleted(WishDeleteMessage wishDeleteMessage) {
    //goes through the list and find wish delete message
    if (wishDeleteMessage != null) {
      for (int i = 0; i < mItems.size(); i++) {
        final Wish wish = mItems.get(i).get();
        if (wishDeleteMessage.getWishId() == wish.getId()) {
          mItems.remove(i);
          // notifyItemRemoved is used after removal so the list animates the single row out
          // instead of redrawing everything.
          notifyItemRemoved(i);
          return;
        }
      }
    }

  }


  /**
   * Header row with two buttons, wired in the constructor to this single click handler.
   */
  public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public HeaderViewHolder(View itemView) {
      super(itemView);
      itemView.findViewById(R.id.setup_button).setOnClickListener(this);
      itemView.findViewById(R.id.close).setOnClickListener(this);
    }


    @Override
    public void onClick(final View v) {
      switch (v.getId()) {
        case R.id.close:
          // The stored flag records the close so other code can keep the header hidden; clearing
          // it here only affects this adapter instance.
          PrefUtils.setBooleanValue(mContext, "pref_location_permission_closed", true);
          setHeader(null);
          notifyDataSetChanged();
          // Broadcasts the close so subscribers outside the adapter can react.
          EventBus.getDefault().post(new WishEvent.WishCloseHeaderEvent());
          break;
        case R.id.setup_button:
          // The setup tap is dropped silently if no listener has been set through setListener.
          if (mListener != null) {
            mListener.onLocationPermissionClick();
          }
          break;
        default:
          L.w("Unhandled onClick event for view: " + v.getResources().getResourceName(v.getId()));
          break;
      }
    }
  }


  public interface OnLocationPermissionClickListener {
    void onLocationPermissionClick();
  }


  /**
   * Loading row at the end of the list; its height is read once per holder.
   */
  public class FooterViewHolder extends RecyclerView.ViewHolder {
    private final int mLoadingViewHeight;


    public FooterViewHolder(View itemView) {
      super(itemView);
      mLoadingViewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.loading_view_height);
    }


    public void bind() {
      // Modify layout height
      final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
      // When isShowFooter() is false, the row is shrunk to 1 px and set GONE rather than removed.
      // Otherwise it is given the loading height and made visible.
      layoutParams.height = isShowFooter() ? mLoadingViewHeight : 1;
      itemView.setLayoutParams(layoutParams);
      itemView.setVisibility(isShowFooter() ? View.VISIBLE : View.GONE);
    }
  }


  /**
   * Receives setup-button taps from the header; may be null.
   */
  public void setListener(OnLocationPermissionClickListener listener) {
    mListener = listener;
  }

}
