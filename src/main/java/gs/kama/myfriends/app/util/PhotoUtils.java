/*
 * Helpers for picking and editing photos: one launches the Adobe image editor on a chosen image,
 * two read the device's external image MediaStore to list folders and photos, and a static
 * timestamp measures how long the editor has been open. startFeather logs an analytics event and
 * the start time, resolves the uri to a file path and starts the editor for FEATHER_REQUEST_CODE,
 * writing the result over the same file. getFoldersWithImages builds one bucket per folder plus an
 * all-images gallery entry. getCameraImages lists the photos of one folder or of all folders and
 * attaches thumbnail paths.
 */
package gs.kama.myfriends.app.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.filters.ToolLoaderFactory;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;

import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.Photo;
import gs.kama.myfriends.app.model.PhotoBucket;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhotoUtils {

    /**
     * Request codes that tell editor, file-picker and camera results apart in onActivityResult.
     */
    public static final int FEATHER_REQUEST_CODE = 4112;
    public static final int PICK_FILE_REQUEST_CODE = 4128;
    public static final int CAMERA_REQUEST_CODE = 4144;

    /**
     * Set by startFeather and read by getLastEditTime; it is static and shared, so a second edit
     * overwrites the first start time.
     */
    public static long mEditorStartTime;

    public static void startFeather(FragmentActivity act, Uri uri) {
        // The event and start time are recorded before the path check, so they are recorded even
        // when the editor does not open.
        Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_PHOTO_EDIT_STARTED));
        mEditorStartTime = System.currentTimeMillis();

        // Tools offered in the editor, in this order.
        final ToolLoaderFactory.Tools[] tools = new ToolLoaderFactory.Tools[]{
                ToolLoaderFactory.Tools.ENHANCE,
                ToolLoaderFactory.Tools.EFFECTS,
                ToolLoaderFactory.Tools.COLOR,
                ToolLoaderFactory.Tools.LIGHTING,
                ToolLoaderFactory.Tools.SHARPNESS,
                ToolLoaderFactory.Tools.FOCUS,
                ToolLoaderFactory.Tools.VIGNETTE
        };

        final String path = FileUtils.getRealPathFromUri(act, uri);
        // Without a real file path the editor is not launched, and the caller gets no result for
        // FEATHER_REQUEST_CODE.
        if (TextUtils.isEmpty(path)) {
            L.w("Can't find real path for uri " + uri);
            return;
        }

        final Uri filePath = Uri.parse(path);
        // Input and output are the same path, so the edited image replaces the original; output is
        // JPEG at quality 100 with the output size set to MegaPixels.Mp5, and
        // saveWithNoChanges(true) is set as well.
        final Intent imageEditorIntent = new AdobeImageIntent.Builder(act)
                .setData(filePath)
                .withOutput(filePath)
                .withOutputSize(MegaPixels.Mp5)
                .withOutputFormat(Bitmap.CompressFormat.JPEG)
                .withOutputQuality(100)
                .withToolList(tools)
                .withNoExitConfirmation(true)
                .saveWithNoChanges(true)
                .withPreviewSize(1200)
                .build();

        act.startActivityForResult(imageEditorIntent, FEATHER_REQUEST_CODE);
    }

    public static List<PhotoBucket> getFoldersWithImages(Context ctx) {
        // MediaStore column names: row id, folder id, folder display name and file path.
        final String imageId = "_id";
        final String folderId = "bucket_id";
        final String folderName = "bucket_display_name";
        final String imageData = "_data";

        final String[] columns = {imageId, folderId, folderName, imageData};
        final String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";

        // All external images, newest first; if the query returns null, only the gallery entry is
        // returned, with no count or cover.
        final Cursor cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
        final Map<String, PhotoBucket> folders = new HashMap<String, PhotoBucket>();

        // The gallery entry is keyed by null so it cannot collide with a real folder id; HashMap
        // accepts a null key.
        final PhotoBucket gallery = new PhotoBucket();
        gallery.setBucketName(Localization.getString("$photoEditor.galleryLink"));
        folders.put(null, gallery);

        if (cursor != null) {
            // The gallery entry takes the cursor's full row count and the newest image as its
            // cover before any file check, while folder counts below include only files that exist
            // on disk, so the gallery count can exceed their sum.
            if (cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(imageData));
                final long coverId = cursor.getLong(cursor.getColumnIndexOrThrow(imageId));

                gallery.setPhotosCount(cursor.getCount());
                gallery.setBucketCover(String.format("file:///%s", path));
                gallery.setBucketCoverId(coverId);
                do {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(imageData));
                    String uriText = String.format("file:///%s", path);

                    Uri uri = Uri.parse(uriText);
                    boolean exists = FileUtils.isFileExists(uri);
                    if (exists) {
                        final String folder = cursor.getString(cursor.getColumnIndexOrThrow(folderId));

                        // Because rows come newest first, a folder's cover is its newest existing
                        // image, and each later row only adds to its count.
                        if (folders.containsKey(folder)) {
                            final PhotoBucket obj = folders.get(folder);
                            obj.incPhotosCount();
                        } else {
                            final String folderNames = cursor.getString(cursor.getColumnIndexOrThrow(folderName));
                            final long photoId = cursor.getLong(cursor.getColumnIndexOrThrow(imageId));

                            final PhotoBucket pb = new PhotoBucket();
                            pb.setBucketId(folder);
                            pb.incPhotosCount();
                            pb.setBucketName(folderNames);
                            pb.setBucketCover(uriText);
                            pb.setBucketCoverId(photoId);
                            folders.put(folder, pb);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // HashMap gives its values in no defined order, so the gallery entry and the folders are
        // not sorted in the result.
        return new ArrayList<PhotoBucket>(folders.values());
    }

    public static List<Photo> getCameraImages(Context ctx, String id) {
        final String imageId = "_id";
        final String imageData = "_data";

        final String[] columns = {imageId, imageData};
        final String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";

        // A null or empty id means no filter: every external image is listed.
        String where = null;
        String[] args = null;
        if (!TextUtils.isEmpty(id)) {
            final String bucketId = "bucket_id";
            where = bucketId + " = ?";
            args = new String[]{id};
        }

        final Cursor cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, where, args, orderBy);
        // LinkedHashMap keeps the query's newest-first order while still allowing lookup by image
        // id in the thumbnail pass.
        final Map<Long, Photo> images = new LinkedHashMap<Long, Photo>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                final int idIndex = cursor.getColumnIndex(imageId);
                final int photoIndex = cursor.getColumnIndexOrThrow(imageData);
                do {
                    final long imageIdRes = cursor.getLong(idIndex);
                    final String photoData = cursor.getString(photoIndex);

                    // Rows whose file no longer exists are skipped; each photo records its file
                    // size in bytes.
                    final File f = new File(photoData);
                    if (f.exists()) {
                        final Photo photo = new Photo(imageIdRes, photoData, f.length());
                        images.put(imageIdRes, photo);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            final String thumbsColumnId = "image_id";
            final String thumbsData = "_data";
            final String[] thumbsColumns = {thumbsColumnId, thumbsData};
            // Reads every thumbnail row, not only those of this folder, and attaches a path only
            // to photos collected above; a photo with several thumbnail rows keeps the last one
            // set.
            final Cursor thumbsCursor = ctx.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbsColumns, null, null, null);

            if (thumbsCursor != null) {
                if (thumbsCursor.moveToFirst()) {
                    final int thumbId = thumbsCursor.getColumnIndex(thumbsColumnId);
                    final int pathIndex = thumbsCursor.getColumnIndex(thumbsData);

                    do {
                        final long imageIdRes = thumbsCursor.getLong(thumbId);
                        final String photoData = thumbsCursor.getString(pathIndex);

                        final Photo photo = images.get(imageIdRes);
                        if (photo != null) {
                            photo.setThumb(photoData);
                        }
                    } while (thumbsCursor.moveToNext());
                }
                thumbsCursor.close();
            }
        }

        return new ArrayList<Photo>(images.values());
    }

    public static long getLastEditTime() {
        // Milliseconds since the last startFeather call, e.g. 4000 if it began four seconds ago; 0
        // if the editor was never started.
        return (mEditorStartTime > 0) ? (System.currentTimeMillis() - mEditorStartTime) : 0;
    }
}
