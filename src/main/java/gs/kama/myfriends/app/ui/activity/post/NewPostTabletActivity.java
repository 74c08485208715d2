package gs.kama.myfriends.app.ui.activity.post;

/**
 * The new post screen on tablets; it shows the same form.
 */
public class NewPostTabletActivity extends NewPostActivity {
}
