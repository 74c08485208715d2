/*
 * Hosts the right-hand search drawer. It fetches the user's advanced search options and base
 * profile in one batch request, and shows a loading, error or content panel while that runs.
 * Inside its container it holds a SearchParamsFragment, and hides it behind a CitySearchFragment
 * while a location is picked. Pressing Done posts the current query on the EventBus as a
 * SearchParamsUpdatedEvent. The instance is retained across configuration changes, and it stays
 * registered for bus events from onCreate until onDestroy.
 */
package gs.kama.myfriends.app.ui.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.AdvancedOptions;
import gs.kama.myfriends.app.api.model.profile.FullProfile;
import gs.kama.myfriends.app.api.model.profile.Residence;
import gs.kama.myfriends.app.api.network.model.BatchResult;
import gs.kama.myfriends.app.api.network.request.BatchRequest;
import gs.kama.myfriends.app.api.network.request.BatchTask;
import gs.kama.myfriends.app.api.network.service.body.SearchBody;
import gs.kama.myfriends.app.event.SearchParamsUpdatedEvent;
import gs.kama.myfriends.app.event.purchases.IabHelperEvent;
import gs.kama.myfriends.app.event.purchases.PurchaseEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.dialog.purchase.PremiumAccountBottomSheetDialog;
import gs.kama.myfriends.app.ui.dialog.purchase.PremiumFeature;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.CitySearchFragment;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.TextFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for the batch request, for both buttons, for the city picker, for
 * search-view clicks in the params fragment and for subscription events. Each callback therefore
 * works on the same fields.
 */
