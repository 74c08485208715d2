package gs.kama.myfriends.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.locale.Localization;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Helper for bitmap loading and saving.
 */
public class BitmapLoadUtils {

    private static final String TAG = BitmapLoadUtils.class.getSimpleName();

    /**
     * Load bitmap from uri.
     *
     * @param context Context.
     * @param uri     Uri to load from.
     * @return Bitmap or null.
     */
    @Nullable
    public static Bitmap decode(Context context, Uri uri) {
        String path = FileUtils.getRealPathFromUri(context, uri);
        return TextUtils.isEmpty(path) ? null : decode(path);
    }

    /**
     * Load bitmap from file.
     *
     * @param filePath Full path to file.
     * @return Bitmap or null.
     */
    @Nullable
    public static Bitmap decode(String filePath) {
        // ARGB_8888 keeps full colour and alpha at four bytes per pixel, so a large image can run
        // out of memory here; that case is logged and null is returned.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap result = null;
        try {
            result = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError error) {
            L.w("Error", error);
        }
        return result;
    }

    /**
     * Load scaled bitmap from file.
     *
     * @param filePath Full path to file.
     * @param reqWidth  Required bitmap width.
     * @param reqHeight Required bitmap height.
     * @return Bitmap or null.
     */
    @Nullable
    public static Bitmap decode(String filePath, int reqWidth, int reqHeight) {
        Bitmap result = null;
        if (filePath == null) {
            result = null;
        } else {
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // allocates no pixels, so the sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // Each OutOfMemoryError doubles inSampleSize and retries, so a 4000 px wide image goes
            // to 2000, then 1000 and so on, until one decode fits in memory.
            boolean isSuccess = false;
            while (!isSuccess) {
                isSuccess = true;
                try {
                    // decodeFile returns null without throwing when the file cannot be decoded,
                    // and that null leaves the loop and reaches rotate, which passes null back.
                    result = BitmapFactory.decodeFile(filePath, options);
                } catch (OutOfMemoryError error) {
                    Log.w(TAG, "BitmapLoadUtils decode OutOfMemoryError");
                    options.inSampleSize *= 2;
                    isSuccess = false;
                }
            }

            // Rotation is applied after sampling, so it works on the smaller bitmap and the result
            // already has display orientation.
            int orientation = getCameraPhotoOrientation(filePath);
            if (orientation != 0) {
                result = rotate(result, orientation);
            }
        }
        return result;
    }

    /**
     * Get image size.
     *
     * @param context Context.
     * @param uri     Uri to image.
     * @return Rect with image size, empty rect if an error occurred or null if the path could not be resolved.
     */
    public static Rect getSize(Context context, Uri uri) {
        String path = FileUtils.getRealPathFromUri(context, uri);
        return TextUtils.isEmpty(path) ? null : getSize(path);
    }

