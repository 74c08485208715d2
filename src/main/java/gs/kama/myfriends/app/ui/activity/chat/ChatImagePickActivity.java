package gs.kama.myfriends.app.ui.activity.chat;

import gs.kama.myfriends.app.ui.activity.CameraPermissionActivity;
import gs.kama.myfriends.app.ui.activity.avatar.AvatarPickActivity;
import gs.kama.myfriends.app.ui.activity.post.ImagePickActivity;

/**
 * Picks and crops a gallery image to send in a chat; the image's uri is the result.
 */
public class ChatImagePickActivity extends ImagePickActivity {

    public static void startActivityForResult(CameraPermissionActivity host, int requestCode) {
        AvatarPickActivity.startForResult(host, ChatImagePickActivity.class, requestCode);
    }
}
