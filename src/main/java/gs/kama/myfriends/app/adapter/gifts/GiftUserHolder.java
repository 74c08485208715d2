/*
 * Binds one received-gift row, choosing how the giver appears from whether a giver exists, whether
 * that account is deleted, and the anonymity rules. The adapter must supply the item and the
 * foreign-profile flag in bind before any helper runs, because every helper reads mItem and
 * isForeignProfile. The author line combines the giver's label with the gift date. Taps on the
 * avatar go to the listener only for a visible giver who is not the current user.
 */
package gs.kama.myfriends.app.adapter.gifts;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.gift.GiftUser;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.menu.GiftUserPopupActionsMenu;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DateUtils;
import gs.kama.myfriends.app.util.PicassoUtils;

public class GiftUserHolder extends RecyclerView.ViewHolder {


    private final ImageView mAuthorAvatarImageView;
    private final TextView mAuthorNameTextView;
    private final GiftUserPopupActionsMenu mGiftUserPopupMenuView;
    private final ImageView mGiftImageView;
    private final TextView mDescriptionTextView;
    private final OnGiftUserListener mOnGiftUserListener;
    /**
     * The grey date colour is resolved once, because setUserName runs on every bind.
     */
    private final int mDateColor;

    private boolean isForeignProfile;
    private GiftUser mItem;

    private ProtectedClickListener mActionsClickListener = new ProtectedClickListener() {
        @Override
        public void onClickPerformed(View v) {
            switch (v.getId()) {
                case R.id.author_avatar:
                    // Taps on an anonymous, hidden or self giver are ignored, so the listener only
                    // gets profiles it can open.
                    if (isShowGiverInfo()) {
                        Profile giver = mItem.getGiver();
                        if (!AccountUtils.isCurrentUserId(giver.getId())) {
                            mOnGiftUserListener.onGiverClick(giver);
                        }
                    }
                    break;
            }
        }
    };

    public GiftUserHolder(View v, SpiceManagerHelper spiceManagerHelper,
                          OnGiftUserListener onGiftUserListener) {
        super(v);
        mOnGiftUserListener = onGiftUserListener;
        mAuthorAvatarImageView = (ImageView) v.findViewById(R.id.author_avatar);
        mAuthorAvatarImageView.setOnClickListener(mActionsClickListener);

        mAuthorNameTextView = (TextView) v.findViewById(R.id.author_name);

        mGiftUserPopupMenuView = (GiftUserPopupActionsMenu) v.findViewById(R.id.more);
        mGiftUserPopupMenuView.setSpiceManagerHelper(spiceManagerHelper);

        mGiftImageView = (ImageView) v.findViewById(R.id.image);
        mDescriptionTextView = (TextView) v.findViewById(R.id.description);
        mDateColor = v.getResources().getColor(R.color.profile_text_grey);
    }

    public void bind(GiftUserAdapter adapter, int position) {
        mItem = adapter.getGiftUser(position);
        isForeignProfile = adapter.isForeignProfile();

        // This must run after mItem and isForeignProfile are set, because the giver rules read
        // both fields.
        showGiverDetails(adapter);

        // An empty or null message hides the description. Otherwise the message is shown trimmed.
        if (TextUtils.isEmpty(mItem.getMessage())) {
            mDescriptionTextView.setVisibility(View.GONE);
        } else {
            mDescriptionTextView.setText(mItem.getMessage().trim());
            mDescriptionTextView.setVisibility(View.VISIBLE);
        }

        PicassoUtils.loadGiftImageByStorageId(mGiftImageView, adapter.getImageGiftSize(), mItem.getGift().getStorageId(),
                GiftUserAdapter.TAG);
    }

    private void showGiverDetails(GiftUserAdapter adapter) {
        // The branches run in order: no giver, deleted giver, visible giver, otherwise anonymous.
        // A deleted giver is handled before the visibility check, so it never shows a real name.
        if (mItem.getGiver() == null) {
            setAnonymousUser();
        } else if (mItem.getGiver().isDeletedOrDeleting()) {
            final String deletedUserName = Localization.getString("$userName.deleted");
            // Html.fromHtml is used to strip any markup from the localized label before it is used
            // as plain text.
            final String strDeleted = Html.fromHtml(deletedUserName).toString();
            mGiftUserPopupMenuView.setVisibility(View.GONE);
            mAuthorAvatarImageView.setImageDrawable(itemView.getResources().getDrawable(R.drawable.male));
            setUserName(strDeleted);
        } else if (isShowGiverInfo()) {
            final String userNameAndSurname = String.format("%s %s", mItem.getGiver().getName(), mItem.getGiver().getSurName());
            PicassoUtils.updateProfileAvatar(mAuthorAvatarImageView, adapter.getAvatarSize(), mItem.getGiver());
            // The actions menu appears only for the current user's own gift that is not marked
            // anonymous. The menu is given the item before its visibility is set.
            showGiftUserPopupMenu(isOwnGift() && !mItem.isAnonymous());
            setUserName(userNameAndSurname);
        } else {
            setAnonymousUser();
        }
    }

    private void setAnonymousUser() {
        // The anonymous state hides the actions menu and shows a fixed avatar drawable in place of
        // a profile photo.
        mGiftUserPopupMenuView.setVisibility(View.GONE);
        final String anonymous = Localization.getString("$userName.anonymous");
        mAuthorAvatarImageView.setImageDrawable(itemView.getResources().getDrawable(R.drawable.male));
        setUserName(anonymous);
    }

    private void setUserName(String userNameAndSurname) {
        final Spannable formattedDate = new SpannableString(DateUtils.getFormattedDate(mItem.getGifted()));
        formattedDate.setSpan(new ForegroundColorSpan(mDateColor), 0, formattedDate.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size 16 is in dp because the second argument is true. The date ends up smaller and
        // grey on the line below the name.
        formattedDate.setSpan(new AbsoluteSizeSpan(16, true), 0, formattedDate.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final SpannableStringBuilder userNameAndDate = new SpannableStringBuilder();
        userNameAndDate.append(userNameAndSurname);
        userNameAndDate.append("\n");
        userNameAndDate.append(formattedDate);

        mAuthorNameTextView.setText(userNameAndDate);
    }

    private boolean isOwnGift() {
        // This needs a non-null giver. Callers reach it only after the giver has been checked for
        // null.
        return AccountUtils.isCurrentUserId(mItem.getGiver().getId());
    }

    private boolean isShowGiverInfo() {
        if (mItem.getGiver() == null) {
            return false;
        } else {
            // The giver is shown when the current user gave the gift, when the profile open is the
            // user's own, or when the gift is not anonymous. For example, an anonymous gift from
            // someone else, seen on another person's profile, returns false.
            return isOwnGift() || !isForeignProfile || !mItem.isAnonymous();
        }
    }

    private void showGiftUserPopupMenu(boolean showPopup) {
        mGiftUserPopupMenuView.setGiftUser(mItem);
        mGiftUserPopupMenuView.setVisibility(showPopup ? View.VISIBLE : View.GONE);

    }

}
