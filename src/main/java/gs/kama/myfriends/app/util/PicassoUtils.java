/*
 * Loads profile avatars and gift images into ImageViews through the app-wide Picasso instance from
 * App.getPicasso(). Every updateProfileAvatar overload fills in a missing tag, callback or
 * placeholder and works out a storage id. It then ends in loadImageByStorageId, or does nothing
 * when given a null profile. loadImageByStorageId sets the placeholder at once, then builds and
 * starts the async request. Gift images use their own URL builder, with no placeholder or error
 * image. createPicasso builds the Picasso instance with an OkHttp downloader and a logger for
 * failed loads.
 */
package gs.kama.myfriends.app.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.http.DefaultHttpClient;
import gs.kama.myfriends.app.api.util.MetadataUtils;

import org.jetbrains.annotations.NotNull;

public class PicassoUtils {

    /**
     * Passes no tag and no callback on to the profile/tag/callback overload. A null profile loads
     * nothing and leaves the view's current image in place.
     */
    public static void updateProfileAvatar(final ImageView avatarImageView, final int width,
                                           @Nullable final Profile profile) {
        updateProfileAvatar(avatarImageView, width, profile, null);
    }

    public static void updateProfileAvatar(final ImageView avatarImageView, final int width,
                                           @Nullable final Profile profile, @Nullable Object tag) {
        updateProfileAvatar(avatarImageView, width, profile, tag, null);
    }

    public static void updateProfileAvatar(final ImageView avatarImageView, final int width,
                                           @Nullable final Profile profile,
                                           @Nullable final Callback callback) {
        updateProfileAvatar(avatarImageView, width, profile, null, callback);
    }

    /**
     * Unlike the other profile overloads, uses the caller's placeholder rather than one chosen by
     * gender, and never passes a callback. A placeholderImage of 0 with an avatar id of 0 clears
     * the view.
     */
    public static void updateProfileAvatar(final ImageView avatarImageView, final int width,
                                           @Nullable final Profile profile, int placeholderImage,
                                           @Nullable Object tag) {
        if (profile != null) {
            long avatarStorageId = profile.getAvatarStorageId();

            // For the signed-in user, a pending avatar candidate photo wins over the profile's
            // stored avatar id. This holds only when ProfileWrapper.current() is non-null and has
            // such a photo.
            if (AccountUtils.isCurrentUserId(profile.getId())) {
                final ProfileWrapper pw = ProfileWrapper.current();
                if (pw != null && pw.getAvatarCandidatePhoto() != null) {
                    avatarStorageId = pw.getAvatarCandidatePhoto().getStorageId();
                }
            }

            loadImageByStorageId(avatarImageView, width, avatarStorageId, placeholderImage, tag, null);
        }
    }

    /**
     * Resolves the avatar id the same way as the placeholder overload, then hands the profile's
     * gender on so a matching placeholder is picked.
     */
    public static void updateProfileAvatar(final ImageView avatarImageView, final int width,
                                           @Nullable final Profile profile,
                                           @Nullable Object tag,
                                           @Nullable final Callback callback) {
        if (profile != null) {
            long avatarStorageId = profile.getAvatarStorageId();

            if (AccountUtils.isCurrentUserId(profile.getId())) {
                final ProfileWrapper pw = ProfileWrapper.current();
                if (pw != null && pw.getAvatarCandidatePhoto() != null) {
                    avatarStorageId = pw.getAvatarCandidatePhoto().getStorageId();
                }
            }

            updateProfileAvatar(avatarImageView, width, profile.getGender(), avatarStorageId, tag, callback);
        }
    }

    /**
     * Takes the view's current width, which is 0 before layout; width 0 makes the load use fit()
     * instead of a fixed square. With no placeholder, a storageId of 0 cancels any pending load
     * and clears the view. A null view is ignored.
     */
    public static void updateProfileAvatar(final ImageView avatarImageView, final long storageId) {
        if (avatarImageView != null) {
            int width = avatarImageView.getWidth();
            loadImageByStorageId(avatarImageView, width, storageId, 0, null, null);
        }
    }

