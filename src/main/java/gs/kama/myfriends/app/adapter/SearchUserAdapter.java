/*
 * Lists user profiles found by a search, one row per profile in the order they were added.
 * addProfile appends one profile at a time and redraws the whole list. Each row shows the avatar,
 * the online indicator, the full name with a phone icon for non-web connections, and the nickname
 * when there is one. A tap passes the row's profile id to the click listener.
 */
package gs.kama.myfriends.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.PicassoUtils;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.SearchUserViewHolder> {

    private final List<Profile> mProfiles = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    private final OnUserClickListener mUserClickListener;
    /**
     * Avatar size in pixels, read once from the friends-list dimension and used for every row.
     */
    private final int mAvatarSize;

    public SearchUserAdapter(Context context, OnUserClickListener userClickListener) {
        mLayoutInflater = LayoutInflater.from(context);
        this.mUserClickListener = userClickListener;
        mAvatarSize = context.getResources().getDimensionPixelSize(R.dimen.friends_list_item_avatar);
    }

    public void addProfile(Profile profile) {
        mProfiles.add(profile);
        // Redraws every row on each add instead of notifying a single inserted position.
        notifyDataSetChanged();
    }

    public void resetList() {
        // Clears the profiles without notifying the RecyclerView; the change shows on the next
        // notify, such as the one in addProfile.
        mProfiles.clear();
    }

    @Override
    public SearchUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchUserViewHolder(mLayoutInflater
                .inflate(R.layout.list_item_search_nickname, parent, false), mUserClickListener);
    }

    @Override
    public void onBindViewHolder(SearchUserViewHolder holder, int position) {
        holder.bind(this, position);
    }

    public Profile getItem(int position) {
        return mProfiles.get(position);
    }

    @Override
    public int getItemCount() {
        return mProfiles.size();
    }

    public int getAvatarSize() {
        return mAvatarSize;
    }


    protected class SearchUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View mIndicatorView;
        private ImageView mAvatarView;
        private TextView mNameTextView;
        private TextView mNickNameTextView;
        private Profile mProfile;
        private OnUserClickListener mUserClickListener;

        public SearchUserViewHolder(View itemView, OnUserClickListener userClickListener) {
            super(itemView);
            itemView.setOnClickListener(this);

            mAvatarView = (ImageView) itemView.findViewById(R.id.avatar);
            mIndicatorView = itemView.findViewById(R.id.online_indicator);
            mNameTextView = (TextView) itemView.findViewById(R.id.name);
            mNickNameTextView = (TextView) itemView.findViewById(R.id.user_nickname);
            // The shared row layout has a chat button that this list hides.
            itemView.findViewById(R.id.chat_button).setVisibility(View.GONE);

            mUserClickListener = userClickListener;
        }

        public void bind(SearchUserAdapter adapter, int position) {
            mProfile = adapter.getItem(position);

            PicassoUtils.updateProfileAvatar(mAvatarView, adapter.getAvatarSize(), mProfile);
            mIndicatorView.setBackgroundResource(mProfile.getBackgroundOnlineState());

            // The full name is the first name and the surname joined by one space.
            String fullName = mProfile.getName() + " " + mProfile.getSurName();

            // Web connections show the plain name; any other connection type gets the name with a
            // phone icon span from UIUtils.
            if (mProfile.getConnectionType() == Profile.ConnectionType.WEB) {
                mNameTextView.setText(fullName);
            } else {
                SpannableString phone = UIUtils.getImageSpannableString(itemView.getContext(), fullName,
                        R.drawable.ic_phone_grey_24dp);
                mNameTextView.setText(phone);
            }

            // The nickname is shown when present and hidden otherwise, so a recycled row does not
            // keep the previous profile's nickname.
            if (!TextUtils.isEmpty(mProfile.getNickname())) {
                mNickNameTextView.setText(mProfile.getNickname());
                mNickNameTextView.setVisibility(View.VISIBLE);
            } else {
                mNickNameTextView.setText(null);
                mNickNameTextView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // With no listener a tap does nothing; otherwise only the bound profile's id is passed
            // on.
            if (mUserClickListener != null) {
                mUserClickListener.onUserClick(mProfile.getId());
            }
        }
    }
}
