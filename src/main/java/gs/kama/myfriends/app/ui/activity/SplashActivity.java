package gs.kama.myfriends.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.event.InitEvent;
import gs.kama.myfriends.app.event.InitEventListener;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;
import gs.kama.myfriends.app.ui.activity.auth.PasswordRecoveryActivity;
import gs.kama.myfriends.app.ui.activity.auth.util.AuthRouteUtils;
import gs.kama.myfriends.app.ui.fragment.InitFragment;

/**
 * The launcher: InitFragment loads the metadata and localization and signs the stored account in;
 * then a signed-in user goes to the main screen and anyone else to the auth screen. An app's own
 * link that started it goes on to the main screen; a password recovery link also opens the
 * recovery screen over the auth screen.
 */
public class SplashActivity extends BaseSpiceActivity implements InitEventListener.Complete {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getEventBus().removeStickyEvent(InitEvent.Complete.class);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(new InitFragment(), InitFragment.TAG).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getEventBus().registerSticky(this);
    }

    @Override
    protected void onStop() {
        getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onEventMainThread(InitEvent.Complete event) {
        getEventBus().removeStickyEvent(event);
        Uri link = getIntent().getData();
        if (event.isLoggedIn() && link == null) {
            AuthRouteUtils.toMainActivity(this);
        } else if (event.isLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class).setData(link)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        } else {
            startActivity(new Intent(this, AuthActivity.class));
            if (AuthRouteUtils.containsPasswordRecoveryUrl(getIntent())) {
                startActivity(new Intent(this, PasswordRecoveryActivity.class).setData(link));
            }
            finish();
        }
    }

    /**
     * InitFragment starts the account recovery through the activity: the result goes back to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment initFragment = getSupportFragmentManager().findFragmentByTag(InitFragment.TAG);
        if (initFragment != null && (requestCode & 0xffff0000) == 0) {
            initFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
