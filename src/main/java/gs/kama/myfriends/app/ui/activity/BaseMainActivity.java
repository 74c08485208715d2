package gs.kama.myfriends.app.ui.activity;

/**
 * The screens of a signed-in user (the premium offer, for one, is opened only from these).
 */
public class BaseMainActivity extends BaseNavigationSpiceActivity {
}
