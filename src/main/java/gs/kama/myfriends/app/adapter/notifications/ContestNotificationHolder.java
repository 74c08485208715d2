/*
 * Row holder for contest notifications. bind takes the item at a position, applies read or unread
 * styling, and sets a fixed localized title. The message's formatted text is rendered as HTML into
 * the action line, next to the creation time. Clicks pass the stored item to the listener.
 */
package gs.kama.myfriends.app.adapter.notifications;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.comet.message.ContestNotificationMessage;
import gs.kama.myfriends.app.api.model.notification.ContestNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.NotificationItem;
import gs.kama.myfriends.app.locale.Localization;

public class ContestNotificationHolder extends SupportHolder {

    private NotificationItem mItem;

    private final OnNotificationClickListener mListener;

    private final TextView mTitleText;
    private final TextView mActionText;
    private final TextView mTimeText;

    public ContestNotificationHolder(View itemView, OnNotificationClickListener listener) {
        super(itemView);
        mListener = listener;
        mTitleText = (TextView) itemView.findViewById(R.id.title);
        mActionText = (TextView) itemView.findViewById(R.id.action);
        mTimeText = (TextView) itemView.findViewById(R.id.time);
    }

    public void bind(NotificationListAdapter adapter, int position) {
        mItem = adapter.getItem(position);
        super.bind(mItem.getPayload().isSeen());
        // The payload must be a ContestNotificationPayload or the cast throws ClassCastException.
        ContestNotificationPayload payload = (ContestNotificationPayload) mItem.getPayload();
        ContestNotificationMessage message = payload.getMessage();
        // The title comes from a localization key rather than the message, so it is the same for
        // every contest row.
        mTitleText.setText(Localization.getString("$contest.myfriendsQuest"));
        mTitleText.setTypeface(getTypeface(mItem.getPayload().isSeen()));
        // Html.fromHtml turns the markup into styled spans, so tags in the message show as
        // formatting instead of literal text.
        mActionText.setText(Html.fromHtml(message.getFormattedMessage()));
        updateDate(mTimeText, payload.getCreated());
    }

    @Override
    public void onClick(View v) {
        mListener.onNotificationClick(mItem);
    }
}
