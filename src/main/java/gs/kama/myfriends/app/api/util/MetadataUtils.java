/*
 * Derives values from the app's server metadata: the preferred registration type and image URIs.
 * Image URIs have the form storage-base/storageId/sizeCode. The base comes from the public or
 * private storage URL, and the size code from a size enum chosen by requested width.
 */
package gs.kama.myfriends.app.api.util;

import android.annotation.SuppressLint;
import android.net.Uri;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.api.model.metadata.RegionalSettings;
import gs.kama.myfriends.app.api.model.metadata.RegistrationType;
import gs.kama.myfriends.app.model.ChatPhotoSize;
import gs.kama.myfriends.app.model.GiftImageSize;
import gs.kama.myfriends.app.model.PhotoSize;
import gs.kama.myfriends.app.util.L;

public abstract class MetadataUtils {

    /**
     * Get "best" type of registration (from available)
     * @return type
     */
    public static RegistrationType getRegistrationType() {
        // EMAIL is the fallback when no regional settings are available.
        RegistrationType type = RegistrationType.EMAIL;
        final RegionalSettings settings =  App.getMetadata().getRegionalSettings();
        if (settings == null) {
            L.w("Cannot get registration type, no regional settings found.");
        } else {
            // Takes the first element in the collection's iteration order; an empty collection
            // makes next() throw NoSuchElementException.
            type = settings.getRegistrationTypes().iterator().next();
        }
        return type;
    }

    @SuppressLint("DefaultLocale")
    public static Uri getImageUrl(long storageId, PhotoSize photoSize) {
        return getImageUrl(storageId, photoSize, false);
    }

    @SuppressLint("DefaultLocale")
    public static Uri getImageUrl(long storageId, PhotoSize photoSize, boolean isPrivate) {
        // For example, storageId 42 with a size id of 3 yields "<base>/42/3", where the base is
        // the private URL when isPrivate is true and the public one otherwise.
        return Uri.parse(String.format("%s/%s/%d",
                isPrivate ? App.getMetadata().getPrivateStorageUrl() : App.getMetadata().getPublicStorageUrl(),
                storageId, photoSize.getId()));
    }

    /**
     * Maps the width to a PhotoSize and always uses public storage.
     */
    public static Uri getImageUrl(int width, long storageId) {
        final PhotoSize photoSize = PhotoSize.getPhotoSize(width);
        return getImageUrl(storageId, photoSize);
    }

    @SuppressLint("DefaultLocale")
    public static Uri getGiftImageUrl(int width, long storageId) {
        final GiftImageSize giftPhotoSize = GiftImageSize.getGiftImageSize(width);
        // Gift images use the size enum's getSize value rather than an id and always come from
        // public storage.
        return Uri.parse(String.format("%s/%s/%d", App.getMetadata().getPublicStorageUrl(), storageId,
                giftPhotoSize.getSize()));
    }

    @SuppressLint("DefaultLocale")
    public static Uri getChatImageUrl(int width, long storageId) {
        final ChatPhotoSize photoSize = ChatPhotoSize.getPhotoSize(width);
        // Chat images always resolve against private storage.
        Uri uri = Uri.parse(String.format("%s/%s/%d", App.getMetadata().getPrivateStorageUrl(),
                storageId, photoSize.getId()));
        L.i("Width: " + width + " | size: " + photoSize.getId() + " uri: " + uri);
        return uri;
    }


}
