/*
 * Abstract base for the app's support fragments that ties a per-fragment SpiceManagerHelper to the
 * lifecycle and logs each lifecycle callback when DEBUG_LIFECYCLE is set. The helper is created
 * and started in onCreate, handed the current activity in onActivityCreated and onViewCreated, and
 * stopped in onDestroy, so those calls must keep that order. Once the view exists, the loading
 * progress bar is tinted with the nearest PageFragment's toolbar color. It also gives subclasses
 * helpers for localized text, request error dialogs, the snackbar host view and network checks
 * posted to the default EventBus, plus back-press, drawer and selection hooks that do nothing by
 * default.
 */
package gs.kama.myfriends.app.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.activity.BaseActivity;
import gs.kama.myfriends.app.ui.activity.BaseSpiceActivity;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.Navigation;
import gs.kama.myfriends.app.util.NavigationManager;
import gs.kama.myfriends.app.util.NetworkUtils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public abstract class BaseFragment extends Fragment {

    // -----------------------------------------------------------------------------------------------------------
    // Constants.

    /**
     * Used to turn on/off lifecycle log messages for Fragments.
     */
    private static boolean DEBUG_LIFECYCLE = false;

    /**
     * getTagName joins this with the runtime subclass name, so a subclass named ProfileFragment
     * logs under the tag "Fragment.ProfileFragment".
     */
    private static final String TAG = "Fragment";

    // -----------------------------------------------------------------------------------------------------------
    // Fields.

    private GoogleAnalyticsEventSender mAnalyticsEventSender;
    /**
     * Null until onCreate runs; onActivityCreated, onViewCreated and onDestroy all dereference it,
     * so subclasses must call super.onCreate first.
     */
    private SpiceManagerHelper mSpiceManagerHelper;

    // -----------------------------------------------------------------------------------------------------------
    // Lifecycle.

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    private String getTagName() {
        return TAG + "." + getClass().getSimpleName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (DEBUG_LIFECYCLE)
            Log.i(getTagName(), "onActivityCreated: " + savedInstanceState + " | " + getArguments());

        // The helper is built from the fragment alone, so the activity is handed over once it is
        // available, and again in onViewCreated.
        mSpiceManagerHelper.setActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAnalyticsEventSender = GoogleAnalyticsEventSender.getInstance();
        // Must be constructed before start() below and before either setActivity call in later
        // callbacks.
        mSpiceManagerHelper = new SpiceManagerHelper(this);

        if (DEBUG_LIFECYCLE)
            Log.i(getTagName(), "onCreate: " + savedInstanceState + " | " + getArguments());

        mSpiceManagerHelper.start();
    }

    @Override
    public void onDestroy() {
        if (DEBUG_LIFECYCLE)
            Log.i(getTagName(), "onDestroy");

        // Stops the helper started in onCreate before the superclass tears the fragment down,
        // pairing start and stop over the fragment's creation lifetime.
        mSpiceManagerHelper.stop();

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (DEBUG_LIFECYCLE)
            Log.v(getTagName(), "onStart");

    }

    @Override
    public void onStop() {
        if (DEBUG_LIFECYCLE)
            Log.v(getTagName(), "onStop");

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (DEBUG_LIFECYCLE)
            Log.w(getTagName(), "onViewCreated");

        mSpiceManagerHelper.setActivity(getActivity());

        // Runs here because getView() now returns the created view, which the tinting needs.
        updateLoadingViewBackground();
    }

    /**
     * Change background of loading view (progress) to match toolbar.
     */
    private void updateLoadingViewBackground() {
        PageFragment pageFragment = null;
        // A PageFragment uses its own toolbar color; any other fragment looks for the nearest
        // PageFragment among its parents, and with none found nothing is tinted.
        if (this instanceof PageFragment) {
            pageFragment = (PageFragment) this;
        } else {
            pageFragment = getPageFragment();
        }
        if (null != getView() && null != pageFragment) {
            View loading = getView().findViewById(R.id.loading);
            // Only a MaterialProgressBar with id loading is recolored; if the id is missing,
            // findViewById gives null, instanceof is false and the view is left unchanged.
            if (loading instanceof MaterialProgressBar) {
                loading.setBackgroundColor(getColorById(pageFragment.getToolbarBarColorId()));
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (DEBUG_LIFECYCLE)
            Log.w(getTagName(), "onDestroyView");

        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (DEBUG_LIFECYCLE)
            Log.d(getTagName(), "onAttach");
    }

    @Override
    public void onDetach() {
        if (DEBUG_LIFECYCLE)
            Log.d(getTagName(), "onDetach");

        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (DEBUG_LIFECYCLE)
            Log.w(getTagName(), "onHiddenChanged");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (DEBUG_LIFECYCLE)
            Log.v(getTagName(), "onConfigurationChanged: " + newConfig);
    }

    // -----------------------------------------------------------------------------------------------------------
    // Public Methods.

    public String getLocalizedText(String address) {
        return Localization.getString(address);
    }

    public String getLocalizedTextByCode(String code) {
        return Localization.getString(Localization.makeKeyByCode(code));
    }

    public void showRequestError(SpiceException spiceException) {
        // Every SpiceException except NoNetworkException opens an error dialog; a no-network
        // failure shows nothing here.
        if (false == spiceException instanceof NoNetworkException)
            DialogUtils.showError(getActivity(), spiceException);
    }

    protected SpiceManagerHelper getSpiceHelper() {
        return mSpiceManagerHelper;
    }

    /**
     * Returns null unless the host activity is a BaseSpiceActivity, so callers must check the
     * result before using it.
     */
    protected SpiceManagerHelper getActivitySpiceHelper() {
        SpiceManagerHelper result = null;
        Activity activity = getActivity();
        if (activity instanceof BaseSpiceActivity) {
            BaseSpiceActivity baseSpiceActivity = (BaseSpiceActivity) activity;
            result = baseSpiceActivity.getSpiceHelper();
        }
        return result;
    }

    protected Navigation getNavigationManager() {
        return NavigationManager.getInstance();
    }

    /**
     * Prefers the activity's snackbar container; otherwise it logs a warning and falls back to
     * this fragment's root view, which is null before the view is created.
     */
    protected View getSnackbarView() {
        Activity activity = getActivity();
        View result;
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            result = baseActivity.getSnackbarView();
        } else {
            L.w("Cannot find snackbar layout in this fragment, please add layout.");
            result = getView();
        }
        return result;
    }

    public boolean hasRightDrawer() {
        return false;
    }

    /**
     * Returns true when the fragment consumed the back press; false by default, so the activity
     * goes back as usual.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Returns true when a network is available. Otherwise it posts a NoInternetEvent on the
     * default EventBus for a subscriber to show and returns false, so callers can skip the
     * request.
     */
    protected boolean checkNetworkAvailableDialog() {
        boolean result = true;

        if (false == NetworkUtils.isNetworkAvailable(getActivity())) {
            getEventBus().post(new SnackbarEvent.NoInternetEvent());
            result = false;
        }

        return result;
    }

    /**
     * Override in child classes.
     * */
    public void onFragmentSelected() {
        // Override.
    }

    public void onFragmentUnselected() {
        // Override.
    }

    protected int getColorById(int colorResId) {
        // Needs an attached activity, because getActivity() is dereferenced directly.
        return getActivity().getResources().getColor(colorResId);
    }

    /**
     * Starts at the direct parent, not at this fragment, and returns the nearest PageFragment
     * going up. For a nesting of Page, then Tab, then List, calling this from List returns Page,
     * and calling it from Page returns null.
     */
    public PageFragment getPageFragment() {
        PageFragment result = null;
        Fragment current = getParentFragment();
        while (null != current) {
            if (current instanceof PageFragment) {
                result = (PageFragment) current;
                break;
            }
            current = current.getParentFragment();
        }
        return result;
    }

    protected GoogleAnalyticsEventSender getAnalyticsEventSender() {
        return mAnalyticsEventSender;
    }

}
