package gs.kama.myfriends.app.ui.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * A screen that can open the camera or gallery screens: it keeps the intent that waits for the
 * camera permission and starts it once the permission is granted.
 */
public interface CameraPermissionActivity {

    Activity getActivity();

    void setCameraPendingIntent(Intent intent);
}
