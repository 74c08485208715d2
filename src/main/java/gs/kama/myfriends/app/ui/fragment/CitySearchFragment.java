/*
 * Lets the user pick a city by typing a name prefix, searching the server after a one-second pause
 * and loading further pages as the list is scrolled to its end. Each search can carry the user's
 * coordinates, which come from a permission prompt, the last known location and later location
 * updates, all stored in mLastLocation. A chosen city goes from a list row, or from the optional
 * panel's close and nearest-city buttons, through OnCityItemClickListener to whatever listener was
 * set with setOnCityClickListener. setVisibleState switches the screen between loading, empty and
 * list, while mLoadingView marks page loads that append to the list.
 */
package gs.kama.myfriends.app.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.profile.Residence;
import gs.kama.myfriends.app.api.model.search.NearMeLocation;
import gs.kama.myfriends.app.api.network.request.location.LocationCitiesSearchRequest;
import gs.kama.myfriends.app.api.network.request.location.LocationNearestCitiesRequest;
import gs.kama.myfriends.app.event.PermissionEvent;
import gs.kama.myfriends.app.event.PermissionEventListener;
import gs.kama.myfriends.app.ui.activity.BaseMainActivity;
import gs.kama.myfriends.app.ui.dialog.permission.PermissionBottomSheetDialog;
import gs.kama.myfriends.app.ui.fragment.auth.UpdateProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.search.SearchDrawerFragment;
import gs.kama.myfriends.app.ui.fragment.settings.PersonalDataSettingsFragment;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.LocationUtils;
import gs.kama.myfriends.app.util.PermissionUtil;
import gs.kama.myfriends.app.util.UIUtils;
import gs.kama.myfriends.app.util.simple.ExActionModeCallback;
import gs.kama.myfriends.app.util.simple.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Receives city search pages as a RequestListener, location fixes through onLocation, and the
 * location-granted event from the event bus.
 */
