package gs.kama.myfriends.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers for photos: paths behind URIs and new image files for the camera and the cropper.
 */
public class FileUtils {

    private static final String IMAGE_PREFIX = "IMG_";
    private static final String IMAGE_SUFFIX = ".jpg";

    /**
     * Returns the file path behind a file:// URI, or the MediaStore data column of a content://
     * URI; null when there is none. The file itself need not exist yet (a file:// URI of a file
     * about to be written resolves to its path).
     */
    @Nullable
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) && context != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                L.w("Cannot resolve path for uri " + uri, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * @return true when the URI points at a file that exists on disk
     */
    public static boolean isFileExists(Uri uri) {
        if (uri == null) {
            return false;
        }
        String path = uri.getPath();
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Creates a new empty JPEG file for a photo (in the app's external pictures folder, or its
     * cache folder when there is no external storage) and returns its file:// URI, or null when no
     * file can be created.
     */
    @Nullable
    public static Uri createImageUri(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            File file = File.createTempFile(IMAGE_PREFIX + stamp + "_", IMAGE_SUFFIX, dir);
            return Uri.fromFile(file);
        } catch (Exception e) {
            L.w("Cannot create image file", e);
            return null;
        }
    }
}
