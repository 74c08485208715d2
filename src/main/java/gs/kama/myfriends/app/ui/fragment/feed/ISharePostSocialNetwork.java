/*
 * Turns a feed post into a share on one of three social networks and runs each network's own
 * sharing flow. onSocialShare checks connectivity, wraps the post in a SharePayload and dispatches
 * by network type. VK hands the payload to a separate activity, and Facebook opens a link-share
 * dialog. Odnoklassniki chains a token check, authorization if needed, a bitmap download, a photo
 * upload and a wall post with the uploaded photo attached. Each of those steps starts the next
 * only from its success callback, failures end in a message dialog, and the image download's
 * Picasso target is kept in one static field shared by all calls.
 */
package gs.kama.myfriends.app.ui.fragment.feed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.blandware.android.atleap.AppContext;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.Config;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.PostAction;
import gs.kama.myfriends.app.api.model.feed.PostActionImpl;
import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.model.PhotoSize;
import gs.kama.myfriends.app.ui.view.PostActionsView;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.NetworkUtils;
import gs.kama.myfriends.app.util.asne.odnoklassniki.Odnoklassniki;
import gs.kama.myfriends.app.util.asne.odnoklassniki.OkListener;
import gs.kama.myfriends.app.util.asne.odnoklassniki.OkMediaAttachment;
import gs.kama.myfriends.app.util.asne.odnoklassniki.OkPhotoCommitResult;
import gs.kama.myfriends.app.util.asne.odnoklassniki.OkPhotoUploadListener;
import gs.kama.myfriends.app.util.asne.vkontakte.VKShareActivity;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for share taps coming from a post's action view; the nested helper holds the static
 * code that actually performs the share.
 */
public interface ISharePostSocialNetwork extends PostActionsView.OnPostShareListener {

    class SharePostHelper {
        /**
         * Hashtag appended to every share text, whether or not the post has a user comment.
         */
        private static final String TAG_POST = "#myfriends";
        private static Target sTarget;

        /**
         * Scopes requested only when Odnoklassniki has no valid token and interactive
         * authorization is started.
         */
        private static final String[] PERMISSIONS = {"VALUABLE_ACCESS", "PHOTO_CONTENT", "LONG_ACCESS_TOKEN"};

        /**
         * Returns silently when the activity or post is missing; when offline it only posts a
         * no-internet snackbar event, so no payload is built and nothing is shown. Network types
         * other than the three handled are just logged.
         */
        public static void onSocialShare(FragmentActivity activity, SocialNetworkType type, PostAction postAction) {
            if (activity == null || postAction == null) return;

            final boolean isConnected = NetworkUtils.isNetworkAvailable(activity);
            if (!isConnected) {
                EventBus.getDefault().post(new SnackbarEvent.NoInternetEvent());
            } else {
                // The payload is built once, after the connectivity check, and the same object is
                // handed to whichever network is chosen.
                final SharePayload payload = new SharePayload(postAction);
                switch (type) {
                    case VK:
                        onVkontakteShare(activity, payload);
                        break;
                    case FACEBOOK:
                        onFacebookShare(activity, payload);
                        break;
                    case ODNOKLASSNIKI:
                        onOdnoklassnikiShare(activity, payload);
                        break;
                    default:
                        L.w("Unhandled social network share: " + type);
                }
            }
        }

        private static void onFacebookShare(FragmentActivity activity, SharePayload payload) {
            // The analytics event is sent before the dialog opens, so it counts share attempts,
            // not completed shares.
            GoogleAnalyticsEventSender.getInstance().postShare2Facebook();

            // The image URL can be null when the post matched neither type handled by
            // SharePayload.
            final ShareLinkContent.Builder content = new ShareLinkContent.Builder()
                    .setContentTitle(payload.getTitle())
                    .setContentDescription(payload.getText())
                    .setContentUrl(payload.getPostLink())
                    .setImageUrl(payload.getImageUri());
            ShareDialog.show(activity, content.build());
        }

        private static void onOdnoklassnikiShare(final FragmentActivity activity, final SharePayload payload) {
            // A client is created on every share from the app id and keys stored in string
            // resources.
            final Odnoklassniki odnoklassniki = Odnoklassniki.createInstance(
                    activity, getAppString(R.string.ok_app_id), getAppString(R.string.ok_secret_key), getAppString(R.string.ok_public_key));

            // A valid token skips login and goes straight to the upload; any token-check error
            // falls back to interactive authorization instead of failing the share.
            odnoklassniki.checkValidTokens(new OkListener() {

                public void onSuccess(JSONObject json) {
                    performOdnoklassnikiPhotoUpload(activity, odnoklassniki, payload);
                }

                public void onError(String error, boolean isCancel) {
                    performOdnoklassnikiAuth(activity, odnoklassniki, payload);
                }
            });
        }

