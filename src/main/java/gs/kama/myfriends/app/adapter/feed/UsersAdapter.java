/*
 * Lists user profiles found by the nickname search. addItem appends one profile at a time and
 * reports only that insertion, and clear empties the list. Each holder fills the shared user row
 * with the avatar, online indicator, full name and nickname. A tap hands the bound Profile to the
 * listener given at construction.
 */
package gs.kama.myfriends.app.adapter.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.util.PicassoUtils;
import gs.kama.myfriends.app.util.UIUtils;

/**
 * Profiles found by the feed nickname search, each row opening the profile on tap.
 */
public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.UserViewHolder> {

    /**
     * The list is filled one profile at a time through addItem; there is no bulk setter.
     */
    private final List<Profile> mItems = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    private final UserClickListener mUserClickListener;
    /**
     * The avatar size in pixels is read once from resources and used on each bind.
     */
    private final int mAvatarSize;

    public UsersAdapter(Context context, UserClickListener userClickListener) {
        mLayoutInflater = LayoutInflater.from(context);
        mUserClickListener = userClickListener;
        mAvatarSize = context.getResources().getDimensionPixelSize(R.dimen.friends_list_item_avatar);
    }

    /**
     * A null profile is ignored.
     */
    public void addItem(Profile profile) {
        // notifyItemInserted reports the new last index; for example, adding to a list of 2
        // reports position 2.
        if (profile != null) {
            mItems.add(profile);
            notifyItemInserted(mItems.size() - 1);
        }
    }

    /**
     * A full notifyDataSetChanged is used because every row goes away at once.
     */
    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(mLayoutInflater.inflate(R.layout.list_item_search_nickname, parent, false));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    protected class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mAvatarView;
        private final View mIndicatorView;
        private final TextView mNameTextView;
        private final TextView mNickNameTextView;
        private Profile mProfile;

        public UserViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mAvatarView = (ImageView) itemView.findViewById(R.id.avatar);
            // The indicator's background is switched on each bind to the drawable the profile
            // gives for its online state.
            mIndicatorView = itemView.findViewById(R.id.online_indicator);
            mNameTextView = (TextView) itemView.findViewById(R.id.name);
            mNickNameTextView = (TextView) itemView.findViewById(R.id.user_nickname);
            // The shared row layout has a chat button that this list does not show.
            itemView.findViewById(R.id.chat_button).setVisibility(View.GONE);
        }

        public void bind(Profile profile) {
            // Saved for onClick so that a tap reports the profile bound now, not one from before
            // the row was recycled.
            mProfile = profile;
            PicassoUtils.updateProfileAvatar(mAvatarView, mAvatarSize, profile);
            mIndicatorView.setBackgroundResource(profile.getBackgroundOnlineState());

            // An empty or null surname gives just the name; for example, "Anna" and "Lee" give
            // "Anna Lee", while "Anna" and "" give "Anna".
            String fullName = TextUtils.isEmpty(profile.getSurName()) ?
                    profile.getName() : profile.getName() + " " + profile.getSurName();
            // Users connected from a phone get a phone icon after the name.
            if (profile.getConnectionType() == Profile.ConnectionType.WEB) {
                mNameTextView.setText(fullName);
            } else {
                // Every connection type other than WEB takes this branch; the helper builds a
                // spannable from the full name and the grey phone drawable resource.
                SpannableString phone = UIUtils.getImageSpannableString(itemView.getContext(), fullName,
                        R.drawable.ic_phone_grey_24dp);
                mNameTextView.setText(phone);
            }

            // Visibility is set in both branches because rows are recycled: a row that hid the
            // nickname for one profile must show it again for the next.
            if (TextUtils.isEmpty(profile.getNickname())) {
                mNickNameTextView.setVisibility(View.GONE);
            } else {
                mNickNameTextView.setText(profile.getNickname());
                mNickNameTextView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // mProfile is null only before the first bind.
            if (mUserClickListener != null && mProfile != null) {
                mUserClickListener.onUserClick(mProfile);
            }
        }
    }

    public interface UserClickListener {
        void onUserClick(Profile profile);
    }
}
