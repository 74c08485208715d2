package gs.kama.myfriends.app.ui.activity.avatar;

import android.app.Activity;
import android.content.Intent;

import gs.kama.myfriends.app.ui.activity.CameraPermissionActivity;
import gs.kama.myfriends.app.ui.activity.post.ImagePickActivity;
import gs.kama.myfriends.app.util.Permission;
import gs.kama.myfriends.app.util.PermissionUtil;

/**
 * Picks and crops a gallery image for the avatar; the image's uri is the result.
 */
public class AvatarPickActivity extends ImagePickActivity {

    public static void startActivityForResult(CameraPermissionActivity host, int requestCode) {
        startForResult(host, AvatarPickActivity.class, requestCode);
    }

    /**
     * Starts a pick screen in result mode; without the camera and storage permission it asks for
     * them first.
     */
    public static void startForResult(CameraPermissionActivity host, Class<? extends Activity> activityClass,
            int requestCode) {
        Activity activity = host.getActivity();
        if (!PermissionUtil.isCameraGranted(activity)) {
            PermissionUtil.requestPermissions(activity, Permission.CAMERA);
        } else {
            Intent intent = new Intent(activity, activityClass);
            intent.putExtra("EXTRA_FOR_RESULT", true);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
