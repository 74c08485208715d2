/*
 * Static device and platform helpers: device type and orientation from the app-wide context,
 * screen and status-bar sizes, unwrapping a context to its activity, fetching the advertising id
 * in the background, vibration, opening links, and three different checks on whether a package is
 * a system app. The device type is computed once and cached in a static field. The advertising id
 * reaches the caller only through a listener, called back after the background lookup.
 */
package gs.kama.myfriends.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;

import com.blandware.android.atleap.AppContext;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AndroidUtils {

    private static DeviceType sDeviceType;

    public static DeviceType getDeviceType() {
        // The first call fixes the result for the process; any failure while reading the
        // configuration falls back to MOBILE, which is cached too.
        if (sDeviceType == null) {
            try {
                sDeviceType = getDeviceTypeByScreenSize();
            } catch (Exception e) {
                sDeviceType = DeviceType.MOBILE;
            }

        }
        return sDeviceType;
    }

    public static boolean isTablet() {
        return getDeviceType() == DeviceType.TABLET;
    }

    public static boolean isMobile() {
        return getDeviceType() == DeviceType.MOBILE;
    }

    private static DeviceType getDeviceTypeByScreenSize() {

        Context context = AppContext.getContext();

        // Only the size bits of screenLayout are compared: large and extra-large screens count as
        // tablets, and everything else, including undefined, counts as mobile.
        int screenLayoutMask = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenLayoutMask) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return DeviceType.TABLET;
            default:
                return DeviceType.MOBILE;
        }
    }

    /**
     * @return is Device orientation is portrait.
     */
    public static boolean isPortrait() {
        Context context = AppContext.getContext();
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * @return is Device orientation is landscape.
     */
    public static boolean isLandscape() {
        Context context = AppContext.getContext();
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getActivityHeight(Activity activity) {
        Display disp = activity.getWindowManager().getDefaultDisplay();
        Point sizePoint = new Point();
        disp.getSize(sizePoint);
        // Subtracts the status bar from the display height; for example, a 1920-pixel display with
        // a 75-pixel status bar gives 1845.
        return sizePoint.y - getStatusBarHeight(activity);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                // Looks up the platform's own status_bar_height dimension by name; the result is 0
                // when the context or resources are null or no such resource exists.
                int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    result = resources.getDimensionPixelSize(resourceId);
                }
            }

        }
        return result;
    }

    public static AppCompatActivity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    public static void getAdvertisingId(Context context, AdvertisingIdListener listener) {
        new AdvertisingIdAsyncTask(context, listener).execute();
    }

    private static class AdvertisingIdAsyncTask extends AsyncTask<Void, Void, String> {
        private final Context mContext;
        private final AdvertisingIdListener mListener;

        public AdvertisingIdAsyncTask(Context context, AdvertisingIdListener listener) {
            mContext = context;
            mListener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                // The lookup runs in doInBackground because the advertising id client may not be
                // called on the main thread; any error is logged and null is returned.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            } catch (Exception e) {
                L.e("Error getting advertising id", e);
            }
            return adInfo == null ? null : adInfo.getId();
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            // Runs on the main thread; the listener receives null when the lookup failed.
            L.i("AdvertisingId: " + advertisingId);
            if (mListener != null) {
                mListener.onResult(advertisingId);
            }
        }
    }

    public interface AdvertisingIdListener {
        void onResult(String advertisingId);
    }

    public static void vibrate(Context c) {
        Vibrator vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 250 milliseconds.
        vibrator.vibrate(250);
    }

    public static void openUrlInExternalBrowser(Context context, String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browserIntent);
        } catch (Exception e) {
            // Any failure, such as no application able to view the link, is logged and shown to
            // the user as a message.
            L.e("Can't open url.", e);
            DialogUtils.showMessage(context, "Can't open url.");
        }
    }

    public enum DeviceType {
        MOBILE,
        TABLET
    }

    public static boolean isSystemAppByFlag(Context context, String packageName) {
        boolean result = false;

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo pckInfo = pm.getApplicationInfo(packageName, 0);

            if (pckInfo != null) {
                // Counts both preinstalled packages and preinstalled packages that were later
                // updated; a missing package gives false.
                result = ((pckInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || ((pckInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return result;
    }

    public static boolean isSystemAppByAnyTalkNear(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean isSystem;
        try {
            // True whenever the package is installed, whatever its flags; only a missing package
            // gives false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isSystem = true;
        } catch (PackageManager.NameNotFoundException e) {
            isSystem = false;
        }
        return isSystem;
    }

    public static boolean isSystemAppByFolder(Context context, String packageName) {
        boolean isSystem = false;
        ApplicationInfo appInfo;
        try {
            PackageManager pm = context.getPackageManager();
            appInfo = pm.getApplicationInfo(packageName, 0);
            String appPath = appInfo.publicSourceDir;
            if (appPath != null) {
                // Any install path outside /data/app/ is treated as system; a missing package or a
                // null path gives false.
                isSystem = !appPath.startsWith("/data/app/");
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return isSystem;
    }
}
