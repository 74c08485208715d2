/*
 * Shared RecyclerView adapter for the notification and guest lists, built on a header/items/footer
 * base adapter. It owns the inflater, the click listener handed to holders, and avatar and preview
 * sizes read once from resources. It provides helpers that subclasses call while binding rows:
 * position-based backgrounds, and a name, online dot and avatar filled from the row's profile.
 * Item insertions shift notified positions by one when a header is present, and the footer row is
 * a loading indicator that collapses when hidden.
 */
package gs.kama.myfriends.app.adapter.notifications;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.HeaderRecyclerViewAdapter;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.FooterLoading;
import gs.kama.myfriends.app.model.NotificationsSetupHeader;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.PicassoUtils;

import java.util.List;

/**
 * T is the row item type and L is the click listener type passed to holders; subclasses define how
 * a position maps to a Profile.
 */
public abstract class BaseNotificationAdapter<T, L> extends
        HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, NotificationsSetupHeader, T, FooterLoading> {

    /**
     * Used as the Picasso request tag for every image this adapter and its holders load.
     */
    public static final String TAG = BaseNotificationAdapter.class.getSimpleName();

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;

    private L mListener;

    /**
     * Pixel sizes resolved from dimension resources at construction; they are not recomputed if
     * the context is later replaced.
     */
    private final int mAvatarSize;
    private final int mPhotoPreviewSize;

    public BaseNotificationAdapter(Context context, L listener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mListener = listener;
        mAvatarSize = context.getResources().getDimensionPixelSize(R.dimen.friends_list_item_avatar);
        mPhotoPreviewSize = context.getResources().getDimensionPixelSize(R.dimen.list_item_photo_preview);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.list_item_loading, parent, false);
        return new FooterViewHolder(view);
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        FooterViewHolder viewHolder = (FooterViewHolder) holder;
        viewHolder.bind();
    }

    /**
     * Replaces the context and inflater, for example after the host is recreated. The cached sizes
     * and listener stay unchanged.
     */
    public void setContext(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Only non-mobile layouts get positional backgrounds; on mobile the row keeps its own
     * background. With four rows, position 0 gets the top drawable, position 3 the bottom one, and
     * positions 1 and 2 the middle one.
     */
    protected void setItemBackground(View itemView, int position) {
        if (!AndroidUtils.isMobile()) {
            if (isPortraitCompatModeEnabled()) {
                setItemBackgroundCompat(itemView, position);
            } else {
                if (position == 0) {
                    itemView.setBackgroundResource(R.drawable.bg_notification_top);
                } else if (position == getItemCount() - 1) {
                    itemView.setBackgroundResource(R.drawable.bg_notification_bottom);
                } else {
                    itemView.setBackgroundResource(R.drawable.bg_notification_middle);
                }
            }
        }
    }

    /**
     * Portrait compat variant: the first row gets extra top padding and a white fill, and the last
     * row a bottom-rounded drawable. The other rows are plain white. Padding is reset to zero on
     * other rows because views are recycled.
     */
    private void setItemBackgroundCompat(View itemView, int position) {
        int top = position == 0 ? getCompatPaddingTop() : 0;
        itemView.setPadding(0, top, 0, 0);

        if (position == 0) {
            itemView.setBackgroundColor(Color.WHITE);
        } else if (position == getItemCount() - 1) {
            itemView.setBackgroundResource(R.drawable.bg_notification_bottom_portraite);
        } else {
            itemView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Falls back to zero padding when there is no context or resources.
     */
    private int getCompatPaddingTop() {
        return mContext != null && mContext.getResources() != null ?
                mContext.getResources().getDimensionPixelOffset(R.dimen.notification_compat_padding_top) : 0;
    }

    /**
     * Reads a boolean resource, so whether compat mode applies can differ per resource qualifier.
     * It is false without a context.
     */
    private boolean isPortraitCompatModeEnabled() {
        return mContext != null && mContext.getResources() != null ?
                mContext.getResources().getBoolean(R.bool.notification_portrait_compat_mode_enabled) : false;
    }

    protected LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    protected L getListener() {
        return mListener;
    }

    public int getPhotoPreviewSize() {
        return mPhotoPreviewSize;
    }

    /**
     * Appends after existing items. With a header and 5 items already present, adding 3 notifies
     * an insert of 3 at position 6. An empty list does nothing.
     */
    public void addItems(List<T> items) {
        if (!items.isEmpty()) {
            int insertPosition = mItems.size();
            if (hasHeader()) {
                insertPosition++;
            }
            mItems.addAll(items);
            notifyItemRangeInserted(insertPosition, items.size());
        }
    }

    /**
     * Prepends one item. The notified position is 1 rather than 0 when a header sits above the
     * items.
     */
    public void insertItem(T item) {
        mItems.add(0, item);
        int insertPosition = 0;
        if (hasHeader()) {
            insertPosition++;
        }
        notifyItemInserted(insertPosition);
    }

    public abstract void markReadItem(T item);

    public abstract Profile getProfile(int position);

    /**
     * Walks every row index and copies the new online state onto each profile whose id matches,
     * redrawing only those rows. The argument's id must be non-null, while rows without a profile
     * are skipped.
     */
    public void updateOnlineStatus(Profile profile) {
        if (profile != null) {
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                Profile currentProfile = getProfile(i);
                if (currentProfile != null && profile.getId().equals(currentProfile.getId())) {
                    currentProfile.setOnlineState(profile.getOnlineState());
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Fills the three profile views for a row. isHiden swaps the real name for the localized
     * anonymous one.
     */
    protected void updateProfile(TextView nameText, View onlineIndicator, ImageView avatarImage, int position, boolean isHiden) {
        Profile profile = getProfile(position);
        updateProfileName(nameText, profile, isHiden);
        updateStatus(onlineIndicator, profile);
        updateAvatar(avatarImage, profile);
    }

    private void updateProfileName(TextView nameText, Profile profile, boolean isHiden) {
        // A missing profile always shows the deleted-user name. A deleted profile shows it only
        // when not hidden, so hidden deleted users still appear anonymous.
        if (profile == null || (profile.isDeleted() && !isHiden)) {
            nameText.setText(Localization.getString("$userName.deleted"));
            return;
        }

        String name;
        String surName;

        if (isHiden) {
            name = Localization.getString("$user.name.anon");
            surName = Localization.getString("$user.surname.anon");
        } else {
            name = profile.getName();
            surName = profile.getSurName();
        }

        // The surname is appended with a space only when non-empty: "Ann" and "Lee" give "Ann
        // Lee", while "Ann" and an empty surname give "Ann".
        if (!TextUtils.isEmpty(surName)) {
            name += " " + surName;
        }
        nameText.setText(name);
    }

    /**
     * The online dot is removed from layout for missing or deleted profiles. Otherwise its
     * background comes from the profile's online state.
     */
    private void updateStatus(View onlineIndicator, Profile profile) {
        if (profile == null || profile.isDeleted()) {
            onlineIndicator.setVisibility(View.GONE);
        } else {
            onlineIndicator.setVisibility(View.VISIBLE);
            onlineIndicator.setBackgroundResource(profile.getBackgroundOnlineState());
        }
    }

    private void updateAvatar(ImageView avatarImage, Profile profile) {
        PicassoUtils.updateProfileAvatar(avatarImage, mAvatarSize, profile, BaseNotificationAdapter.TAG);
    }

    /**
     * Inner class so it can read the adapter's context and footer flag. It therefore requires
     * mContext to be set when it is created.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        private final int mLoadingViewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.loading_view_height);

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        public void bind() {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // When the footer is off, the row shrinks to 1 pixel and is also hidden, leaving
            // almost no gap at the end of the list.
            params.height = isShowFooter() ? mLoadingViewHeight : 1;
            itemView.setLayoutParams(params);
            itemView.setVisibility(isShowFooter() ? View.VISIBLE : View.GONE);
        }
    }
}
