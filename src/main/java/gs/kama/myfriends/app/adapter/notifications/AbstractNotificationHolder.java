/*
 * Base view holder for notification rows. It finds the row's content layout once when constructed.
 * Its bind method then swaps that layout's background between the read and unread drawables,
 * keeping the padding. Subclasses reuse the same seen flag to pick a title typeface and format
 * timestamps through the shared date helper. Because the class is abstract, each subclass supplies
 * its own onClick.
 */
package gs.kama.myfriends.app.adapter.notifications;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.view.locale.RobotoTypefaceManager;
import gs.kama.myfriends.app.util.DateUtils;
import gs.kama.myfriends.app.util.UIUtils;

import org.joda.time.DateTime;

public abstract class AbstractNotificationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View mItemContentLayout;

    public AbstractNotificationHolder(View itemView) {
        super(itemView);
        // Looked up once so that each rebind only swaps the drawable instead of searching the view
        // tree again.
        mItemContentLayout = itemView.findViewById(R.id.item_content_layout);
    }

    public void bind(boolean seen) {
        int backgroundId = getBackgroundResId(seen);
        UIUtils.setBackgroundResourceWithPadding(mItemContentLayout, backgroundId);
    }

    /**
     * Protected so holders that skip bind, such as the guest row, can still pick the matching
     * drawable themselves.
     */
    protected int getBackgroundResId(boolean seen) {
        return seen ? R.drawable.notification_item_background_read : R.drawable.notification_item_background_not_read;
    }

    protected Typeface getTypeface(boolean seen) {
        // Unread items use a heavier typeface than read ones
        int typefaceStyle = seen ? 4 : 6;
        return RobotoTypefaceManager.obtainTypeface(itemView.getContext(), typefaceStyle);
    }

    protected void updateDate(TextView dateText, DateTime dateTime) {
        dateText.setText(DateUtils.getFormattedDate(dateTime));
    }
}
