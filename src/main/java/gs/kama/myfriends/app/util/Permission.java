/*
 * Shared permission names, the request code and a check period used by the permission helpers.
 */
package gs.kama.myfriends.app.util;

import android.Manifest;
import android.os.Build;

import java.util.concurrent.TimeUnit;

public interface Permission {
    /** Check period */
    long CHECK_DELAY = TimeUnit.SECONDS.toMillis(1);
    int REQUEST_CODE = 111;
    String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    String ACCOUNT = Manifest.permission.GET_ACCOUNTS;
    String[] CAMERA_PRE_JB = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] CAMERA_JB = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Chosen once, when the interface is loaded: API 16 and later also request
     * READ_EXTERNAL_STORAGE.
     */
    String[] CAMERA = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? CAMERA_JB : CAMERA_PRE_JB;
}