public class CitySearchFragment extends BaseFragment implements RequestListener<Residence.List>,
        LocationUtils.OnLocationListener, PermissionEventListener.LocationGranted {

    public static final String TAG = CitySearchFragment.class.getSimpleName();

    /**
     * Стартовое значение в поле поиска
     */
    public static final String EXTRA_KEY_CITY = "EXTRA_KEY_CITY";

    /**
     * Цвет графы поиска
     */
    public static final String EXTRA_KEY_FILTER_COLOR = "EXTRA_KEY_FILTER_COLOR";

    /**
     * Нужно ли инициализировать (дополнительным) пунктом списка поиск
     */
    public static final String EXTRA_KEY_NEAR_ME = "EXTRA_KEY_NEAR_ME";

    /**
     * Debounce delay of 1000 ms between the last text change and the search request.
     */
    public static final long REQUEST_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Mutually exclusive screen modes applied by setVisibleState. The bottom loading view for
     * appended pages is handled separately.
     */
    enum VisibleState {
        LOADING, EMPTY, CONTENT
    }

    private MaterialEditText mSearchEditText;
    private View mEmptyView;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private CityAdapter mCityAdapter;

    /**
     * Starts as null, so the first setVisibleState call always applies its state.
     */
    private VisibleState mVisibleState;
    private boolean mNearMe;

    /**
     * Holds the pending debounced search. Removing callbacks before each post keeps at most one
     * search queued.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mLoadCitiesRunnable = new Runnable() {
        @Override
        public void run() {
            // An offset of 0 starts a fresh search: the list is cleared before results arrive.
            loadCities(0);
        }
    };

    private View mLoadingView;
    /**
     * Set from the start of a request until its success or failure callback, so scrolling cannot
     * start a second page load while one is running.
     */
    private boolean mLoading;

    private OnCityClickListener mOnCityClickListener;

    /**
     * Cached page size. 0 means it has not been computed yet.
     */
    private int mItemsLimit;

    /**
     * Последнее известное местоположение пользователя
     */
    private Location mLastLocation;

    public static CitySearchFragment newInstance(String city) {
        // A filter color of 0 means the default field color is kept.
        return newInstance(city, 0);
    }

    public static CitySearchFragment newInstance(String city, int filterColor) {
        // Without a third argument the "Near me" row is not added.
        return newInstance(city, filterColor, false);
    }

    /**
     * @param city          стартовое значение в поле поиска
     * @param filterColor   цвет полосы графы
     * @param nearMe        нужно ли показывать пункт "Рядом со мной"
     * @return              фрагмент
     */
    public static CitySearchFragment newInstance(String city, int filterColor, boolean nearMe) {
        Bundle args = new Bundle();
        args.putString(EXTRA_KEY_CITY, city);
        args.putInt(EXTRA_KEY_FILTER_COLOR, filterColor);
        args.putBoolean(EXTRA_KEY_NEAR_ME, nearMe);

        CitySearchFragment fragment = new CitySearchFragment();
        fragment.setArguments(args);
        // A retained instance keeps the adapter, mLastLocation and other fields across
        // configuration changes, while the view is rebuilt through onCreateView.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Row clicks go through OnCityItemClickListener, so the external listener can be set or
        // replaced after the adapter exists.
        mCityAdapter = new CityAdapter(getActivity(), new OnCityItemClickListener());
        setDrawerEnabled(false);
        // Needed for onEventMainThread to receive the granted event. It is undone in onDestroy.
        getEventBus().register(this);
        // проверить наличие и запросить разрешение воспользоваться геолокацией
        if (savedInstanceState == null) {
            requestUserLocation();
        }
    }

    @Override
    public void onDestroy() {
        getEventBus().unregister(this);
        // Stops the location updates started in requestUserLocation.
        LocationUtils.LocationUpdater.reset();
        super.onDestroy();
    }

    /**
     * Without permission, shows a bottom sheet whose positive button asks for it. A grant then
     * arrives as an event that calls this method again. With permission and no location yet, it
     * takes the last known point at once and subscribes to updates that replace it through
     * onLocation.
     */
    private void requestUserLocation() {
        if (!PermissionUtil.isLocationGranted(getActivity())) {
            PermissionBottomSheetDialog dialog =
                    PermissionBottomSheetDialog.newInstance(PermissionBottomSheetDialog.Permission.LOCATION);

            dialog.setPositiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtil.requestPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), PermissionBottomSheetDialog.TAG);
        } else if (mLastLocation == null) {
            mLastLocation = LocationUtils.getLastKnownMyLocationPoint(getActivity());
            LocationUtils.LocationUpdater.setup(getActivity(), this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city_search, container, false);
        // Consumes every touch so taps do not pass through to views below this screen.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // A missing or empty city shows the empty state and sends no request.
        final String city = getArguments().getString(EXTRA_KEY_CITY, "");
        final int filterColor = getArguments().getInt(EXTRA_KEY_FILTER_COLOR, 0);
        mNearMe = getArguments().getBoolean(EXTRA_KEY_NEAR_ME, false);

        mSearchEditText = (MaterialEditText) view.findViewById(R.id.searchEditText);

        mSearchEditText.setText(city);
        // Places the cursor after the initial text.
        mSearchEditText.setSelection(mSearchEditText.getText().length());

        mSearchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing three letters quickly cancels and reschedules the search
                // twice, so only one request is sent, one second after the last key.
                mHandler.removeCallbacks(mLoadCitiesRunnable);
                mHandler.postDelayed(mLoadCitiesRunnable, REQUEST_DELAY_MILLIS);
            }
        });
        mSearchEditText.setCustomSelectionActionModeCallback(new ExActionModeCallback(getActivity()));
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The mask removes IME option flags, leaving only the action code. Returning false
                // leaves the default editor handling in place.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        KeyboardUtils.hide(mSearchEditText);
                        break;
                }
                return false;
            }
        });

        // Because 0 means "not set", 0 cannot be passed as an explicit color.
        if (filterColor != 0) {
            mSearchEditText.setPrimaryColor(filterColor);
        }
        mEmptyView = view.findViewById(R.id.empty);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mCityAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: 5 rows on screen, first visible position 10, 15 items in total gives 15
                // == 15, so the next page is requested.
                int visibleItemCount = mRecyclerView.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                int lastItemInScreen = firstVisibleItem + visibleItemCount;

                // прокручиваем вниз
                if (dy > 0 && !mCityAdapter.isEmpty() && mCityAdapter.hasItemsToLoad()
                        && (lastItemInScreen == totalItemCount) && !mLoading) {
                    // With "Near me" on, position 0 holds the NearMeLocation row, so the server
                    // offset is one less than the item count. For example, 11 items loads from 10.
                    loadCities(mNearMe ? totalItemCount - 1 : totalItemCount);
                }
            }
        });

        mLoadingView = view.findViewById(R.id.loading);

        if (TextUtils.isEmpty(city)) {
            setVisibleState(VisibleState.EMPTY);
        } else {
            setVisibleState(VisibleState.LOADING);
            loadCities(0);
        }
        // Queued on the field's message queue so the keyboard is shown after the view has been
        // attached.
        mSearchEditText.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.show(mSearchEditText);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Orientation is locked only under the profile update screen and is restored in
        // onDestroyView.
        if (getParentFragment() instanceof UpdateProfileFragment) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        initLocationPanel(view);
        // The status bar color is changed only when the location panel is shown, and it is not
        // restored here.
        if (isVisiblePanel()) {
            updateColorStatusBar();
        }
    }

    private void updateColorStatusBar() {
        // Setting the status bar color needs API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.setStatusBarColor(getColorById(R.color.text_gray));
        }
    }

    /**
     * Нужно ли показывать панель
     *
     * @return  нужно или нет показывать панель
     */
    private boolean isVisiblePanel() {
        return getParentFragment() instanceof AbstractProfileFragment ||
                getParentFragment() instanceof PersonalDataSettingsFragment;
    }

    /**
     * Панель "Мое местоположение"
     *
     * @param parent    корневой элемент
     */
    private void initLocationPanel(View parent) {
        boolean isVisiblePanel = isVisiblePanel();
        View locationPanel = parent.findViewById(R.id.my_location_panel);
        locationPanel.setVisibility(isVisiblePanel ? View.VISIBLE : View.GONE);

        if (isVisiblePanel) {
            locationPanel.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing reports a null residence through the same listener, so listeners
                    // must accept null.
                    mCityAdapter.getOnCityClickListener().onCityClick(null);
                }
            });
            locationPanel.findViewById(R.id.my_location_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findLocation();
                }
            });
        }
    }

    /**
     * Запрос ближайших городов
     */
    private void findLocation() {
        // Without a known location, the request carries no coordinates.
        LocationNearestCitiesRequest request;
        if (mLastLocation != null) {
            request = new LocationNearestCitiesRequest(mLastLocation.getLongitude(),
                    mLastLocation.getLatitude());
        } else {
            request = new LocationNearestCitiesRequest();
        }
        getSpiceHelper().executeRequest(request, mLocationRequestListener, true);
    }

    private RequestListener<Residence.List> mLocationRequestListener = new RequestListener<Residence.List>() {
        @Override
        public void onRequestSuccess(Residence.List cities) {
            // The first returned city counts as the user's choice. An empty result changes nothing
            // on screen.
            if (!cities.isEmpty()) {
                mCityAdapter.getOnCityClickListener().onCityClick(cities.get(0));
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            showRequestError(spiceException);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When leaving the profile update screen, orientation goes back to portrait on mobile and
        // to the user's setting otherwise.
        if (getParentFragment() instanceof UpdateProfileFragment) {
            if (AndroidUtils.isMobile()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }
        setDrawerEnabled(true);
        // Cancels a pending debounced search so it cannot run after the view is gone.
        mHandler.removeCallbacks(mLoadCitiesRunnable);
        KeyboardUtils.hide(mSearchEditText);
    }

    /**
     * Handles search pages from loadCities. The adapter is empty only on a fresh search, so "Near
     * me" lands at position 0 ahead of the first page. It is added even when the page is empty, so
     * the list then shows only that row.
     */
    @Override
    public void onRequestSuccess(Residence.List cities) {
        mLoading = false;
        mLoadingView.setVisibility(View.GONE);
        if (mNearMe && mCityAdapter.isEmpty()) {
            mCityAdapter.addItem(new NearMeLocation());
        }
        mCityAdapter.addItems(cities);
        setVisibleState(mCityAdapter.isEmpty() ? VisibleState.EMPTY : VisibleState.CONTENT);
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        mLoading = false;
        mLoadingView.setVisibility(View.GONE);
        // Keeps any rows already loaded visible after a failed page load.
        setVisibleState(mCityAdapter.isEmpty() ? VisibleState.EMPTY : VisibleState.CONTENT);
        showRequestError(e);
    }

    /**
     * An offset of 0 clears the list and shows the full loading state. A larger offset appends and
     * shows only the bottom loading view.
     */
    private void loadCities(int from) {
        mLoading = true;
        if (from == 0) {
            mCityAdapter.clear();
            setVisibleState(VisibleState.LOADING);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        String prefix = mSearchEditText.getText().toString().trim();
        int limit = getItemsLimit();

        // Both coordinates are null when no location is known, which sends the search without a
        // position.
        Double geoLongitude = mLastLocation != null ? mLastLocation.getLongitude() : null;
        Double geoLatitude = mLastLocation != null ? mLastLocation.getLatitude() : null;

        boolean isSearchFilter = getParentFragment() instanceof SearchDrawerFragment;
        ProfileWrapper profileWrapper = !isSearchFilter ? ProfileWrapper.current() : null;
        // Parsed as (VIP profile) or (search drawer parent). The current profile is checked only
        // outside the search drawer, and a search drawer parent always searches the whole world.
        boolean wholeWorld = profileWrapper != null && profileWrapper.isVipAccount()
                || isSearchFilter;

        getSpiceHelper().executeRequest(new LocationCitiesSearchRequest(prefix, from, limit, geoLongitude,
                geoLatitude, wholeWorld), this);
    }

    /**
     * Page size is screen height divided by row height, plus 2, computed once. Example: 1920 px /
     * 120 px = 16 rows, giving 18 per request. It uses the full screen height rather than the
     * list's height.
     */
    private int getItemsLimit() {
        if (mItemsLimit == 0) {
            int listViewHeight = UIUtils.getScreenSize(getActivity()).y;
            int listItemHeight = getResources().getDimensionPixelSize(R.dimen.list_item_city_height);
            int visibleListItemsCount = listViewHeight / listItemHeight;

            L.i("listViewHeight: " + listViewHeight + ", listItemHeight: " + listItemHeight +
                    ", visibleListItemsCount: " + visibleListItemsCount);
            mItemsLimit = visibleListItemsCount + 2;
        }
        return mItemsLimit;
    }

    private void setVisibleState(VisibleState state) {
        // Skips work when the state has not changed.
        if (mVisibleState != state) {
            mVisibleState = state;
            switch (mVisibleState) {
                case LOADING:
                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    break;
                case EMPTY:
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                    break;
                case CONTENT:
                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void setDrawerEnabled(boolean enable) {
        Activity activity = getActivity();
        // Changes the drawer only inside BaseMainActivity and not under the search drawer.
        // onCreate disables it and onDestroyView enables it again.
        if (activity instanceof BaseMainActivity && !(getParentFragment() instanceof SearchDrawerFragment)) {
            getNavigationManager().setDrawerEnabled(enable);
        }
    }

    @Override
    public void onEventMainThread(PermissionEvent.LocationGranted event) {
        // Runs on the main thread after the grant, so requestUserLocation now takes the granted
        // branch.
        requestUserLocation();
    }

    @Override
    public void onLocation(Location location) {
        // Keeps the latest fix for the next city search and nearest-city request.
        mLastLocation = location;
    }

    /**
     * The residence can be null when the panel's close button is pressed.
     */
    public interface OnCityClickListener {
        public void onCityClick(Residence residence);
    }

    public void setOnCityClickListener(OnCityClickListener onCityClickListener) {
        mOnCityClickListener = onCityClickListener;
    }

    private static class CityAdapter extends RecyclerView.Adapter<CityHolder> {

        private final List<Residence> mItems = new ArrayList<>();
        private final LayoutInflater mLayoutInflater;
        private final OnCityClickListener mListener;

        /**
         * Reflects only the last addItems call. An empty page stops further scroll loads until the
         * next fresh search.
         */
        private boolean mHasItemsToLoad;

        public CityAdapter(Context context, OnCityClickListener listener) {
            mLayoutInflater = LayoutInflater.from(context);
            mListener = listener;
        }

        @Override
        public CityHolder onCreateViewHolder(ViewGroup parent, int pos) {
            return new CityHolder(mLayoutInflater.inflate(R.layout.list_item_city,
                    parent, false), mListener);
        }

        @Override
        public void onBindViewHolder(CityHolder holder, int pos) {
            holder.bind(mItems.get(pos));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public void addItem(Residence item) {
            mItems.add(item);
            // Every change redraws the whole list, not just the changed rows.
            notifyDataSetChanged();
        }

        public void addItems(List<Residence> items) {
            mItems.addAll(items);
            mHasItemsToLoad = !items.isEmpty();
            notifyDataSetChanged();
        }

        public void clear() {
            mItems.clear();
            notifyDataSetChanged();
        }

        public boolean isEmpty() {
            return mItems.isEmpty();
        }

        public boolean hasItemsToLoad() {
            return mHasItemsToLoad;
        }

        public OnCityClickListener getOnCityClickListener() {
            return mListener;
        }

    }

    private static class CityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View mImageView;
        private final TextView mCity;
        private final TextView mCountry;

        private final OnCityClickListener mListener;

        private Residence mItem;

        public CityHolder(View itemView, OnCityClickListener listener) {
            super(itemView);
            // The holder is its own click handler and reports the item it was last bound to.
            itemView.setOnClickListener(this);

            mImageView = itemView.findViewById(R.id.imageView);

            // The row image is always hidden in this list.
            mImageView.setVisibility(View.GONE);
            mCity = (TextView) itemView.findViewById(R.id.city);
            mCountry = (TextView) itemView.findViewById(R.id.state);

            mListener = listener;
        }

        public void bind(Residence item) {
            mItem = item;

            mCity.setText(item.getName());
            // A city without a country shows an empty second line.
            mCountry.setText(item.getCountry() != null ? item.getCountry().getName() : null);
        }

        @Override
        public void onClick(View v) {
            mListener.onCityClick(mItem);
        }
    }

    /**
     * Forwards row and panel picks to the externally set listener. The pick is dropped if none is
     * set.
     */
    private class OnCityItemClickListener implements OnCityClickListener {

        @Override
        public void onCityClick(Residence residence) {
            if (mOnCityClickListener != null) {
                mOnCityClickListener.onCityClick(residence);
            }
        }
    }
}
