package gs.kama.myfriends.app.ui.activity.settings;

import android.os.Bundle;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.activity.BaseNavigationSpiceActivity;
import gs.kama.myfriends.app.ui.fragment.settings.AccountRecoverFragment;

/**
 * Offers a deleted (or being deleted) profile its recovery; RESULT_OK once it is recovered.
 */
public class AccountRecoveryActivity extends BaseNavigationSpiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_content);
        if (savedInstanceState == null) {
            getNavigationManager().replace(AccountRecoverFragment.newInstance(), false);
        }
    }
}