    public static void updateProfileAvatar(final ImageView avatarImageView, int width,
                                           Gender gender, long storageId) {
        updateProfileAvatar(avatarImageView, width, gender, storageId, null);
    }

    public static void updateProfileAvatar(final ImageView avatarImageView, final int width,
                                           Gender gender, final long storageId,
                                           @Nullable Object tag) {

        updateProfileAvatar(avatarImageView, width, gender, storageId, tag, null);
    }

    public static void updateProfileAvatar(final ImageView avatarImageView, final int width,
                                           Gender gender, final long storageId,
                                           @Nullable Object tag, @Nullable final Callback callback) {
        // Gender decides both the image shown while loading and the one shown on error.
        final int placeholderImage = Profile.getPlaceholderIcon(gender);

        loadImageByStorageId(avatarImageView, width, storageId, placeholderImage, tag, callback);
    }

    /**
     * Sets the placeholder at once, then starts an async load that replaces it. A placeholderImage
     * of 0 skips the immediate set and the error image.
     */
    public static void loadImageByStorageId(final ImageView avatarImageView, final int width,
                                            final long storageId, final int placeholderImage,
                                            @Nullable Object tag,
                                            @Nullable final Callback callback) {

        // The placeholder is set synchronously. Any exception, or an OutOfMemoryError while
        // decoding it, is only logged, so the network load still starts.
        if (placeholderImage != 0) {
            try {
                avatarImageView.setImageResource(placeholderImage);
            } catch (final Exception | OutOfMemoryError e) {
                L.e("Error setting image placeholder", e);
            }
        }

        final Picasso picasso = App.getPicasso();
        final RequestCreator requestCreator;
        // A storage id of 0 means there is no picture to fetch.
        if (storageId == 0) {
            if (placeholderImage == 0) {
                // Cancelling first stops an earlier request for this view from finishing later and
                // overwriting the cleared view.
                picasso.cancelRequest(avatarImageView);
                avatarImageView.setImageDrawable(null);
                return;
            }
            // "delete" image by loading placeholder
            requestCreator = picasso.load(placeholderImage);
        } else {
            // The URL is built from both the requested width and the storage id.
            final Uri photoUri = MetadataUtils.getImageUrl(width, storageId);
            requestCreator = picasso.load(photoUri);
        }

        if (placeholderImage != 0) {
            requestCreator.error(placeholderImage);
        }
        // A positive width gives a square crop; for example, width 120 becomes 120x120,
        // center-cropped. Otherwise fit() waits until the view has been measured and scales to its
        // size.
        if (width > 0) {
            requestCreator.resize(width, width).centerCrop();
        } else {
            requestCreator.fit();
        }

        // A tag groups requests so callers can pause, resume or cancel them together through
        // Picasso's tag methods.
        if (tag != null) {
            requestCreator.tag(tag);
        }
        requestCreator.into(avatarImageView, callback);
    }

    /**
     * A storageId of 0 does nothing, so the view keeps whatever it showed before. There is no
     * placeholder or error image here.
     */
    public static void loadGiftImageByStorageId(final ImageView imageView, final int width,
                                                final long storageId, @Nullable Object tag) {

        if (storageId != 0) {
            final Uri photoUri = MetadataUtils.getGiftImageUrl(width, storageId);
            final RequestCreator requestCreator = App.getPicasso().load(photoUri);

            if (width > 0) {
                requestCreator.resize(width, width).centerCrop();
            } else {
                requestCreator.fit();
            }

            if (tag != null) {
                requestCreator.tag(tag);
            }
            requestCreator.into(imageView);
        }
    }

    @NotNull
    public static Picasso createPicasso(Context context) {
        // The listener only logs the failed URI. Per-view failure handling goes through the
        // Callback passed to into().
        return new Picasso.Builder(context)
                .downloader(new OkHttpDownloader(DefaultHttpClient.newInstance()))
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(final Picasso picasso, final Uri uri, final Exception e) {
                        L.e("Error loading image " + uri, e);
                    }
                })
                .build();
    }
}
