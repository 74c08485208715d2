/*
 * Lets the user compose and send a new wish of one type. The type and source come from the
 * fragment arguments. A WishBody.Values collects three things: the type id, the expiration type
 * picked in a tab strip (mobile) or a single-choice list (tablet), and the coordinates from map
 * single-tap events. It is then sent as a WishAddRequest through the spice helper. On success it
 * reports analytics, notifies the parent fragment, posts a snackbar event and pops the back stack.
 * On failure it restores the button and shows an error, and the button's enabled state doubles as
 * the busy flag read by onBackPressed.
 */
package gs.kama.myfriends.app.ui.fragment.wishes;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.wish.WishExpirationTypeAdapter;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.wish.WishExpiration;
import gs.kama.myfriends.app.api.model.wish.WishType;
import gs.kama.myfriends.app.api.model.wish.WishTypeResourceData;
import gs.kama.myfriends.app.api.network.request.wish.WishAddRequest;
import gs.kama.myfriends.app.api.network.service.body.WishBody;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.map.MapEvent;
import gs.kama.myfriends.app.event.map.MapEventListener;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.ui.view.pager.PagerSlidingTabStrip;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.PicassoUtils;

import java.util.List;

import mbanje.kurt.fabbutton.FabButton;

public class WishAddFragment extends AbstractWishFragment implements MapEventListener.SingleTapUp {
    public static final int REQUEST_CODE_WISH_ADD = 1000;
    /**
     * Argument keys shared with WishAddPageFragment, which writes them into the bundle that
     * onCreate reads back.
     */
    public static final String WISH_TYPE = "wishType";
    public static final String WISH_SOURCE = "wishSource";

    private WishType mWishType;
    private AbstractWishFragment.WishSource mWishSource;
    /**
     * Request body built up across the screen: type id in onCreate, expiration type by the
     * selection handlers, latitude and longitude by map taps; addWishRequest sends it as it
     * stands.
     */
    private WishBody.Values mWishNew;
    private WishTypeResourceData mWishTypeRes;

    private FabButton mAddWishButton;
    private View mWishHeaderView;

    private ImageView mUserAvatar;
    private TextView mUserName;
    private TextView mUserWish;
    private ImageView mWishIcon;

    /**
     * Only one of these two adapters is created, chosen by AndroidUtils.isMobile() in onCreate;
     * the other stays null, so mobile code must use the pager adapter and tablet code the list
     * adapter.
     */
    private WishExpirationTypePagerAdapter mWishExpirationTypePagerAdapter;
    private WishExpirationTypeAdapter mWishExpirationTypeAdapter;

    public static WishAddFragment newInstance(Bundle bundle) {
        WishAddFragment fragment = new WishAddFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must carry WISH_TYPE; without it mWishType is null and the getId call
        // below throws.
        mWishType = (WishType) getArguments().getSerializable(WISH_TYPE);
        mWishSource = (AbstractWishFragment.WishSource) getArguments().getSerializable(WISH_SOURCE);
        mWishNew = new WishBody.Values();
        mWishNew.setWishType(mWishType.getId());
        // Per-type resources (color, big icon) used to tint the tab strip on mobile or the header
        // and card on tablet.
        mWishTypeRes = WishType.getResourceWishType(mWishType.getId());

        if (AndroidUtils.isMobile()) {
            mWishExpirationTypePagerAdapter = new WishExpirationTypePagerAdapter(getChildFragmentManager());
        } else {
            mWishExpirationTypeAdapter = new WishExpirationTypeAdapter(getActivity(), R.layout.list_item_wish_expiration);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wish_add, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAddWishButton = view.findViewById(R.id.add_wish_button);
        mAddWishButton.setOnClickListener(new ProtectedClickListener() {
            @Override
            public void onClickPerformed(View view) {
                addWishRequest();
            }
        });

        view.findViewById(R.id.my_location_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map fragment may not exist yet, so the button does nothing until it does.
                if (getMapFragment() != null) {
                    getMapFragment().showMyLocation(true);
                }
            }
        });

        mWishHeaderView = view.findViewById(R.id.wish_add_header);

