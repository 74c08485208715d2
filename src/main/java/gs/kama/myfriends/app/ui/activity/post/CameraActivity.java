/*
 * Runs the camera screen for adding a post. The inherited base class shows the preview, and this
 * class adds toggles for a framing grid, a shutter delay and the flash mode. The static
 * startActivity checks camera permission before launching. A capture runs prepareToTakePhoto
 * (countdown), then takePhoto, then onPictureTaken, which opens the photo editor via
 * PhotoUtils.startFeather; an OK result from the editor leads to NewPostActivity. mTimer is shared
 * state: while it is non-null a countdown is running, and a second shutter request cancels it.
 * Analytics events are sent on back, capture and each editor result.
 */
package gs.kama.myfriends.app.ui.activity.post;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextTimedEvent;
import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.activity.CameraPermissionActivity;
import gs.kama.myfriends.app.ui.dialog.permission.PermissionBottomSheetDialog;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.Permission;
import gs.kama.myfriends.app.util.PermissionUtil;
import gs.kama.myfriends.app.util.PhotoUtils;
import gs.kama.myfriends.app.util.SourceInfo;
import gs.kama.myfriends.app.util.simple.SimpleAnimatorListener;

import java.util.concurrent.TimeUnit;

/**
 * Implements AnimationListener so the countdown digit is visible only while its tick animation
 * plays.
 */
public class CameraActivity extends BaseCameraActivity implements Animation.AnimationListener {

    private View mCameraGridView;
    private TextView mTimerTextView;
    private ImageView mGridButton, mTimerButton, mFlashButton;
    private View mSettingsLayout;

    /**
     * Set on back press and checked in onPictureTaken, so a capture that completes after the user
     * has left does not open the editor.
     */
    private boolean mClosed;
    /**
     * Non-null only while a countdown runs; onFinish and the cancel branch of prepareToTakePhoto
     * set it back to null.
     */
    private CountDownTimer mTimer;
    /**
     * Loaded lazily on the first countdown and reused by every tick of later countdowns.
     */
    private Animation mTimerAnimation;

    /**
     * Duration in milliseconds of the settings bar fade and slide in hideControls and
     * showControls.
     */
    private static final int ANIMATION_DURATION = 250;

    /**
     * Shutter delays in the order the timer button cycles them, NONE then SEC_3 then SEC_10 and
     * back; each pairs a delay in milliseconds with its button icon.
     */
    private enum ShutterTimer {
        NONE(TimeUnit.SECONDS.toMillis(0), R.drawable.ic_timer_off_white),
        SEC_3(TimeUnit.SECONDS.toMillis(3), R.drawable.ic_timer_3_white),
        SEC_10(TimeUnit.SECONDS.toMillis(10), R.drawable.ic_timer_10_white);

        private final long mDelay;
        private final int mIconResId;

        ShutterTimer(long delay, int resId) {
            mDelay = delay;
            mIconResId = resId;
        }

        public long getDelay() {
            return mDelay;
        }

        public int getIconResId() {
            return mIconResId;
        }
    }

    /**
     * The field initializer resets the delay to NONE whenever a new activity instance is created.
     */
    private ShutterTimer mShutterTimer = ShutterTimer.NONE;

    public static void startActivity(final CameraPermissionActivity host, final SourceInfo sourceInfo) {
        startActivity(host, sourceInfo, null);
    }

