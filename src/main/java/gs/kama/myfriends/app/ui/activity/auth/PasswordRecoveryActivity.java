package gs.kama.myfriends.app.ui.activity.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.activity.BaseNavigationSpiceActivity;
import gs.kama.myfriends.app.ui.fragment.auth.PasswordRecoveryFragment;

/**
 * Sets a new password with the code that the server sent to the login (e-mail or phone). Opened
 * from the recovery link the server sends (".../password/recover?login=...&code=...") it starts
 * with that login and code.
 */
public class PasswordRecoveryActivity extends BaseNavigationSpiceActivity {

    private static final String EXTRA_KEY_LOGIN = "EXTRA_KEY_LOGIN";

    /**
     * @param signedIn true when opened from the settings of a signed-in user, false from the
     *                 sign-in form; both ask for the code the same way.
     */
    public static void startActivity(Context context, String login, boolean signedIn) {
        Intent intent = new Intent(context, PasswordRecoveryActivity.class);
        intent.putExtra(EXTRA_KEY_LOGIN, login);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_content);
        if (savedInstanceState == null) {
            Uri link = getIntent().getData();
            String login = link == null ? getIntent().getStringExtra(EXTRA_KEY_LOGIN) : link.getQueryParameter("login");
            String code = link == null ? null : link.getQueryParameter("code");
            getNavigationManager().replace(PasswordRecoveryFragment.newInstance(login, code), false);
        }
    }
}
