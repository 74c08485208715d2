/*
 * Row holder for marketing notifications. bind reads the item at a position, applies read or
 * unread styling, and shows the message's subject, text and creation time. It loads a square
 * preview image whose URL is built from the message's photo link and a size id. Clicks report the
 * stored item to the listener.
 */
package gs.kama.myfriends.app.adapter.notifications;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.comet.message.MarketingNotificationMessage;
import gs.kama.myfriends.app.api.model.notification.MarketingNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.NotificationItem;
import gs.kama.myfriends.app.model.PhotoSize;

public class MarketingNotificationHolder extends SupportHolder {

    private NotificationItem mItem;

    private final OnNotificationClickListener mListener;

    private final TextView mTitleText;
    private final TextView mActionText;
    private final TextView mTimeText;
    private final ImageView mPhotoImage;

    public MarketingNotificationHolder(View itemView, OnNotificationClickListener listener) {
        super(itemView);
        mListener = listener;
        mTitleText = (TextView) itemView.findViewById(R.id.title);
        mActionText = (TextView) itemView.findViewById(R.id.action);
        mTimeText = (TextView) itemView.findViewById(R.id.time);
        mPhotoImage = (ImageView) itemView.findViewById(R.id.photo);
    }

    public void bind(NotificationListAdapter adapter, int position) {
        mItem = adapter.getItem(position);
        super.bind(mItem.getPayload().isSeen());
        // The payload must be a MarketingNotificationPayload or this cast throws
        // ClassCastException.
        MarketingNotificationPayload payload = (MarketingNotificationPayload) mItem.getPayload();
        MarketingNotificationMessage message = payload.getMessage();
        mTitleText.setText(message.getSubject());
        mTitleText.setTypeface(getTypeface(mItem.getPayload().isSeen()));
        mActionText.setText(message.getText());
        updateDate(mTimeText, payload.getCreated());
        int photoSize = adapter.getPhotoPreviewSize();
        // The URL is the photo link followed by a slash and the id of the PhotoSize chosen for the
        // preview's pixel size; a link L with size id 3 gives L/3.
        Uri uri = Uri.parse(String.format("%s/%d", message.getPhotoLink(), PhotoSize.getPhotoSize(photoSize).getId()));
        // The server image is further resized to exactly the preview size and center-cropped,
        // tagged with the adapter's TAG like other list images.
        App.getPicasso().load(uri).resize(photoSize, photoSize).centerCrop().
                tag(BaseNotificationAdapter.TAG).into(mPhotoImage);
    }

    @Override
    public void onClick(View v) {
        // Passes the item from the last bind, or null if the row was never bound.
        mListener.onNotificationClick(mItem);
    }
}