    /**
     * Get image size.
     *
     * @param filePath Full path to file.
     * @return Rect with image size or empty rect if an error occurred.
     */
    public static Rect getSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Rect result;
        try {
            BitmapFactory.decodeFile(filePath, options);
            int orientation = getCameraPhotoOrientation(filePath);
            // A 90 or 270 degree EXIF orientation swaps width and height, so a 4000x3000 stored
            // photo is reported as 3000x4000, the way it is shown.
            if (orientation == 90 || orientation == 270) {
                result = new Rect(0, 0, options.outHeight, options.outWidth);
            } else {
                result = new Rect(0, 0, options.outWidth, options.outHeight);
            }
        } catch (Exception | OutOfMemoryError error) {
            L.e("Error getting image size", error);
            // An empty Rect, zero by zero, marks failure, so callers can tell it apart from the
            // null returned by the Uri overload.
            result = new Rect();
        }
        return result;
    }

    /**
     * Save bitmap to file.
     *
     * @param context Context.
     * @param bitmap  Bitmap to save.
     * @param uri     Target uri.
     * @return Created file or null if an error occurred.
     */
    @Nullable
    public static File saveBitmap(Context context, Bitmap bitmap, Uri uri) {
        String path = FileUtils.getRealPathFromUri(context, uri);
        return TextUtils.isEmpty(path) ? null : saveBitmap(bitmap, path);
    }

    /**
     * Save bitmap to file.
     *
     * @param bitmap   Bitmap to save.
     * @param filePath Full path to target file.
     * @return Created file or null if an error occurred.
     */
    @Nullable
    public static File saveBitmap(Bitmap bitmap, String filePath) {
        File file;
        ExifInterface exInt = null;
        OutputStream os = null;
        try {
            file = new File(filePath);
            // An existing file is overwritten; a new one is created first so that ExifInterface
            // can be opened on the path.
            if (file.exists() || file.createNewFile()) {
                try {
                    // EXIF attributes are read before the JPEG is written over the file, then
                    // saved back afterwards, so orientation and other tags survive the re-encode.
                    exInt = new ExifInterface(file.getAbsolutePath());
                } catch (Exception error) {
                    L.w("Error", error);
                }
                os = new FileOutputStream(file);
                // JPEG quality 100 gives the least compression loss, at the cost of file size.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                // The stream is closed before saveAttributes, which rewrites the file; the second
                // close in finally only runs if an exception skipped this one.
                os.close();
                if (exInt != null) {
                    try {
                        exInt.saveAttributes();
                    } catch (Exception error) {
                        L.w("Error", error);
                    }
                }
            } else {
                file = null;
            }
        } catch (Exception error) {
            L.w("Error", error);
            file = null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException error) {
                    L.w("Error", error);
                }
            }
        }
        return file;
    }

    /**
     * Apply matrix rotation to bitmap.
     *
     * @param bitmap        Bitmap to rotate.
     * @param angleDegrees Angle in degrees.
     * @return Rotated bitmap, or the given bitmap if arguments are wrong or an error occurred.
     */
    @Nullable
    public static Bitmap rotate(Bitmap bitmap, int angleDegrees) {
        if (angleDegrees != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            // Rotating about the centre; with the filter flag set, createBitmap sizes the output
            // to the rotated bounds, so 90 degrees swaps width and height.
            matrix.setRotate(angleDegrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The source is recycled only when a new bitmap came back, because createBitmap
                // may return the same instance.
                if (bitmap != scaledBitmap) {
                    bitmap.recycle();
                    bitmap = scaledBitmap;
                }
            } catch (OutOfMemoryError error) {
                L.w("Error", error);
            }
        }
        return bitmap;
    }

    /**
     * Create squared image out of given bitmap.
     *
     * @param bitmap Bitmap to crop.
     * @return Cropped bitmap or null if an error occurred.
     */
    @Nullable
    public static Bitmap cropSquare(Bitmap bitmap) {
        Bitmap result;
        if (bitmap == null) {
            result = null;
        } else {
            try {
                Bitmap scaledBitmap;
                // The crop is centred on the longer side. For 400x300 the x offset is 200 - 150 =
                // 50 and the square is 300x300.
                if (bitmap.getWidth() >= bitmap.getHeight()) {
                    scaledBitmap = Bitmap.createBitmap(
                            bitmap,
                            bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                            0,
                            bitmap.getHeight(),
                            bitmap.getHeight()
                    );
                } else {
                    scaledBitmap = Bitmap.createBitmap(
                            bitmap,
                            0,
                            bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                            bitmap.getWidth(),
                            bitmap.getWidth()
                    );
                }
                // After this call the input bitmap may be recycled, so callers must use only the
                // returned one.
                if (bitmap != scaledBitmap) {
                    bitmap.recycle();
                    result = scaledBitmap;
                } else {
                    result = bitmap;
                }
            } catch (OutOfMemoryError error) {
                L.w("Error", error);
                result = null;
            }
        }
        return result;
    }

    /**
     * Scale bitmap to specified size.
     *
     * @param bitmap    Bitmap to scale.
     * @param newWidth  Target width.
     * @param newHeight Target height.
     * @return Scaled bitmap, or the given bitmap if params are invalid or an error occurred.
     */
    @Nullable
    public static Bitmap resize(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap result;
        if (bitmap == null || newWidth <= 0 || newHeight <= 0) {
            L.w("Invalid params.");
            result = bitmap;
        } else {
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                L.d("Width: " + width + ", height: " + height);
                // Width and height are scaled on their own, so the aspect ratio is not kept unless
                // the target keeps it.
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newHeight) / height;
                L.d("Scaled width: " + scaleWidth + ", scaled height: " + scaleHeight);
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            } catch (Exception | OutOfMemoryError error) {
                L.w("Error", error);
                result = bitmap;
            }
        }
        return result;
    }

    /**
     * Calculate inSampleSize property for bitmap loading.
     *
     * @param options   Options.
     * @param reqWidth  Required width.
     * @param reqHeight Required height.
     * @return int inSampleSize value.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Each ratio is rounded, not floored. 3000 px to 1000 px gives 3, and the larger of the
        // two ratios is used so both sides end up at or below the request. A zero reqWidth or
        // reqHeight gives an infinite ratio, which rounds to Integer.MAX_VALUE.
        int widthRate = Math.round((float) width / reqWidth);
        int heightRate = Math.round((float) height / reqHeight);
        int inSampleSize = heightRate > widthRate ? heightRate : widthRate;
        return inSampleSize;
    }

    /**
     * Get image orientation from exif.
     *
     * @param imagePath Full path of the image
     * @return int Image orientation [0, 90, 180, 270].
     */
    public static int getCameraPhotoOrientation(String imagePath) {
        int orientation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped. Flipped or transposed EXIF values count
            // as 0, and a file with unreadable EXIF also gives 0.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    orientation = 0;
                    break;
            }
        } catch (Exception e) {
            L.w("Error getting exif info from file " + imagePath, e);
        }
        return orientation;
    }

    /**
     * Scale bitmap for ImageCropView library.
     *
     * @param bitmap Bitmap to scale
     * @param maxRenderSize Maximum texture size, value from GLES20#GL_MAX_TEXTURE_SIZE
     * @return Scaled bitmap or original bitmap if an error occurred.
     */
    public static Bitmap resizeImageForImageCropView(Bitmap bitmap, int maxRenderSize) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth <= maxRenderSize && bitmapHeight <= maxRenderSize) {
            return bitmap;
        }

        int destWidth = -1;
        int destHeight = -1;
        // The longer side becomes maxRenderSize and the shorter one is scaled by the aspect ratio,
        // then truncated. 2000x1000 with 1024 gives 1024x512.
        if (bitmapHeight > bitmapWidth) {
            destHeight = maxRenderSize;
            float multFactor = (float) bitmapWidth / (float) bitmapHeight;
            destWidth = (int) ((float) destHeight * multFactor);
        } else if (bitmapWidth > bitmapHeight) {
            destWidth = maxRenderSize;
            float multFactor = (float) bitmapHeight / (float) bitmapWidth;
            destHeight = (int) ((float) destWidth * multFactor);
        } else if (bitmapHeight == bitmapWidth) {
            destHeight = maxRenderSize;
            destWidth = maxRenderSize;
        }

        Bitmap ret;
        try {
            // The source is recycled only when a new bitmap came back. After a failure the
            // unscaled input is returned, which may still be larger than maxRenderSize.
            ret = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, false);
        } catch (Exception | OutOfMemoryError error) {
            L.w("Error", error);
            return bitmap;
        }
        // createScaledBitmap may return the same instance when no scaling is needed
        if (ret != bitmap) {
            bitmap.recycle();
        }
        return ret;
    }

    /**
     * Build uploaded photo min size validation message.
     *
     * @param bitmap Bitmap to validate.
     * @return Localized message or empty string if bitmap is null.
     */
    public static String getUploadPhotoMinSizeMessage(Bitmap bitmap) {
        String result;
        if (bitmap == null) {
            result = "";
        } else {
            // The placeholders {photoWidth}, {photoHeight} and {minSize} must match the keys in
            // the localized string.
            String message = Localization.getString("$photoInvalidSize.image.minSize");
            message = message.replace("{photoWidth}", String.valueOf(bitmap.getWidth()));
            message = message.replace("{photoHeight}", String.valueOf(bitmap.getHeight()));
            result = message.replace("{minSize}",
                    String.valueOf(App.getMetadata().getUploadPhotoMinSize())
            );
        }
        return result;
    }
}
