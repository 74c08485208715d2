/*
 * Base view holder for one row of a profile details list. The constructor finds the icon, title
 * and description views and makes the whole row its own click handler. bind copies the adapter's
 * self-profile flag, takes the row's item and sets its icon and localized title, leaving the
 * description to subclasses. A click reaches the subclass's onClickView only when the shown
 * profile is the current user's and a listener was given.
 */
package gs.kama.myfriends.app.adapter.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;

public abstract class AbstractProfileAboutDetailHolder<L> extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected static final String EMPTY_STRING = "";

    protected L mItemClickListener;
    private boolean isSelfProfile;

    protected AbstractProfileDetailItemType mItem;

    protected final ImageView mIconImageView;
    protected final TextView mTitleTextView;
    protected final TextView mDescriptionTextView;

    public AbstractProfileAboutDetailHolder(View itemView, L listener) {
        super(itemView);
        mItemClickListener = listener;
        mIconImageView = (ImageView) itemView.findViewById(R.id.icon);
        mTitleTextView = (TextView) itemView.findViewById(R.id.title);
        mDescriptionTextView = (TextView) itemView.findViewById(R.id.description);
        itemView.setOnClickListener(this);
    }

    protected void bind(AbstractProfileAboutDetailsAdapter adapter, int position) {
        isSelfProfile = adapter.isSelfProfile();
        if (!isSelfProfile) {
            // On someone else's profile the row's background is removed, since resource id 0 means
            // no background.
            itemView.setBackgroundResource(0);
        }
        // mItem is kept so that onClickView in subclasses knows which row was tapped.
        mItem = adapter.getItem(position);
        mIconImageView.setImageDrawable(itemView.getResources().getDrawable(mItem.getIconResId()));
        mTitleTextView.setText(getLocalizedText(mItem.getTitle()));
    }

    protected abstract void onClickView(View view);

    protected String getLocalizedText(String localizationKey) {
        return Localization.getString(localizationKey);
    }

    @Override
    public void onClick(View v) {
        // isSelfProfile is set only in bind, so a holder that was never bound ignores clicks.
        if (isSelfProfile && mItemClickListener != null) {
            onClickView(v);
        }
    }
}
