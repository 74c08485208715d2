/*
 * Base bottom-sheet dialog that gives each instance a SpiceManagerHelper for network requests. The
 * helper is built in onCreate and started and stopped in onStart and onStop, so subclasses may
 * only use getSpiceHelper() between those calls. Navigation, the default EventBus and the
 * analytics sender are handed out as shared singletons rather than per-fragment state.
 */
package gs.kama.myfriends.app.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;
import gs.kama.myfriends.app.util.Navigation;
import gs.kama.myfriends.app.util.NavigationManager;

public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Static and rewritten by every instance's onCreate, so it holds the simple class name of
     * whichever bottom sheet of any subclass was created last.
     */
    public static String TAG;
    private SpiceManagerHelper mSpiceManagerHelper;
    private GoogleAnalyticsEventSender mAnalyticsEventSender;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        // Built in onCreate because it needs the host activity, which is attached by then; onStart
        // and onStop below pair start and stop on this same helper.
        mSpiceManagerHelper = new SpiceManagerHelper(getActivity());
        mAnalyticsEventSender = GoogleAnalyticsEventSender.getInstance();
    }


    @Override
    public void onStart() {
        super.onStart();
        mSpiceManagerHelper.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mSpiceManagerHelper.stop();
    }

    protected Navigation getNavigationManager() {
        return NavigationManager.getInstance();
    }

    protected SpiceManagerHelper getSpiceHelper() {
        return mSpiceManagerHelper;
    }

    /**
     * Returns the process-wide default bus, so events posted here reach subscribers registered
     * anywhere in the app.
     */
    public EventBus getEventBus() {
        return EventBus.getDefault();
    }


    protected GoogleAnalyticsEventSender getAnalyticsEventSender() {
        return mAnalyticsEventSender;
    }

}
