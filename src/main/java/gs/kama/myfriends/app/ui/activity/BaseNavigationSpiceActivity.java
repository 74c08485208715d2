package gs.kama.myfriends.app.ui.activity;

import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.util.Navigation;
import gs.kama.myfriends.app.util.NavigationManager;
import gs.kama.myfriends.app.util.Permission;
import gs.kama.myfriends.app.util.PermissionUtil;

/**
 * A screen with a content frame whose fragments are switched by the NavigationManager. Its pages
 * can open the camera and gallery screens: the pending intent starts once the camera permission
 * is granted.
 */
public class BaseNavigationSpiceActivity extends BaseSpiceActivity implements CameraPermissionActivity {

    private static final int REQUEST_CODE_PERMISSION = 111;

    private Intent mCameraPendingIntent;

    @Override
    public void setCameraPendingIntent(Intent intent) {
        mCameraPendingIntent = intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION && mCameraPendingIntent != null
                && PermissionUtil.isAnyPermissionGranted(Permission.CAMERA, permissions, grantResults)) {
            startActivity(mCameraPendingIntent);
            mCameraPendingIntent = null;
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        if (findViewById(R.id.contentFrame) != null) {
            NavigationManager.create(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager belongs to the screen in front.
        if (findViewById(R.id.contentFrame) != null) {
            NavigationManager.create(this);
        }
    }

    @Override
    protected void onDestroy() {
        NavigationManager.destroy(this);
        super.onDestroy();
    }

    public Navigation getNavigationManager() {
        return NavigationManager.getInstance();
    }

    @Override
    public void onBackPressed() {
        Navigation navigation = getNavigationManager();
        if (navigation.getContentFragment() instanceof BaseFragment
                && ((BaseFragment) navigation.getContentFragment()).onBackPressed()) {
            return;
        }
        if (navigation.getPreviousFragment() != null) {
            navigation.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fragments start some screens through the activity (the pickers, account recovery, the networks' sign-in):
     * their results are handed on to each fragment of the screen, which hands them on to its own children
     * where it has any (as ChatsFragment and FeedFragment do).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode & 0xffff0000) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