public class SearchDrawerFragment extends BaseFragment implements RequestListener<BatchResult>, View.OnClickListener,
        CitySearchFragment.OnCityClickListener, SearchParamsFragment.OnSearchViewListener, PurchaseEventListener.UpdateSubscription {

    /**
     * Keys that tag each task inside the batch. onRequestSuccess fetches the results by these same
     * keys, so they must match the ones loadData registers.
     */
    private static final String REQUEST_ADVANCED_OPTIONS = "advanced_options";
    private static final String REQUEST_PROFILE = "profile";

    private View mRetryButton;
    private View mContentView;
    private View mLoadingView;
    private View mErrorView;

    private TextView mErrorTextView;
    private View mDoneButton;
    private SearchParamsFragment mSearchParamsFragment;
    /**
     * Stays null until the first setVisibleState call. Since null differs from LOADING, the first
     * loadData call always starts a request.
     */
    private VisibleState mVisibleState;

    public static SearchDrawerFragment newInstance() {
        return new SearchDrawerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, fields such as mSearchParamsFragment and mVisibleState
        // survive rotation and onCreate runs only once. The view fields are looked up again in
        // onViewCreated.
        setRetainInstance(true);
        getEventBus().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The key listener returns false, so no key event is consumed here.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        mDoneButton = view.findViewById(R.id.doneView);
        mDoneButton.setOnClickListener(this);
        mContentView = view.findViewById(getIdSearchParamContainer());
        mLoadingView = view.findViewById(R.id.loading);
        mErrorView = view.findViewById(R.id.empty);
        mErrorTextView = (TextView) view.findViewById(R.id.empty_text);
        mRetryButton = view.findViewById(R.id.retry_button);
        mRetryButton.setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The SearchParamsFragment already in the container is reused; otherwise the retained one
        // is kept, and a fresh one is built only when none exists. showSearchParamsFragment swaps
        // it in only when the container does not already hold a SearchParamsFragment.
        final Fragment existing = getChildFragmentManager().findFragmentById(getIdSearchParamContainer());
        if (existing instanceof SearchParamsFragment) {
            mSearchParamsFragment = (SearchParamsFragment) existing;
        } else if (mSearchParamsFragment == null) {
            mSearchParamsFragment = SearchParamsFragment.newInstance();
        }
        // Data is loaded only on first creation. On recreation the existing params fragment is
        // shown without a new request.
        if (savedInstanceState == null) {
            loadData();
        } else {
            showSearchParamsFragment();
        }
    }

    private int getIdSearchParamContainer() {
        return R.id.search_param_container;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry_button: {
                loadData();
                break;
            }
            case R.id.doneView: {
                // Reads whatever the params fragment currently holds and broadcasts it. There is
                // no check that loading succeeded.
                final SearchBody.SearchQuery searchQuery = mSearchParamsFragment.getSearchQuery();
                notifySearchParamsUpdated(searchQuery);
                break;
            }
            default: {
                L.w("Unhandled onClick event for view: " + getResources().getResourceName(view.getId()));
                break;
            }


        }
    }

    @Override
    public boolean onBackPressed() {
        // The result of super is ignored. This method always returns true, so the drawer consumes
        // the back press. If the city picker is on screen, the chosen residence is cleared and the
        // params form comes back. Otherwise the drawer is closed through MainActivity.
        super.onBackPressed();
        Fragment fragment = getChildFragmentManager().findFragmentById(getIdSearchParamContainer());
        if (fragment != null && fragment instanceof CitySearchFragment) {
            mSearchParamsFragment.setResidence(null);
            getChildFragmentManager().beginTransaction().remove(fragment).show(mSearchParamsFragment).commit();
        } else {
            final FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                final MainActivity mainActivity = (MainActivity) activity;
                mainActivity.closeRightDrawer();
            }
        }
        // Done is restored in both branches because onSearchViewClick hid it.
        mDoneButton.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onSearchViewClick(String location) {
        // The drawer's text color is passed so the city picker matches the drawer's styling.
        int textColor = getResources().getColor(R.color.text_search_drawer);
        final CitySearchFragment citySearchFragment = CitySearchFragment.newInstance(location, textColor, true);
        citySearchFragment.setOnCityClickListener(this);
        // Hiding rather than replacing keeps the params fragment and its entered values alive
        // underneath the picker. Done is hidden while a city is being chosen.
        getChildFragmentManager().beginTransaction().hide(mSearchParamsFragment).
                add(getIdSearchParamContainer(), citySearchFragment).addToBackStack(null).
                commit();
        mDoneButton.setVisibility(View.GONE);
    }

    @Override
    public void onCityClick(Residence residence) {
        getAnalyticsEventSender().searchChangedLocation();
        mSearchParamsFragment.setResidence(residence);
        // The picker is removed only if it is still the fragment in the container. A stale
        // callback then just sets the residence.
        final Fragment fragment = getChildFragmentManager().findFragmentById(getIdSearchParamContainer());
        if (fragment != null && fragment instanceof CitySearchFragment) {
            getChildFragmentManager().beginTransaction().remove(fragment).show(mSearchParamsFragment).commit();
        }
        mDoneButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestSuccess(BatchResult batchResult) {
        // Each result is looked up by its batch key. A null result leaves that part of the form as
        // it was, but the content is still shown.
        BatchTask<AdvancedOptions> advancedOptionsTask = batchResult.getRequest(REQUEST_ADVANCED_OPTIONS);
        AdvancedOptions advancedOptions = advancedOptionsTask.getResult();
        if (advancedOptions != null) {
            mSearchParamsFragment.setAdvancedOptions(advancedOptions);
        }

        BatchTask<FullProfile> profileTask = batchResult.getRequest(REQUEST_PROFILE);
        FullProfile profile = profileTask.getResult();
        if (profile != null) {
            mSearchParamsFragment.setUserProfile(profile);
        }
        showSearchParamsFragment();
    }

    @Override
    public void onRequestFailure(SpiceException exception) {
        int icon = R.drawable.alert_placeholder_icn;
        String errorMessage;
        // Having no network gives a fixed localized message. Any other failure uses the error
        // extracted from the exception, or an empty string when none is found.
        if (exception instanceof NoNetworkException) {
            errorMessage = Localization.getString("$serviceError.noInternet");
        } else {
            gs.kama.myfriends.app.api.network.model.Error error = ExceptionFinder.getError(exception);
            errorMessage = error != null ? error.getLocalizedMessage() : "";
        }
        SpannableStringBuilder text = TextFormatUtils.getErrorText(errorMessage);
        mErrorTextView.setText(text);
        mErrorTextView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        mRetryButton.setVisibility(View.VISIBLE);
        setVisibleState(VisibleState.ERROR);
        // Subscribers still receive a SearchParamsUpdatedEvent, here with a null query, and the
        // submit analytics event is also sent.
        notifySearchParamsUpdated(null);
    }

    private void loadData() {
        // This guard blocks a second request while one is in flight, for example from repeated
        // Retry taps.
        if (mVisibleState != VisibleState.LOADING) {
            setVisibleState(VisibleState.LOADING);
            List<BatchTask> requests = new ArrayList<>();
            requests.add(new BatchTask<>("/profiles/advancedOptions", REQUEST_ADVANCED_OPTIONS, AdvancedOptions.class));
            requests.add(new BatchTask<>("/profiles/base", REQUEST_PROFILE, FullProfile.class));
            // Both tasks go in a single BatchRequest, and success or failure is delivered to this
            // fragment's RequestListener methods.
            getSpiceHelper().executeRequest(new BatchRequest(requests), this);
        }
    }

    private void showSearchParamsFragment() {
        setVisibleState(VisibleState.CONTENT);
        final Fragment fragment = getChildFragmentManager().findFragmentById(getIdSearchParamContainer());
        // The fragment is swapped in only if the container does not already hold it.
        // commitAllowingStateLoss lets this run from a network callback after the state is saved;
        // the transaction may then be lost on restore.
        if (!(fragment instanceof SearchParamsFragment)) {
            getChildFragmentManager().beginTransaction().
                    replace(getIdSearchParamContainer(), mSearchParamsFragment).
                    commitAllowingStateLoss();
        }
    }

    private void setVisibleState(VisibleState newState) {
        // Setting the current state again does nothing. So a view changed elsewhere, such as Done
        // in onBackPressed, is not reset by repeating the same state.
        if (mVisibleState != newState) {
            mVisibleState = newState;
            switch (mVisibleState) {
                case CONTENT: {
                    mContentView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.GONE);
                    mDoneButton.setVisibility(View.VISIBLE);
                    break;
                }
                case ERROR: {
                    mContentView.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                    mDoneButton.setVisibility(View.GONE);
                    break;
                }
                // LOADING also serves as the fallback for any unmatched state.
                case LOADING:
                default: {
                    mContentView.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mErrorView.setVisibility(View.GONE);
                    mDoneButton.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    private void notifySearchParamsUpdated(SearchBody.SearchQuery searchQuery) {
        // Every notification, including the failure path, counts as a form submit for analytics.
        getAnalyticsEventSender().searchFormSubmit();
        EventBus.getDefault().post(new SearchParamsUpdatedEvent(searchQuery));
    }

    @Override
    public void onEventMainThread(final IabHelperEvent.BuySubscriptionEvent event) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.openRightDrawer();
        }
    }

    public void activateVipAccount() {
        // Offers the premium upgrade for the advanced-search feature, shown as a child dialog of
        // this fragment.
        final PremiumAccountBottomSheetDialog vipAccountDialog = PremiumAccountBottomSheetDialog.newInstance(PremiumFeature.ADVANCED_SEARCH);
        vipAccountDialog.show(getChildFragmentManager(), PremiumAccountBottomSheetDialog.TAG);
    }

    public void performDoneButtonClick() {
        // This runs the same onClick path as tapping Done. It relies on onViewCreated having
        // already set mDoneButton and its listener.
        mDoneButton.callOnClick();
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreate. With the retained instance, both happen once per
        // fragment lifetime rather than once per rotation.
        getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * The three panels that setVisibleState switches between. Only one is visible at a time.
     */
    private enum VisibleState {
        LOADING, CONTENT, ERROR
    }
}
