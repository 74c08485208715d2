/*
 * Row holder for bonus notifications. bind reads the item at a position, marks the row read or
 * unread, and fills the title and message from the bonus data carried by the message, plus the
 * creation time. Clicks report the stored item to the listener.
 */
package gs.kama.myfriends.app.adapter.notifications;

import android.view.View;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.comet.message.BonusNotificationMessage;
import gs.kama.myfriends.app.api.model.notification.BonusNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.NotificationItem;

public class BonusNotificationHolder extends SupportHolder {

    private NotificationItem item;
    private final OnNotificationClickListener listener;
    private final TextView titleText;
    private final TextView actionText;
    private final TextView timeText;

    public BonusNotificationHolder(View itemView, OnNotificationClickListener listener) {
        super(itemView);
        this.listener = listener;
        titleText = (TextView) itemView.findViewById(R.id.title);
        actionText = (TextView) itemView.findViewById(R.id.action);
        timeText = (TextView) itemView.findViewById(R.id.time);
    }

    public void bind(NotificationListAdapter adapter, int position) {
        item = adapter.getItem(position);
        super.bind(item.getPayload().isSeen());
        // Assumes the payload is a BonusNotificationPayload; other payload types throw
        // ClassCastException here.
        BonusNotificationPayload payload = (BonusNotificationPayload) item.getPayload();
        BonusNotificationMessage message = payload.getMessage();
        // Without bonus data, the title, its typeface and the action text are left untouched, so a
        // recycled row keeps the previous item's text there. Only the date is refreshed.
        if (message.getBonusData() != null) {
            titleText.setText(message.getBonusData().getNotificationTitle());
            titleText.setTypeface(getTypeface(item.getPayload().isSeen()));
            actionText.setText(message.getBonusData().getNotificationMessage());
        }
        updateDate(timeText, payload.getCreated());
    }

    @Override
    public void onClick(View v) {
        listener.onNotificationClick(item);
    }
}
