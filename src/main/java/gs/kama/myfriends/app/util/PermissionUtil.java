/*
 * Checks and requests Android runtime permissions through the support library. Below API 23 the
 * verify methods report any non-empty permission as granted without asking the system, because
 * permissions there are granted at install; null or empty input counts as not granted. The
 * isPermissionGranted-style methods read the arrays delivered to a permission-result callback, and
 * each request uses Permission.REQUEST_CODE so that callback can recognise it.
 */
package gs.kama.myfriends.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public final class PermissionUtil {

    /**
     * E.g. on API 22 a non-empty name returns true; on API 23 and later the result is
     * ContextCompat.checkSelfPermission compared with PERMISSION_GRANTED.
     */
    public static boolean verifySelfPermission(Context ctx, String permission) {
        boolean result = true;
        if (ctx == null || TextUtils.isEmpty(permission)) {
            result = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int status = ContextCompat.checkSelfPermission(ctx, permission);
            result = (status == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

    /**
     * All must be granted, and the loop stops at the first missing one; a null or empty array
     * returns false rather than true.
     */
    public static boolean verifySelfPermissions(Context ctx, String[] permissions) {
        boolean result = true;
        if (ctx == null || permissions == null || permissions.length == 0) {
            result = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (!verifySelfPermission(ctx, permission)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Finds requestPermission in the callback's permissions array and returns the result at the
     * same index; only the first occurrence counts, and a permission not in the array gives false.
     */
    public static boolean isPermissionGranted(String requestPermission, String[] permissions, int[] results) {
        boolean result = false;
        if (!TextUtils.isEmpty(requestPermission) && permissions != null && permissions.length != 0
                && results != null && results.length != 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (requestPermission.equals(permissions[i])) {
                    result = (results[i] == PackageManager.PERMISSION_GRANTED);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True when at least one requested permission appears in permissions with a granted result;
     * e.g. asking about {CAMERA, WRITE_EXTERNAL_STORAGE} where only the storage result is granted
     * returns true. results must be at least as long as permissions, since both are read at the
     * same index.
     */
    public static boolean isAnyPermissionGranted(String[] requestPermissions, String[] permissions, int[] results) {
        boolean result = false;
        if (requestPermissions != null && requestPermissions.length != 0 && permissions != null
                && permissions.length != 0 && results != null && results.length != 0) {
            int granted = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    for (String requestPermission : requestPermissions) {
                        if (requestPermission.equals(permissions[i])) {
                            granted++;
                            break;
                        }
                    }
                }
            }
            result = (granted > 0);
        }
        return result;
    }

    public static void requestPermissions(Activity act, String permission) {
        if (act != null && !TextUtils.isEmpty(permission)) {
            // Asks for this one permission even if it is already granted.
            final String[] permissions = {permission};
            ActivityCompat.requestPermissions(act, permissions, Permission.REQUEST_CODE);
        }
    }

    public static void requestPermissions(Activity act, String[] permissions) {
        if (act != null && permissions != null && permissions.length != 0) {
            // Leaves out permissions already granted, so the system dialog lists only the missing
            // ones.
            final List<String> request = new LinkedList<String>();
            for (String permission : permissions) {
                if (!verifySelfPermission(act, permission)) {
                    request.add(permission);
                }
            }

            final String[] requestArray = request.toArray(new String[request.size()]);
            ActivityCompat.requestPermissions(act, requestArray, Permission.REQUEST_CODE);
        }
    }


    /**
     * Goes through the fragment, so the result arrives in that fragment's
     * onRequestPermissionsResult.
     */
    public static void requestPermissions(Fragment f, String permission) {
        final String[] permissions = {permission};
        f.requestPermissions(permissions, Permission.REQUEST_CODE);
    }

    public static void requestPermissions(Fragment f, String[] permissions) {
        if (f != null && permissions != null && permissions.length != 0) {
            final List<String> request = new LinkedList<String>();
            for (String permission : permissions) {
                // Grants are checked against the fragment's activity.
                if (!verifySelfPermission(f.getActivity(), permission)) {
                    request.add(permission);
                }
            }

            final String[] requestArray = request.toArray(new String[request.size()]);
            f.requestPermissions(requestArray, Permission.REQUEST_CODE);
        }
    }

    /**
     * The three shortcuts check the fine-location, get-accounts and camera-plus-storage sets
     * defined in Permission.
     */
    public static boolean isLocationGranted(Context ctx) {
        return verifySelfPermission(ctx, Permission.LOCATION);
    }

    public static boolean isAccountGranted(Context ctx) {
        return verifySelfPermission(ctx, Permission.ACCOUNT);
    }

    public static boolean isCameraGranted(Context ctx) {
        return verifySelfPermissions(ctx, Permission.CAMERA);
    }
}
