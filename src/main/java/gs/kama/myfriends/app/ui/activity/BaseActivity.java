package gs.kama.myfriends.app.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import de.greenrobot.event.EventBus;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;

/**
 * Base of every screen: the event bus, analytics, the view that snackbars attach to and whether
 * the activity is already destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    private boolean mActivityDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityDestroyed = false;
    }

    @Override
    protected void onDestroy() {
        mActivityDestroyed = true;
        super.onDestroy();
    }

    public AppCompatActivity getActivity() {
        return this;
    }

    public boolean isActivityDestroyed() {
        return mActivityDestroyed;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public GoogleAnalyticsEventSender getAnalyticsEventSender() {
        return GoogleAnalyticsEventSender.getInstance();
    }

    /**
     * The coordinator layout of the screen when it has one, else the content view.
     */
    public View getSnackbarView() {
        View view = findViewById(R.id.coordinator);
        return (view != null) ? view : findViewById(android.R.id.content);
    }
}
