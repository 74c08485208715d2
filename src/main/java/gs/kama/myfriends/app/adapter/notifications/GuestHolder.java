/*
 * Row holder for one profile guest. It extends the profile row holder with an access time line and
 * a content layout whose background shows the read state. bind takes the guest at a position and
 * styles the name and background by its seen flag. The adapter fills the profile fields
 * separately, after reading isHidden from this holder.
 */
package gs.kama.myfriends.app.adapter.notifications;

import android.view.View;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.Guest;
import gs.kama.myfriends.app.util.UIUtils;

class GuestHolder extends ProfileHolder {

    private Guest mItem;

    private final OnGuestClickListener mListener;

    private final TextView mAccessText;
    private final View mItemContentLayout;

    public GuestHolder(View view, OnGuestClickListener listener) {
        super(view);
        mListener = listener;
        mAccessText = (TextView) view.findViewById(R.id.access_time);
        mItemContentLayout = view.findViewById(R.id.item_content_layout);
    }

    /**
     * Does not call the base bind; it applies the read or unread drawable to its own content
     * layout instead.
     */
    public void bind(GuestListAdapter adapter, int position) {
        mItem = adapter.getItem(position);
        nameText.setTypeface(getTypeface(mItem.isSeen()));
        int backgroundId = getBackgroundResId(mItem.isSeen());
        UIUtils.setBackgroundResourceWithPadding(mItemContentLayout, backgroundId);
        updateDate(mAccessText, mItem.getAccessTime());
    }

    /**
     * False before the first bind, so the adapter treats an unbound holder as not hidden.
     */
    public boolean isHidden() {
        return mItem != null && mItem.isHidden();
    }

    @Override
    public void onClick(View v) {
        mListener.onGuestClick(mItem);
    }
}
