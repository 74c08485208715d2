/*
 * Binds one ordinary notification row. bind takes the item from the adapter and styles the name by
 * its seen flag. It then picks a localized action phrase from the payload type and the sender's
 * gender, and shows the creation time. Finally it either loads a square preview of the liked or
 * commented content or hides the photo. A tap on the avatar reports the sender's profile, while a
 * tap anywhere else on the row reports the whole notification.
 */
package gs.kama.myfriends.app.adapter.notifications;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.LikeContentType;
import gs.kama.myfriends.app.api.model.comet.message.LikeNotificationMessage;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionPayload;
import gs.kama.myfriends.app.api.model.notification.CommentNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.CommentReplyNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.FollowNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.LikeNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.NotificationItem;
import gs.kama.myfriends.app.api.model.notification.NotificationPayload;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.locale.Localization;

class NotificationHolder extends ProfileHolder {

    private final TextView mActionText;
    private final TextView mTimeText;
    private final ImageView mPhotoImage;

    /**
     * Set on every bind and read by onClick, so clicks only make sense once the holder has been
     * bound.
     */
    private NotificationItem mItem;
    private final OnNotificationClickListener mListener;

    public NotificationHolder(View view, OnNotificationClickListener listener) {
        super(view);

        mListener = listener;

        mActionText = (TextView) view.findViewById(R.id.action);
        mTimeText = (TextView) view.findViewById(R.id.time);
        mPhotoImage = (ImageView) view.findViewById(R.id.photo);
    }

    public void bind(NotificationListAdapter adapter, int position) {
        mItem = adapter.getItem(position);

        super.bind(mItem.getPayload().isSeen());

        // The typeface is chosen again on every bind because a recycled holder still carries the
        // style of its previous item.
        nameText.setTypeface(getTypeface(mItem.getPayload().isSeen()));

        NotificationPayload payload = mItem.getPayload();
        Profile profile = payload.getSourceUserProfile();

        // Stays empty for payload types not handled below, which hides the action text.
        String key = ""; //default text is empty

        // The checks run one after another and each may overwrite the key, so the last match wins;
        // any gender other than MALE gets the female wording.
        if (payload instanceof FollowNotificationPayload) {
            key = profile.getGender() == Gender.MALE
                    ? "$notifications.userSubscribed.male"
                    : "$notifications.userSubscribed.female";
        }

        // A like on content of any other type leaves the key empty.
        if (payload instanceof LikeNotificationPayload) {
            LikeNotificationPayload likePayload = (LikeNotificationPayload) payload;

            if (likePayload.getMessage().getType() == LikeContentType.POSTS)
                key = "$notifications.likedYourPost";

            if (likePayload.getMessage().getType() == LikeContentType.COMMENT)
                key = "$notifications.likedYourComment";
        }

        if (payload instanceof CommentNotificationPayload) {
            key = profile.getGender() == Gender.MALE
                    ? "$notifications.commentedYourPost.male"
                    : "$notifications.commentedYourPost.female";
        }

        if (payload instanceof CommentReplyNotificationPayload) {
            key = profile.getGender() == Gender.MALE
                    ? "$notifications.commentReply.male"
                    : "$notifications.commentReply.female";
        }

        // Both branches set visibility explicitly, since a recycled holder may still be GONE or
        // VISIBLE from an earlier item.
        if (TextUtils.isEmpty(key)) {
            //hide empty text
            mActionText.setText(null);
            mActionText.setVisibility(View.GONE);
        } else {
            //show text
            mActionText.setText(Localization.getString(key));
            mActionText.setVisibility(View.VISIBLE);
        }

        updateDate(mTimeText, payload.getCreated());

        updatePhoto(adapter, payload);
    }

    /**
     * Loads a preview only for a like on a post or comment, or for a comment, and only when a
     * non-zero storage id is found; every other case falls through to hide the image. For example,
     * a like on a comment whose action payload has storage id 0 ends with the photo GONE.
     */
    private void updatePhoto(NotificationListAdapter adapter, NotificationPayload payload) {
        long photoId;
        Action action;

        if (payload instanceof LikeNotificationPayload) {
            LikeNotificationPayload likePayload = (LikeNotificationPayload) payload;
            action = null;

            LikeNotificationMessage message = likePayload.getMessage();

            if (message.getType() == LikeContentType.POSTS)
                action = message.getPostPayload();

            // For a liked comment, the photo comes from the action attached to the comment payload
            // rather than from a post.
            if (message.getType() == LikeContentType.COMMENT)
                action = message.getCommentPayload().getAction();

            photoId = getPhotoId(action);

            LikeContentType contentType = likePayload.getMessage().getType();

            if (photoId != 0 && (contentType == LikeContentType.POSTS || contentType == LikeContentType.COMMENT)) {
                downloadPhoto(adapter, photoId);
                return;
            }
        }

        if (payload instanceof CommentNotificationPayload) {
            CommentNotificationPayload commentPayload = (CommentNotificationPayload) payload;
            photoId = getPhotoId(commentPayload.getMessage().getAction());

            if (photoId != 0) {
                downloadPhoto(adapter, photoId);
                return;
            }
        }

        mPhotoImage.setVisibility(View.GONE);
    }

    /**
     * Returns 0 as the "no photo" value when the action or its payload is missing, and both
     * callers test for that value.
     */
    private long getPhotoId(Action action) {
        long photoId = 0;

        if (action != null) {
            ActionPayload payload = action.getPayload();
            if (payload != null)
                photoId = payload.getStorageId();
        }

        return photoId;
    }

    /**
     * Shows the image before loading, since an earlier bind of this recycled holder may have
     * hidden it. The preview is requested at the adapter's preview size, resized to a square and
     * center-cropped. It is tagged with the adapter's tag so Picasso can pause or cancel these
     * requests as a group.
     */
    private void downloadPhoto(NotificationListAdapter adapter, long photoId) {
        mPhotoImage.setVisibility(View.VISIBLE);

        int size = adapter.getPhotoPreviewSize();
        Uri photoUri = MetadataUtils.getImageUrl(size, photoId);

        App.getPicasso().load(photoUri)
                .resize(size, size)
                .centerCrop()
                .tag(BaseNotificationAdapter.TAG)
                .into(mPhotoImage);
    }

    /**
     * Row and avatar clicks both arrive here through listeners set up in ProfileHolder, and the
     * view id tells them apart.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.avatar)
            mListener.onProfileClick(mItem.getPayload().getSourceUserProfile());
        else
            mListener.onNotificationClick(mItem);
    }
}
