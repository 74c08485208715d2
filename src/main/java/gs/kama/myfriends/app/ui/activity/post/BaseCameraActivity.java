/*
 * Drives the back camera for a photo screen. onResume enables the orientation listener and opens
 * the camera; onPause disables it and releases the camera; the preview runs while the surface
 * exists. A shutter tap claims mCameraBusy so only one capture runs at a time. prepareToTakePhoto
 * leads to takePhoto, the picture callback writes the JPEG bytes to a new file in savePicture, and
 * its finally clears the flag and enables the shutter again. The layout must hold camera_preview
 * and shutter_button, and subclasses react in onCameraStarted, onCameraError and onPictureTaken.
 */
package gs.kama.myfriends.app.ui.activity.post;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.activity.BaseToolbarActivity;
import gs.kama.myfriends.app.util.FileUtils;
import gs.kama.myfriends.app.util.L;

/**
 * A camera screen: the preview of the back camera in the preview frame, the shutter button that
 * takes a photo into an image file (mOutputUri), and views that turn with the device.
 */
public abstract class BaseCameraActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Views that the orientation listener turns so they stay upright; subclasses add them.
     */
    protected final List<View> mRotateViews = new ArrayList<>();
    protected final AtomicBoolean mCameraBusy = new AtomicBoolean(false);
    protected CameraPreview mPreview;
    protected Uri mOutputUri;

    private View mShutterButton;
    private OrientationEventListener mOrientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentResId());

        mPreview = new CameraPreview(this);
        ((ViewGroup) findViewById(R.id.camera_preview)).addView(mPreview);
        mShutterButton = findViewById(R.id.shutter_button);
        mShutterButton.setOnClickListener(this);

        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    // Snaps the device angle to the nearest quarter turn and turns the views the
                    // other way. For 100, (145 / 90) * 90 = 90, giving -90. For 350, 395 / 90 * 90
                    // = 360, which % 360 makes 0.
                    float rotation = -((orientation + 45) / 90 * 90 % 360);
                    for (View view : mRotateViews) {
                        view.setRotation(rotation);
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        mOrientationListener.enable();
        mPreview.open();
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause, so it is not held while the screen is hidden;
        // onResume opens it again.
        mOrientationListener.disable();
        mPreview.release();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // A second tap during a running capture fails the compareAndSet and is ignored.
        if (view.getId() == R.id.shutter_button && mCameraBusy.compareAndSet(false, true)) {
            prepareToTakePhoto();
        }
    }

    /**
     * Called when the shutter is pressed; the default takes the photo at once.
     */
    protected void prepareToTakePhoto() {
        // An override must end in takePhoto, or clear mCameraBusy and show the controls itself;
        // otherwise the shutter stays disabled and blocked.
        hideControls();
        takePhoto();
    }

    protected void takePhoto() {
        final Camera camera = mPreview.getCamera();
        // With no open camera no callback will reset the flag, so the shutter is given back at
        // once.
        if (camera == null) {
            mCameraBusy.set(false);
            showControls();
            return;
        }
        // The third callback receives the JPEG data; no shutter or raw callback is set.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                savePicture(data);
            }
        });
    }

    private void savePicture(byte[] data) {
        // Each photo gets a new uri. Its path is opened as a file, so the uri must point into the
        // file system.
        mOutputUri = FileUtils.createImageUri(this);
        try {
            FileOutputStream out = new FileOutputStream(mOutputUri.getPath());
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // Reached only after the file is written and closed. A RuntimeException thrown by the
            // subclass here also goes to onCameraError.
            onPictureTaken();
        } catch (IOException | RuntimeException e) {
            onCameraError(e);
        } finally {
            // Runs in every case, including after onPictureTaken or onCameraError.
            mCameraBusy.set(false);
            showControls();
        }
    }

    protected void hideControls() {
        mShutterButton.setEnabled(false);
    }

    protected void showControls() {
        mShutterButton.setEnabled(true);
    }

    /**
     * Called right after Camera.open succeeds; the preview itself starts in surfaceCreated.
     */
    protected abstract void onCameraStarted();

    protected abstract void onCameraError(Exception e);

    protected abstract void onPictureTaken();

    /**
     * The preview surface of the back camera; the camera is open between open() and release().
     */
    protected class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

        private Camera mCamera;

        public CameraPreview(Context context) {
            super(context);
            getHolder().addCallback(this);
        }

        public Camera getCamera() {
            return mCamera;
        }

        void open() {
            // A RuntimeException from Camera.open, such as when the camera is in use, is logged
            // and reported. mCamera then stays null, so takePhoto gives up.
            try {
                mCamera = Camera.open();
                onCameraStarted();
            } catch (RuntimeException e) {
                L.e("Cannot open camera", e);
                onCameraError(e);
            }
        }

        void release() {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The preview starts only when the camera was opened before the surface came up.
            if (mCamera != null) {
                try {
                    mCamera.setPreviewDisplay(holder);
                    mCamera.startPreview();
                } catch (IOException e) {
                    onCameraError(e);
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the preview stops; the camera stays open until release.
            if (mCamera != null) {
                mCamera.stopPreview();
            }
        }
    }
}
