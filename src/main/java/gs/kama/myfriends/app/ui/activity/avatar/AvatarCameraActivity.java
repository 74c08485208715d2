package gs.kama.myfriends.app.ui.activity.avatar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.activity.CameraPermissionActivity;
import gs.kama.myfriends.app.ui.activity.post.CameraActivity;

/**
 * Takes the avatar photo with the camera; the photo's uri is the result, or the gallery button
 * asks the caller to switch to the gallery.
 */
public class AvatarCameraActivity extends CameraActivity {

    public static void startActivityForResult(CameraPermissionActivity host, int requestCode) {
        AvatarPickActivity.startForResult(host, AvatarCameraActivity.class, requestCode);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.gallery_button) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_KEY_SWITCH_TO_GALLERY", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onPictureTaken() {
        setResult(Activity.RESULT_OK, new Intent().setData(mOutputUri));
        finish();
    }
}