    /**
     * The album extra is added only when an album is given. Without camera permission, the screen
     * is not opened here: the intent is stored on the host via setCameraPendingIntent and a bottom
     * sheet is shown whose positive button requests the permission.
     */
    public static void startActivity(final CameraPermissionActivity host, final SourceInfo sourceInfo,
            final Album album) {
        if (host == null || host.getActivity() == null) {
            L.w("No context, cannot start activity: " + CameraActivity.class.getSimpleName());
            return;
        }

        final Intent intent = new Intent(host.getActivity(), CameraActivity.class);
        intent.putExtra("EXTRA_KEY_SOURCE_INFO", sourceInfo);
        if (album != null) {
            intent.putExtra("EXTRA_KEY_ALBUM", album);
        }

        // The host's activity must be an AppCompatActivity, because the permission sheet needs its
        // support fragment manager.
        final AppCompatActivity activity = (AppCompatActivity) host.getActivity();
        if (!PermissionUtil.isCameraGranted(activity)) {
            host.setCameraPendingIntent(intent);

            final PermissionBottomSheetDialog dialog =
                    PermissionBottomSheetDialog.newInstance(PermissionBottomSheetDialog.Permission.CAMERA);
            dialog.setPositiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtil.requestPermissions(activity, Permission.CAMERA);
                }
            });
            dialog.show(activity.getSupportFragmentManager(), PermissionBottomSheetDialog.TAG);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The close button goes through onClick to onBackPressed, so it also sets mClosed and
        // sends the back event.
        findViewById(R.id.close_button).setOnClickListener(this);
        final TextView titleView = (TextView) findViewById(R.id.titleView);
        titleView.setText("$photoEditor.cameraLink");

        mCameraGridView = findViewById(R.id.cameraGridView);
        mTimerTextView = (TextView) findViewById(R.id.timerTextView);
        mSettingsLayout = findViewById(R.id.settings_layout);

        mGridButton = (ImageView) findViewById(R.id.button_grid);
        mGridButton.setOnClickListener(this);
        mTimerButton = (ImageView) findViewById(R.id.button_timer);
        mTimerButton.setOnClickListener(this);
        mFlashButton = (ImageView) findViewById(R.id.button_flash);
        mFlashButton.setOnClickListener(this);

        mRotateViews.add(mTimerTextView);
        mRotateViews.add(mGridButton);
        mRotateViews.add(mTimerButton);
        mRotateViews.add(mFlashButton);

        // Sets the grid and timer icons from the layout's grid visibility and the NONE timer. The
        // flash icon waits for onCameraStarted, because it needs the camera's parameters.
        updateGridButtonState();
        updateTimerButtonState();
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_camera;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor's request code is handled here. On RESULT_OK the post screen opens; on
        // any other result only the cancel event is sent and the camera screen stays open.
        switch (requestCode) {
            case PhotoUtils.FEATHER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    startPostActivity();
                }
                trackEvents(resultCode);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // mClosed is set before super so that a capture still in progress is not handed to the
        // editor.
        mClosed = true;
        Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_BACK_CLICKED));
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_grid:
                // Toggles the grid between VISIBLE and GONE; an INVISIBLE grid also becomes
                // VISIBLE. The icon is refreshed right after so it matches.
                mCameraGridView.setVisibility((mCameraGridView.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                updateGridButtonState();
                break;
            case R.id.button_timer:
                switchTimerMode();
                break;
            case R.id.button_flash:
                switchFlashMode();
                break;
            case R.id.close_button:
                onBackPressed();
                break;
            // Any other view id is passed to the base class's click handling.
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        mTimerTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mTimerTextView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // no-op
    }

    @Override
    protected void onCameraStarted() {
        // The flash icon can be set only once the camera exists, so it is synced here, not in
        // onCreate.
        updateFlashLightButtonState();
    }

    @Override
    protected void onCameraError(Exception e) {
        // Every camera error shows the camera permission description. The activity finishes when
        // the dialog is dismissed; if no dialog is returned, the activity stays open.
        final Dialog dialog = DialogUtils.showMessage(this, Localization.getString("$permission.camera.description"));

        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
    }

    private void trackEvents(final int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            // On success, sends a timed edit-started event using PhotoUtils.getLastEditTime,
            // followed by the done event.
            Grafana.getInstance().addEvent(new RequestContextTimedEvent(
                            EventType.ADD_POST_PHOTO_EDIT_STARTED,
                            null,
                            PhotoUtils.getLastEditTime()
                    )
            );
            Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_PHOTO_EDIT_DONE_CLICKED));
        } else {
            Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_PHOTO_EDIT_CANCELLED));
        }
    }

    private void updateGridButtonState() {
        final boolean gridVisible = (mCameraGridView.getVisibility() == View.VISIBLE);
        mGridButton.setImageResource(gridVisible ? R.drawable.ic_post_grid_selected : R.drawable.ic_post_grid);
    }

    private void updateTimerButtonState() {
        mTimerButton.setImageResource(mShutterTimer.getIconResId());
    }

    /**
     * Only refreshes the icon and never changes the camera. A null or empty mode, or a mode other
     * than on or auto, shows the off icon. If getParameters throws, the icon is left unchanged.
     */
    private void updateFlashLightButtonState() {
        final Camera camera = mPreview.getCamera();
        if (camera == null) {
            L.w("Camera not found!");
        } else {
            Camera.Parameters parameters;
            try {
                parameters = camera.getParameters();
            } catch (Exception e) {
                L.w("Can't connect to camera!");
                return;
            }
            final String flashMode = parameters.getFlashMode();
            if (TextUtils.isEmpty(flashMode) || flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF)) {
                mFlashButton.setImageResource(R.drawable.ic_flash_off_white);
            } else if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON)) {
                mFlashButton.setImageResource(R.drawable.ic_flash_on_white);
            } else if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO)) {
                mFlashButton.setImageResource(R.drawable.ic_flash_auto_white);
            } else {
                mFlashButton.setImageResource(R.drawable.ic_flash_off_white);
            }
        }
    }

    /**
     * Advances to the next delay and wraps around; for example, SEC_10 has ordinal 2, 2 + 1 = 3
     * reaches values().length of 3, so the index becomes 0 and NONE is selected.
     */
    private void switchTimerMode() {
        int newModeIndex = mShutterTimer.ordinal() + 1;
        if (newModeIndex >= ShutterTimer.values().length) {
            newModeIndex = 0;
        }
        mShutterTimer = ShutterTimer.values()[newModeIndex];

        updateTimerButtonState();
    }

    /**
     * Cycles the flash mode AUTO, then OFF, then ON, then back to AUTO, and updates the icon
     * before applying it to the camera.
     */
    private void switchFlashMode() {
        final Camera camera = mPreview.getCamera();
        if (camera == null) {
            L.w("Camera not found!");
        } else {
            final Camera.Parameters parameters = camera.getParameters();

            final String flashMode = parameters.getFlashMode();
            L.v("Flash mode: " + flashMode);
            // An empty mode shows the off icon and sends nothing to the camera.
            if (TextUtils.isEmpty(flashMode)) {
                mFlashButton.setImageResource(R.drawable.ic_flash_off_white);
            } else {
                // Any other mode, such as torch, leaves the parameters as read, but they are still
                // applied below.
                if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mFlashButton.setImageResource(R.drawable.ic_flash_off_white);
                } else if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    mFlashButton.setImageResource(R.drawable.ic_flash_on_white);
                } else if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    mFlashButton.setImageResource(R.drawable.ic_flash_auto_white);
                }

                try {
                    camera.setParameters(parameters);
                } catch (RuntimeException e) {
                    L.e("Error setting camera parameters", e);
                    // When the camera rejects the new mode, the icon is re-read from the camera so
                    // it shows the mode actually in effect.
                    updateFlashLightButtonState();
                }
            }
        }
    }

    @Override
    protected void prepareToTakePhoto() {
        // A shutter request during a countdown cancels it: the timer is stopped, autofocus is
        // cancelled, the inherited busy flag is cleared and the controls come back.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;

            if (mPreview != null) {
                final Camera camera = mPreview.getCamera();
                if (camera != null) {
                    camera.cancelAutoFocus();
                }
            }

            // Clearing mCameraBusy lets the base class accept the next capture.
            mCameraBusy.set(false);
            showControls();
        } else {
            hideControls();

            if (mTimerAnimation == null) {
                mTimerAnimation = AnimationUtils.loadAnimation(this, R.anim.shutter_timer);
                mTimerAnimation.setAnimationListener(this);
            }

            // Runs for the delay plus one second, with a tick each second. For SEC_3 the timer
            // lasts 4000 ms; toSeconds truncates the time left, so a tick with 2999 ms left shows
            // 2. With NONE it lasts 1000 ms before takePhoto.
            mTimer = new CountDownTimer(mShutterTimer.getDelay() + 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mTimerTextView.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                    mTimerTextView.startAnimation(mTimerAnimation);
                }

                @Override
                public void onFinish() {
                    // Cleared before takePhoto so the next prepareToTakePhoto starts a fresh
                    // countdown rather than cancelling.
                    mTimer = null;
                    takePhoto();
                }
            }.start();
        }
    }

    @Override
    protected void hideControls() {
        super.hideControls();

        // Fades the settings bar out and slides it down by its own height, read when the call is
        // made. The end listener then pins that offset.
        mSettingsLayout.animate()
                .alpha(0f)
                .translationY(mSettingsLayout.getHeight())
                .setDuration(ANIMATION_DURATION)
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mSettingsLayout.setTranslationY(mSettingsLayout.getHeight());
                    }
                }).start();
    }

    @Override
    protected void showControls() {
        super.showControls();

        // Reverses hideControls by fading the bar back in and returning it to zero offset. The end
        // listener pins the offset at zero.
        mSettingsLayout.animate()
                .alpha(1f)
                .translationY(0)
                .setDuration(ANIMATION_DURATION)
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mSettingsLayout.setTranslationY(0);
                    }
                }).start();
    }

    @Override
    protected void onPictureTaken() {
        // The editor opens only if the user has not backed out and the activity is neither
        // finishing nor destroyed; otherwise the captured photo at mOutputUri is left unused.
        if (!mClosed && !isFinishing() && !isActivityDestroyed()) {
            Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_POST_CAMERA_CLICKED));
            PhotoUtils.startFeather(this, mOutputUri);
        }
    }

    private void startPostActivity() {
        // Finishes the activity after starting the post screen, so going back from the post screen
        // does not return to the camera.
        NewPostActivity.startActivity(this, mOutputUri, NewPostActivity.SourceActivity.Camera);
        finish();
    }
}
