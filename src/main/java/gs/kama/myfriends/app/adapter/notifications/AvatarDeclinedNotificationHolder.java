/*
 * Row holder for an "avatar declined" notification. bind reads the item at a position from the
 * list adapter and marks the row read or unread. It then paints a round coloured icon background,
 * shows a localized action line and the creation time, and loads the declined photo by its storage
 * id at the adapter's preview size. The item is kept so a click can hand it back to the listener.
 */
package gs.kama.myfriends.app.adapter.notifications;

import android.content.res.Resources;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.comet.message.AvatarDeclinedNotificationMessage;
import gs.kama.myfriends.app.api.model.notification.AvatarDeclineNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.NotificationItem;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.locale.Localization;

public class AvatarDeclinedNotificationHolder extends SupportHolder {

    /**
     * Set on every bind and reported by onClick; it stays null until the first bind.
     */
    private NotificationItem mItem;

    private final OnNotificationClickListener mListener;

    private final TextView mTitleText;
    private final TextView mActionText;
    private final TextView mTimeText;
    private final ImageView mIconImage;
    private final ImageView mAvatarDeclineImage;

    public AvatarDeclinedNotificationHolder(View itemView, OnNotificationClickListener listener) {
        super(itemView);
        mListener = listener;
        mTitleText = (TextView) itemView.findViewById(R.id.title);
        mActionText = (TextView) itemView.findViewById(R.id.action);
        mTimeText = (TextView) itemView.findViewById(R.id.time);
        mIconImage = (ImageView) itemView.findViewById(R.id.ic_support);
        mAvatarDeclineImage = (ImageView) itemView.findViewById(R.id.avatar_decline);
    }

    /**
     * Expects the payload at this position to be an AvatarDeclineNotificationPayload; any other
     * payload type makes the cast below throw ClassCastException.
     */
    public void bind(NotificationListAdapter adapter, int position) {
        mItem = adapter.getItem(position);
        super.bind(mItem.getPayload().isSeen());
        mTitleText.setTypeface(getTypeface(mItem.getPayload().isSeen()));
        // A fresh oval drawable is built on each bind, filled with the support colour.
        ShapeDrawable shapeDrawable = getIconShapeDrawable();
        // setBackground only exists from API 16, so older devices fall back to the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mIconImage.setBackground(shapeDrawable);
        } else {
            mIconImage.setBackgroundDrawable(shapeDrawable);
        }
        AvatarDeclineNotificationPayload payload = (AvatarDeclineNotificationPayload) mItem.getPayload();
        mActionText.setText(Localization.getString("$notifications.avatarDeclined"));
        AvatarDeclinedNotificationMessage message = payload.getMessage();
        updateDate(mTimeText, payload.getCreated());
        // The same pixel size is used to build the image URL and to resize the loaded bitmap. The
        // image is square and center-cropped.
        int photoSize = adapter.getPhotoPreviewSize();
        Uri uri = MetadataUtils.getImageUrl(photoSize, message.getStorageId());
        // Tagging requests with the adapter's TAG lets every notification image load be paused or
        // cancelled together through Picasso's tag API.
        App.getPicasso().load(uri).resize(photoSize, photoSize).centerCrop().
                tag(BaseNotificationAdapter.TAG).into(mAvatarDeclineImage);
    }

    private ShapeDrawable getIconShapeDrawable() {
        Resources resources = itemView.getResources();
        ShapeDrawable res = new ShapeDrawable(new OvalShape());
        res.getPaint().setColor(resources.getColor(R.color.notifications_support));
        return res;
    }

    @Override
    public void onClick(View v) {
        mListener.onNotificationClick(mItem);
    }
}
