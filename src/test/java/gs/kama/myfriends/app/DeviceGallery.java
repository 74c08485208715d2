package gs.kama.myfriends.app;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import gs.kama.myfriends.app.ui.activity.avatar.AvatarPickActivity;

/**
 * The device's part of picking a picture, which Robolectric lacks: the pictures on the device, the
 * media store that lists them (a content provider under the "media" authority), the activity
 * manager that hands a picker's result back to the screen that started it, and the camera's
 * picture (Lens).
 */
public final class DeviceGallery extends ContentProvider {

    private static final List<File> PICTURES = new ArrayList<>();
    /** The app whose media store lists the pictures (each test has a new one). */
    private static Object sApp;

    /** Takes a picture with the device's camera app: a JPEG in DCIM/Camera that the media store lists. */
    public static File takePicture(int width, int height) throws IOException {
        if (sApp != RuntimeEnvironment.getApplication()) {
            sApp = RuntimeEnvironment.getApplication();
            PICTURES.clear();
            Robolectric.setupContentProvider(DeviceGallery.class, "media");
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File picture = new File(dir, "IMG_" + (PICTURES.size() + 1) + ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        PICTURES.add(0, picture);
        return picture;
    }

    /**
     * In the avatar picker that the screen started, the user takes the newest picture (the picker
     * shows it in the crop square) and taps next; the picker's result goes back to the screen.
     */
    public static void pickNewest(Activity caller) {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        StandInTest.waitUntil("the avatar picker to start", () -> {
            started[0] = Shadows.shadowOf(caller).getNextStartedActivityForResult();
            return started[0] != null && AvatarPickActivity.class.getName().equals(started[0].intent.getComponent().getClassName());
        });
        final AvatarPickActivity picker = Robolectric.buildActivity(AvatarPickActivity.class, started[0].intent).setup().get();
        StandInTest.waitUntil("the picture in the crop square", () -> picker.findViewById(R.id.next_button).isEnabled());
        StandInTest.tap(picker.findViewById(R.id.next_button));
        StandInTest.waitUntil("the picker to finish", picker::isFinishing);
        Shadows.shadowOf(caller).receiveResult(started[0].intent, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
    }

    /**
     * The device's camera as the app's own camera screen uses it: where Robolectric's camera hands
     * an empty picture to the shutter's callback, a device's hands the JPEG it took. A test that
     * shoots with the app's camera runs with it: {@code @Config(shadows = DeviceGallery.Lens.class)}.
     */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {

        @RealObject
        private Camera mCamera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            super.takePicture(shutter, raw, null);
            if (jpeg != null) {
                ByteArrayOutputStream picture = new ByteArrayOutputStream();
                try {
                    ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", picture);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                jpeg.onPictureTaken(picture.toByteArray(), mCamera);
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The pictures (newest first) as rows of the asked columns: all of them, the one of the uri's
     * id, or those of the asked bucket; other tables (thumbnails) are empty.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (!uri.getPath().startsWith("/external/images/media")) {
            return cursor;
        }
        String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
        for (int i = 0; i < PICTURES.size(); i++) {
            File picture = PICTURES.get(i);
            String pictureId = String.valueOf(PICTURES.size() - i);
            String bucket = String.valueOf(picture.getParent().hashCode());
            if ((id != null && !id.equals(pictureId))
                    || (selectionArgs != null && selectionArgs.length > 0 && !selectionArgs[0].equals(bucket))) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case "_id": row[c] = pictureId; break;
                    case "_data": row[c] = picture.getAbsolutePath(); break;
                    case "bucket_id": row[c] = bucket; break;
                    case "bucket_display_name": row[c] = picture.getParentFile().getName(); break;
                    default: row[c] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
