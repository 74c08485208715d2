/*
 * Shows a user's profile details in a vertical list sized to fit all its rows, hosts a child
 * friends fragment, and lets the user edit residence, gender and advanced options. The profile
 * wrapper arrives in the arguments, is read in onCreate and handed to the adapter in
 * onActivityCreated. The adapter calls back into the item-click methods, which open a city search
 * screen or a selection dialog through one shared protected click listener. Each choice sends an
 * update request through the spice helper. Advanced options are written into the shared
 * AdvancedProfile before sending, while residence and gender are written to the profile only after
 * the request succeeds.
 */
package gs.kama.myfriends.app.ui.fragment.profile;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.profile.AbstractProfileDetailItemType;
import gs.kama.myfriends.app.adapter.profile.AdvancedOptionProfileType;
import gs.kama.myfriends.app.adapter.profile.OnProfileAboutItemClickListener;
import gs.kama.myfriends.app.adapter.profile.ProfileAboutDetailsAdapter;
import gs.kama.myfriends.app.api.model.profile.AdvancedProfile;
import gs.kama.myfriends.app.api.model.profile.AdvancedProfileItem;
import gs.kama.myfriends.app.api.model.profile.FullProfile;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.profile.Residence;
import gs.kama.myfriends.app.api.network.request.profile.UpdateProfileAdvancedRequest;
import gs.kama.myfriends.app.api.network.request.profile.UpdateProfileRequest;
import gs.kama.myfriends.app.api.network.service.body.ProfileAdvancedBody;
import gs.kama.myfriends.app.api.network.service.body.ProfileBody;
import gs.kama.myfriends.app.event.profile.ProfileEvent;
import gs.kama.myfriends.app.ui.dialog.profile.AdvancedProfileDialogFragment;
import gs.kama.myfriends.app.ui.dialog.profile.GenderProfileDialogFragment;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.CitySearchFragment;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;
import gs.kama.myfriends.app.ui.view.locale.CheckBox;
import gs.kama.myfriends.app.ui.view.recycler.NpaLinearLayoutManager;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.L;

/**
 * Acts as the adapter's click listener and as the result listener for the city search screen and
 * both dialogs, so every edit flow ends in one of this class's callbacks.
 */
