/*
 * Parent row of the help list: it shows a topic title and an arrow, and restyles both whenever the
 * expanded state changes.
 */
package gs.kama.myfriends.app.adapter.settings;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.view.locale.TextView;

public class UserHelpParentViewHolder extends ParentViewHolder {
    public TextView mTitleTextView;
    public ImageView mParentDropDownArrow;
    private Resources mResources;

    public UserHelpParentViewHolder(View itemView) {
        super(itemView);

        mResources = itemView.getContext().getResources();
        mTitleTextView = (TextView) itemView.findViewById(R.id.title);
        mParentDropDownArrow = (ImageView) itemView.findViewById(R.id.item_expand_arrow);
    }

    @Override
    public void setExpanded(boolean expanded) {
        // The super call keeps the base holder's expanded state in step. The code below only
        // changes appearance: a green title and up arrow when open, the description colour and
        // down arrow when closed.
        super.setExpanded(expanded);
        if (expanded) {
            mTitleTextView.setTextColor(mResources.getColor(R.color.text_green));
            mParentDropDownArrow.setImageResource(R.drawable.arrow_up_faq);
        } else {
            mTitleTextView.setTextColor(mResources.getColor(R.color.settings_item_desc));
            mParentDropDownArrow.setImageResource(R.drawable.arrow_down_faq);
        }
    }
}