        private static void performOdnoklassnikiAuth(final FragmentActivity activity, final Odnoklassniki odnoklassniki, final SharePayload payload) {
            // The listener must be installed before requestAuthorization so the login result
            // reaches it; a successful login resumes at the same upload step a valid token would.
            odnoklassniki.setOkListener(new OkListener() {

                public void onSuccess(JSONObject json) {
                    performOdnoklassnikiPhotoUpload(activity, odnoklassniki, payload);
                }

                public void onError(String error, boolean isCancel) {
                    // A user cancel ends the flow quietly; only real failures show the error
                    // dialog.
                    if (!isCancel) {
                        DialogUtils.showMessage(activity, "$serviceError.serviceUnavailable");
                    }
                }
            });
            odnoklassniki.requestAuthorization(activity, false, PERMISSIONS);
        }

        private static void performOdnoklassnikiPhotoUpload(final FragmentActivity activity, final Odnoklassniki odnoklassniki, final SharePayload payload) {

            // The upload needs a Bitmap, so the image URL is downloaded first; the share text then
            // becomes the photo caption.
            getPostBitmap(activity, payload, new BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    odnoklassniki.performBitmapUpload(activity, bitmap, payload.getText(), new OkPhotoUploadListener() {

                        @Override
                        public void onSuccess(OkPhotoCommitResult photoCommitResult) {
                            // The commit result carries the server-assigned photo ids that the
                            // wall post must reference.
                            performOdnoklassnikiPost(activity, odnoklassniki, photoCommitResult);
                        }

                        @Override
                        public void onError() {
                            DialogUtils.showMessage(activity, "$serviceError.serviceUnavailable");
                        }
                    });
                }

                @Override
                public void onBitmapError() {
                    DialogUtils.showMessage(activity, "$serviceError.serviceUnavailable");
                }
            });
        }

        private static void performOdnoklassnikiPost(final FragmentActivity activity, Odnoklassniki odnoklassniki, OkPhotoCommitResult photoCommitResult) {
            // Every committed photo becomes one "photoId" entry, all under a single photo-type
            // media item; for example, two photos give one media whose list has two entries.
            List<Map.Entry<String, String>> photoList = new ArrayList<Map.Entry<String, String>>();
            for (OkPhotoCommitResult.OkPhoto photo : photoCommitResult.getPhotos()) {
                photoList.add(new AbstractMap.SimpleEntry<String, String>("photoId", photo.getAssignedPhotoId()));
            }

            OkMediaAttachment.OkMedia media = new OkMediaAttachment.OkMedia(OkMediaAttachment.OkMediaType.photo);
            media.setList(photoList);
            List<OkMediaAttachment.OkMedia> mediaList = new ArrayList<OkMediaAttachment.OkMedia>();
            mediaList.add(media);
            OkMediaAttachment mediaAttachment = new OkMediaAttachment(mediaList);

            // The attachment is serialized to JSON with Jackson; if that fails, an error message
            // is shown and the return below means nothing is posted.
            ObjectMapper objectMapper = new ObjectMapper();
            String attachment = null;
            try {
                attachment = objectMapper.writeValueAsString(mediaAttachment);
            } catch (JsonProcessingException e) {
                L.e("Error converting object to json string", e);
                DialogUtils.showMessage(activity, "$serviceError.serviceUnavailable");
                return;
            }
            L.i("attachment: " + attachment);

            odnoklassniki.performPosting(attachment, true, new OkListener() {
                @Override
                public void onSuccess(JSONObject json) {

                    L.i(json + "");
                    try {
                        // Only a "type" value equal to success, ignoring case, counts as shared;
                        // any other value, or a missing key that raises JSONException, is sent to
                        // onError with isCancel false so the error dialog appears.
                        if (json.get("type").toString().equalsIgnoreCase("success")) {
                            EventBus.getDefault().post(new SnackbarEvent.PostSharedEvent());
                        } else {
                            onError(null, false);
                        }
                    } catch (JSONException e) {
                        L.e("Error getting photo post result", e);
                        onError(null, false);
                    }
                }

                @Override
                public void onError(String error, boolean isCancel) {
                    if (!isCancel) {
                        DialogUtils.showMessage(activity, "$serviceError.serviceUnavailable");
                    }
                }
            });
        }

        private static void onVkontakteShare(FragmentActivity activity, SharePayload payload) {
            // VK sharing runs in its own activity, which receives the payload through an intent;
            // this is why SharePayload implements Parcelable.
            VKShareActivity.startActivity(activity, payload);
        }

        /**
         * Network-independent share data: a fixed title, the user comment plus hashtag, the
         * original-size photo URL and a link to the post in its author's feed.
         */
        public static class SharePayload implements Parcelable {
            private String mTitle;
            private String mText;
            private Uri mImageUrl;
            private Uri mPostUri;

            public SharePayload(PostAction postAction) {
                final StringBuilder comment = new StringBuilder();
                // Stays null when postAction is neither type below, leaving the share without an
                // image.
                mImageUrl = null;

                if (postAction instanceof PostActionImpl) {
                    final PostActionImpl post = (PostActionImpl) postAction;
                    if (!TextUtils.isEmpty(post.getUserComment())) {
                        comment.append(post.getUserComment());
                    }
                    mImageUrl = SharePostHelper.getPhotoUri(postAction.getStorageId());
                }

                // Checked after the PostActionImpl branch, so for an object matching both, this
                // image replaces the earlier one and both comments are appended.
                if (postAction instanceof Action) {
                    final Action post = (Action) postAction;
                    if (!TextUtils.isEmpty(post.getPayload().getUserComment())) {
                        comment.append(post.getPayload().getUserComment());
                    }
                    mImageUrl = SharePostHelper.getPhotoUri(post.getPayload().getStorageId());
                }

                // The title is the same constant site string for every post.
                mTitle = String.format("www.%s", "photoshare.example");
                // For example, a comment "Nice day" gives "Nice day #myfriends", while an empty
                // comment gives " #myfriends" with a leading space.
                mText = comment.append(" ").append(TAG_POST).toString();
                mPostUri = getPostLinkUri(postAction);
            }

            public String getTitle() {
                return mTitle;
            }

            public String getText() {
                return mText;
            }

            public Uri getPostLink() {
                return mPostUri;
            }

            @Nullable
            public Uri getImageUri() {
                return mImageUrl;
            }

            //--------------------------------------------------------------------------------------
            // Parcelable stuff

            protected SharePayload(Parcel in) {
                // Fields are read in exactly the order writeToParcel writes them (title, text,
                // post link, image); changing one side without the other swaps values.
                mTitle = in.readString();
                mText = in.readString();
                mPostUri = in.readParcelable(Uri.class.getClassLoader());
                mImageUrl = in.readParcelable(Uri.class.getClassLoader());
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(mTitle);
                dest.writeString(mText);
                dest.writeParcelable(mPostUri, flags);
                dest.writeParcelable(mImageUrl, flags);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<SharePayload> CREATOR = new Creator<SharePayload>() {
                @Override
                public SharePayload createFromParcel(Parcel in) {
                    return new SharePayload(in);
                }

                @Override
                public SharePayload[] newArray(int size) {
                    return new SharePayload[size];
                }
            };
        }

        /**
         * Callback for getPostBitmap; each download ends in one of these two calls, after the
         * progress dialog has been dismissed.
         */
        public interface BitmapLoadListener {
            void onBitmapLoaded(Bitmap bitmap);

            void onBitmapError();
        }

        public static void getPostBitmap(final FragmentActivity activity, final SharePayload payload, final BitmapLoadListener listener) {
            // the static reference prevents the Target object from being garbage collected
            sTarget = new Target() {
                // Created in onPrepareLoad; the null checks below cover a load that finishes
                // without onPrepareLoad having run.
                private DialogFragment mProgressDialog;

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    mProgressDialog = DialogUtils.showProgress(activity);
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (mProgressDialog != null) {
                        // dismissAllowingStateLoss avoids a failure when the activity's state has
                        // already been saved by the time the download finishes.
                        mProgressDialog.dismissAllowingStateLoss();
                    }
                    listener.onBitmapLoaded(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    L.w("Error loading bitmap");
                    if (mProgressDialog != null) {
                        mProgressDialog.dismissAllowingStateLoss();
                    }
                    listener.onBitmapError();
                }
            };
            // Each call replaces sTarget, so only the latest download's target stays strongly
            // referenced.
            App.getPicasso().load(payload.getImageUri())
                    .into(sTarget);
        }

        private static String getAppString(int id) {
            // Resolved through the application context, so reading the keys does not depend on the
            // activity.
            return AppContext.getApplication().getString(id);
        }

        private static Uri getPhotoUri(long photoId) {
            // Always requests the original size, so every share that uses the payload's image gets
            // the full photo.
            return MetadataUtils.getImageUrl(photoId, PhotoSize.SIZE_ORIGINAL);
        }

        private static Uri getPostLinkUri(PostAction postAction) {
            // For example, author 7 and action 42 give BASE_URL followed by "/users/7/feed/42".
            return Uri.parse(String.format("%s/users/%s/feed/%s", Config.Api.BASE_URL, postAction.getAuthorId(), postAction.getActionId()));
        }
    }
}