        if (AndroidUtils.isMobile()) {
            ViewPager viewPager = view.findViewById(R.id.pager_stub);
            viewPager.setAdapter(mWishExpirationTypePagerAdapter);
            // mSelectedExpirationId starts at 0, so the first tab is shown; the page-change
            // listener is attached only afterwards, so this does not reach mWishNew by itself.
            viewPager.setCurrentItem(mSelectedExpirationId);

            PagerSlidingTabStrip tabsChoiceTime = view.findViewById(R.id.tabs_time_choice);
            tabsChoiceTime.setBackgroundColor(getColorById(mWishTypeRes.getColorResId()));
            tabsChoiceTime.setViewPager(viewPager);
            tabsChoiceTime.setOnPageChangeListener(mPageChangeListenerMobile);

            // Writes the initially shown tab's expiration into mWishNew, so a wish can be sent
            // without touching the tabs; it also sends one analytics event.
            setExpirationTypeMobile(mSelectedExpirationId);
        } else {
            onViewCreatedTablet(view);
        }
    }

    private void onViewCreatedTablet(View view) {
        mUserAvatar = view.findViewById(R.id.avatarImageView);
        mUserName = view.findViewById(R.id.user_name);
        mUserWish = view.findViewById(R.id.user_wish);
        mWishIcon = view.findViewById(R.id.wish_icon);

        ListView listView = view.findViewById(R.id.expiration_type_listView);
        listView.setAdapter(mWishExpirationTypeAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                setExpirationTypeTablet(position);
            }
        });
        // setItemChecked only marks the row and does not fire onItemClick, so the selection is
        // applied to the wish explicitly on the next line.
        listView.setItemChecked(mSelectedExpirationId, true);
        setExpirationTypeTablet(mSelectedExpirationId);
    }

    @Override
    protected Fragment getWishMapFragment() {
        return WishViewMapFragment.newInstance(mWishType.getId(), true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header is filled here, after onViewCreated has bound the tablet views it uses.
        if (AndroidUtils.isTablet()) {
            setupWishDataTablet();
        }
    }

    private void setupWishDataTablet() {
        mWishHeaderView.setBackgroundColor(getColorById(mWishTypeRes.getColorResId()));
        ProfileWrapper profileWrapper = ProfileWrapper.current();

        // With no current profile, the avatar and name keep their layout defaults, while the wish
        // text and icon are still set.
        if (profileWrapper != null) {
            Profile profile = profileWrapper.getProfile();
            PicassoUtils.updateProfileAvatar(mUserAvatar, getResources().getDimensionPixelSize(R.dimen.avatar_preview_add_wish), profile);
            mUserName.setText(profile.getName());
        }

        mUserWish.setText(mWishType.getWishTypeUserWishesToLocalized());
        mWishIcon.setImageResource(mWishTypeRes.getIconBigResId());
        setColorBackgroundCardViewTablet(mWishTypeRes);
    }

    /**
     * Only onPageSelected does work: each newly selected tab at once replaces the wish's
     * expiration type.
     */
    ViewPager.OnPageChangeListener mPageChangeListenerMobile = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setExpirationTypeMobile(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * which is a tab index into the pager adapter's expiration list; List.get throws for an index
     * outside it. The analytics event fires on every call, including the initial one from
     * onViewCreated.
     */
    private void setExpirationTypeMobile(int which) {
        getAnalyticsEventSender().chooseWishExpirationType();

        WishExpiration wishExpiration = mWishExpirationTypePagerAdapter.getExpirationType(which);
        mWishNew.setWishExpirationType(wishExpiration.getId());
    }

    /**
     * Unlike the mobile path, this records the position in mSelectedExpirationId; a null item
     * leaves both the stored position and the wish unchanged.
     */
    private void setExpirationTypeTablet(int position) {
        WishExpiration wishExpiration = mWishExpirationTypeAdapter.getItem(position);

        if (wishExpiration != null) {
            mSelectedExpirationId = position;
            mWishNew.setWishExpirationType(wishExpiration.getId());
        }
    }

    /**
     * Index of the chosen expiration entry, starting at the first one; only the tablet handler
     * updates it, and the mobile path reads it once to pick the first tab.
     */
    private int mSelectedExpirationId = 0;

    private void addWishRequest() {
        // A latitude or longitude of 0 counts as no pin placed yet, and -1 as no expiration
        // chosen; in either case pressing the button silently does nothing.
        if (mWishNew.getLat() == 0 || mWishNew.getLon() == 0 || mWishNew.getWishExpirationType() == -1) {
            return;
        }

        // Disabling the button blocks a second submit and marks the screen busy for onBackPressed;
        // on success it is never re-enabled because the fragment is popped.
        mAddWishButton.setEnabled(false);
        mAddWishButton.showProgress(true);

        getSpiceHelper().executeRequest(new WishAddRequest(mWishNew), new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean aBoolean) {
                getAnalyticsEventSender().createdWish();
                getAnalyticsEventSender().postWish(mWishSource, mWishType);
                // The parent is told directly through its onActivityResult with this fragment's
                // target request code, RESULT_OK and no data.
                getParentFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                getEventBus().post(new SnackbarEvent.WishAddEvent("$newWish.wishCreatedConfirmation"));
                getNavigationManager().popBackStack();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Clears the busy state so the user can retry and back navigation works again.
                mAddWishButton.setEnabled(true);
                mAddWishButton.showProgress(false);
                DialogUtils.showError(getActivity(), spiceException);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press while a request is in flight; false lets the host
        // handle it normally.
        boolean isBusy = !mAddWishButton.isEnabled();

        if (isBusy) {
            DialogUtils.showMessage(getContext(), "$common.pleaseWait");
        }

        return isBusy;
    }

    @Override
    public void onEventMainThread(MapEvent.SingleTapUpEvent event) {
        getAnalyticsEventSender().setPinOnMap();

        LatLng geoPoint = event.getGeoPoint();

        // mWishNew is created in onCreate; a tap delivered before then is only counted for
        // analytics. Each later tap overwrites both coordinates, so the last tap wins.
        if (mWishNew != null) {
            mWishNew.setLat(geoPoint.getLatitude());
            mWishNew.setLon(geoPoint.getLongitude());
        }
    }

    /**
     * Tabs here exist only for their titles: every page is an empty Fragment, and a tab's position
     * is the index into the metadata's expiration list, so tab 2 selects the third WishExpiration.
     */
    public class WishExpirationTypePagerAdapter extends FragmentPagerAdapter {
        /**
         * The expiration list is read once from app metadata when the adapter is built, in
         * onCreate.
         */
        private List<WishExpiration> mWishExpirations = App.getMetadata().getWishExpirations();

        public WishExpirationTypePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mWishExpirations.size();
        }

        @Override
        public Fragment getItem(int position) {
            return new Fragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mWishExpirations.get(position).getWishExpirationFilterTabLocalized();
        }

        public WishExpiration getExpirationType(int position) {
            return mWishExpirations.get(position);
        }
    }
}