public class ProfileAboutDetailsFragment extends BaseFragment implements OnProfileAboutItemClickListener,
        CitySearchFragment.OnCityClickListener,
        GenderProfileDialogFragment.OnSelectGenderItemListener,
        AdvancedProfileDialogFragment.OnSelectAdvancedItemListener {

    /**
     * Every click action below is wrapped in a Runnable and passed to this single instance's
     * performClick, so all edit flows go through the same listener object.
     */
    private final RunnableProtectedClickListener mProtectedActionListener = new RunnableProtectedClickListener();

    private ProfileAboutDetailsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private CheckBox mShowExtendedDetails;

    /**
     * Read from the arguments in onCreate and shared by the adapter and the update callbacks,
     * which change its nested profile in place after a successful request.
     */
    private ProfileWrapper mProfile;

    /**
     * Taken from the wrapper once in onCreate. onSelectAdvancedItem writes choices into it, and
     * requestUpdateAdvancedProfile sends all of it.
     */
    private AdvancedProfile mAdvancedProfile;

    /**
     * Measured height of the row at position 0. It stays zero until the first layout pass reports
     * a positive height.
     */
    private int mRecyclerViewItemHeight;

    /**
     * The whole wrapper is serialized into the arguments under this key, and onCreate reads it
     * back under the same key.
     */
    public static ProfileAboutDetailsFragment newInstance(ProfileWrapper profile) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_KEY_USER_ID", profile);
        ProfileAboutDetailsFragment fragment = new ProfileAboutDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; without arguments getArguments returns null and
        // this line throws.
        mProfile = (ProfileWrapper) getArguments().getSerializable("EXTRA_KEY_USER_ID");
        mAdvancedProfile = mProfile.getAdvancedProfile();
        // Created before any view exists, so onActivityCreated can fill it and the checkbox
        // listener can toggle it.
        mAdapter = new ProfileAboutDetailsAdapter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_about_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the layout is inflated, so the friends container id exists when the child
        // transaction is committed.
        addPartFriends(mProfile);
        LinearLayoutManager mLayoutManager = new NpaLinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Measures the first laid-out item so the list height can be sized to fit all items
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, final View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                int position = params.getViewLayoutPosition();
                // Only the first row is measured, because the height calculation assumes every row
                // is as tall as row 0.
                if (position == 0) {
                    // Deferred with post because the view has no final height while its offsets
                    // are still being computed. A zero result is ignored and the fallback height
                    // stays in use.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            final int height = view.getHeight();
                            if (height > 0) {
                                // For example, a 120 px first row with 8 adapter items makes
                                // setupRecyclerViewHeight set the list to 960 px.
                                mRecyclerViewItemHeight = height;
                                setupRecyclerViewHeight();
                            }
                        }
                    });
                }
            }
        });
        mShowExtendedDetails = (CheckBox) view.findViewById(R.id.show_extended_details);
        mShowExtendedDetails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The label follows the checked state. The adapter then shows or hides the extra
                // rows, and the height is recomputed because the item count changes.
                if (isChecked) {
                    mShowExtendedDetails.setText("$profile.hideAdvancedProfile");
                } else {
                    mShowExtendedDetails.setText("$profile.showAdvancedProfile");
                }
                mAdapter.showDetails(isChecked);
                setupRecyclerViewHeight();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must receive the profile before the height is computed, or getItemCount and
        // getListItemHeight would not reflect its rows.
        mAdapter.setProfile(mProfile);
        // On this first call no row has been measured yet, so the height comes from the adapter's
        // own estimate.
        setupRecyclerViewHeight();
        // Visibility is only adjusted when viewing another user's profile. For the current user
        // the toggle keeps its visibility from the layout.
        if (!AccountUtils.isCurrentUserId(mProfile.getId())) {
            mShowExtendedDetails.setVisibility(mAdapter.isVisibleButtonSeeMore() ? View.VISIBLE : View.GONE);
        }
    }

    private void setupRecyclerViewHeight() {
        // Called from the layout callback, the checkbox listener and onActivityCreated. It does
        // nothing until both the list and the adapter exist.
        if (mRecyclerView == null || mAdapter == null) return;
        int listItemHeight;
        // A measured row height takes precedence. The adapter's getListItemHeight is used only
        // before any row has been laid out with a positive height.
        if (mRecyclerViewItemHeight > 0) {
            listItemHeight = mRecyclerViewItemHeight * mAdapter.getItemCount();
        } else {
            listItemHeight = mAdapter.getListItemHeight();
        }
        L.v("List item height: " + listItemHeight);
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        // The list gets a fixed pixel height equal to the total of its rows instead of its
        // layout-defined size.
        layoutParams.height = listItemHeight;
        mRecyclerView.setLayoutParams(layoutParams);
    }

    private int getAboutFriendsFragmentId() {
        return R.id.profile_about_friends;
    }

    private void addPartFriends(ProfileWrapper mProfile) {
        // When the view is recreated, the child fragment manager may already hold the friends
        // fragment, so it is added only if none occupies the container.
        Fragment oldFragment = getChildFragmentManager().findFragmentById(getAboutFriendsFragmentId());
        if (oldFragment == null) {
            Fragment fragment = ProfileAboutFriendsFragment.newInstance(mProfile);
            getChildFragmentManager().beginTransaction()
                    .replace(getAboutFriendsFragmentId(), fragment)
                    .commit();
        }
    }

    @Override
    public void onResidenceItemClick(AbstractProfileDetailItemType type) {
        // The city search screen reports back through onCityClick, which closes it and sends the
        // update.
        mProtectedActionListener.performClick(new Runnable() {
            @Override
            public void run() {
                // The current residence name, if any, is used as the initial search text.
                Residence residence = mProfile.getProfile().getResidence();
                CitySearchFragment fragment = CitySearchFragment.newInstance(residence != null ? residence.getName() : null);
                fragment.setOnCityClickListener(ProfileAboutDetailsFragment.this);
                getNavigationManager().addChild(fragment);
            }
        });
    }

    @Override
    public void onGenderItemClick(AbstractProfileDetailItemType type) {
        mProtectedActionListener.performClick(new Runnable() {
            @Override
            public void run() {
                FullProfile profile = mProfile.getProfile();
                // Aborts without opening the dialog if the network check fails or the profile is
                // missing.
                if (!checkNetworkAvailableDialog() || profile == null) return;
                // No dialog opens while the profile's base fields are marked as modified.
                if (profile.isBaseFieldsModified()) return;
                GenderProfileDialogFragment dialog = GenderProfileDialogFragment.newInstance(profile.getGender());
                dialog.setSelectGenderItemListener(ProfileAboutDetailsFragment.this);
                dialog.show(getChildFragmentManager(), GenderProfileDialogFragment.TAG);
            }
        });
    }

    private void showAdvancedOptionsDialog(AbstractProfileDetailItemType profileAboutItem) {
        // The cast runs immediately, outside the runnable. Any item type routed here through
        // onCommonItemClick must be an AdvancedOptionProfileType, or a ClassCastException is
        // thrown.
        final AdvancedOptionProfileType item = (AdvancedOptionProfileType) profileAboutItem;
        mProtectedActionListener.performClick(new Runnable() {
            @Override
            public void run() {
                // The null check also protects getSelectedOptionItem, which dereferences
                // mAdvancedProfile without checking.
                if (!checkNetworkAvailableDialog() || mAdvancedProfile == null) return;
                AdvancedProfileDialogFragment dialog = AdvancedProfileDialogFragment
                        .newInstance(getSelectedOptionItem(item), item);
                dialog.setSelectAdvancedItemListener(ProfileAboutDetailsFragment.this);
                dialog.show(getChildFragmentManager(), AdvancedProfileDialogFragment.TAG);
            }
        });
    }

    /**
     * Maps each advanced option to its current value so the dialog can preselect it. Types with no
     * case here, such as RESIDENCE or GENDER, yield null.
     */
    private AdvancedProfileItem getSelectedOptionItem(AdvancedOptionProfileType profileAboutItem) {
        switch (profileAboutItem) {
            case EDUCATION:
                return mAdvancedProfile.getEducation();
            case PROFESSION:
                return mAdvancedProfile.getProfession();
            case MARITAL_STATUS:
                return mAdvancedProfile.getMaritalStatus();
            case INCOME:
                return mAdvancedProfile.getIncome();
            case SMOKE:
                return mAdvancedProfile.getSmokingHabit();
            case DRINK:
                return mAdvancedProfile.getDrinkingHabit();
            case RELIGION:
                return mAdvancedProfile.getReligiousView();
        }
        return null;
    }

    @Override
    public void onCommonItemClick(AbstractProfileDetailItemType type) {
        showAdvancedOptionsDialog(type);
    }

    @Override
    public void onSelectAdvancedItem(AdvancedOptionProfileType type, AdvancedProfileItem item) {
        // An item whose id is -1 is stored as null, which clears that field instead of saving the
        // item.
        if (item != null && item.getId() == -1) {
            item = null;
        }
        // Only reached from a dialog that opens when mAdvancedProfile is non-null. Types without a
        // case leave the profile unchanged, but the request is still sent.
        switch (type) {
            case EDUCATION:
                mAdvancedProfile.setEducation(item);
                break;
            case PROFESSION:
                mAdvancedProfile.setProfession(item);
                break;
            case MARITAL_STATUS:
                mAdvancedProfile.setMaritalStatus(item);
                break;
            case INCOME:
                mAdvancedProfile.setIncome(item);
                break;
            case SMOKE:
                mAdvancedProfile.setSmokingHabit(item);
                break;
            case DRINK:
                mAdvancedProfile.setDrinkingHabit(item);
                break;
            case RELIGION:
                mAdvancedProfile.setReligiousView(item);
                break;
        }
        requestUpdateAdvancedProfile(type);
    }

    private void requestUpdateAdvancedProfile(final AdvancedOptionProfileType type) {
        // The body is built from the whole advanced profile, so the request carries every field,
        // not just the one just changed.
        final ProfileAdvancedBody.Values values = new ProfileAdvancedBody.Values(mAdvancedProfile);
        getSpiceHelper().executeRequest(new UpdateProfileAdvancedRequest(values),
                new RequestListener<Boolean>() {
                    @Override
                    public void onRequestSuccess(Boolean result) {
                        getAnalyticsEventSender().updatedAdvancedProfile();
                        // Only the row for the edited type is refreshed. On failure the choice
                        // already written into mAdvancedProfile is kept and only an error is
                        // shown.
                        mAdapter.updateItem(mProfile, type);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        showRequestError(spiceException);
                    }
                },
                true
        );
    }

    private void updateCityProfile(final Residence residence) {
        // A null residence from the search screen sends no request.
        if (residence == null) return;
        Residence current = mProfile.getProfile().getResidence();
        // Residences are compared by id. Choosing the current city again sends no request.
        if (current != null && residence.getId() == current.getId()) {
            L.i("Residence not changed!");
            return;
        }
        // The body carries only the residence id, leaving other profile fields out of this update.
        final ProfileBody.Values values = new ProfileBody.Values();
        values.setResidenceId(residence.getId());
        getSpiceHelper().executeRequest(new UpdateProfileRequest(values),
                new RequestListener<Boolean>() {
                    @Override
                    public void onRequestSuccess(Boolean result) {
                        // The local residence is replaced only after the server confirms it, so a
                        // failed request leaves the displayed city unchanged.
                        mProfile.getProfile().setResidence(residence);
                        mAdapter.updateItem(mProfile, AdvancedOptionProfileType.RESIDENCE);
                        // Unlike the gender and advanced updates, a residence change is broadcast
                        // on the event bus with the updated wrapper.
                        getEventBus().post(new ProfileEvent.ProfileSelfUpdatedEvent(mProfile));
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        showRequestError(spiceException);
                    }
                },
                true
        );
    }

    @Override
    public void onCityClick(Residence residence) {
        // The search screen is closed before the update request starts, whatever the outcome of
        // that request.
        getNavigationManager().popBackStack();
        updateCityProfile(residence);
    }

    @Override
    public void onSelectGenderItem(final Gender item) {
        // A null selection from the dialog sends no request.
        if (item != null) {
            final ProfileBody.Values values = new ProfileBody.Values();
            values.setGender(item);
            getSpiceHelper().executeRequest(new UpdateProfileRequest(values),
                    new RequestListener<Boolean>() {
                        @Override
                        public void onRequestSuccess(Boolean result) {
                            Profile profile = mProfile.getProfile();
                            // The null check covers a missing nested profile; the row is refreshed
                            // either way.
                            if (profile != null) profile.setGender(item);
                            mAdapter.updateItem(mProfile, AdvancedOptionProfileType.GENDER);
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            showRequestError(spiceException);
                        }
                    },
                    true
            );
        }
    }
}
