/*
 * Shows mention suggestions in a RecyclerView. setItems copies a new suggestion list in and
 * redraws it, each holder binds one Suggestible, and a row tap passes that holder's current
 * Suggestible to the registered listener. Rows reuse the nickname-search user layout with its
 * online indicator, nickname and chat button hidden. A MentionableProfile shows its full name and
 * avatar, while any other Suggestible shows its primary text.
 */
package gs.kama.myfriends.app.adapter.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;

import java.util.ArrayList;
import java.util.List;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.model.MentionableProfile;
import gs.kama.myfriends.app.util.PicassoUtils;

/**
 * Profiles suggested while typing an "@" mention in a comment. A tap hands the suggestion to the
 * listener, which inserts the mention.
 */
public class ProfileSearchAutoCompleteAdapter extends RecyclerView.Adapter<ProfileSearchAutoCompleteAdapter.SuggestionViewHolder> {

    /**
     * The adapter holds its own copy of the suggestions, so later changes to the caller's list do
     * not show until setItems is called again.
     */
    private final List<Suggestible> mItems = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    /**
     * The avatar size in pixels is read once from the friends-list dimension and passed to the
     * image loader on every bind.
     */
    private final int mAvatarSize;
    /**
     * This may stay null, in which case taps are ignored.
     */
    private OnSuggestedProfileClickListener mOnSuggestedProfileClickListener;

    public ProfileSearchAutoCompleteAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mAvatarSize = context.getResources().getDimensionPixelSize(R.dimen.friends_list_item_avatar);
    }

    public void setOnSuggestedProfileClickListener(OnSuggestedProfileClickListener listener) {
        mOnSuggestedProfileClickListener = listener;
    }

    /**
     * Replaces the suggestions; null clears them.
     */
    public void setItems(List<? extends Suggestible> items) {
        // The whole list is replaced and notifyDataSetChanged redraws every row, so no item-level
        // change is reported.
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SuggestionViewHolder(mLayoutInflater.inflate(R.layout.list_item_search_nickname, parent, false));
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    protected class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mAvatarView;
        private final TextView mNameTextView;
        private Suggestible mSuggestible;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            // The click listener is set once per holder and reads mSuggestible at tap time, so
            // recycling the row needs no new registration.
            itemView.setOnClickListener(this);
            mAvatarView = (ImageView) itemView.findViewById(R.id.avatar);
            mNameTextView = (TextView) itemView.findViewById(R.id.name);
            // The shared user row has parts a suggestion does not use.
            itemView.findViewById(R.id.online_indicator).setVisibility(View.GONE);
            itemView.findViewById(R.id.user_nickname).setVisibility(View.GONE);
            itemView.findViewById(R.id.chat_button).setVisibility(View.GONE);
        }

        public void bind(Suggestible suggestible) {
            // Stored for onClick, which must report the suggestion bound now, not the one bound
            // before the row was recycled.
            mSuggestible = suggestible;
            if (suggestible instanceof MentionableProfile) {
                MentionableProfile profile = (MentionableProfile) suggestible;
                mNameTextView.setText(profile.getFullName());
                // The null is cast to Gender to select that overload of updateProfileAvatar; only
                // the avatar storage id comes from the suggestion.
                PicassoUtils.updateProfileAvatar(mAvatarView, mAvatarSize, (Gender) null, profile.getAvatarStorageId());
            } else {
                // Any other kind of suggestion shows only its primary text.
                mNameTextView.setText(suggestible.getSuggestiblePrimaryText());
            }
        }

        @Override
        public void onClick(View v) {
            // mSuggestible is null only before the first bind.
            if (mOnSuggestedProfileClickListener != null && mSuggestible != null) {
                mOnSuggestedProfileClickListener.onSuggestedProfileClick(mSuggestible);
            }
        }
    }

    public interface OnSuggestedProfileClickListener {
        void onSuggestedProfileClick(Suggestible suggestible);
    }
}
