/*
 * Shows the header of a profile: full name, nickname, distance from the viewer and, on tablets,
 * age and a premium icon, plus a child avatar fragment. The profile wrapper comes from the
 * fragment arguments in onCreate. The text views are looked up in onViewCreated, and
 * onActivityCreated binds them through either the mobile or the tablet path. From onCreate to
 * onDestroy the fragment is registered on the event bus, and a self-update event for the current
 * user refreshes only the distance line.
 */
package gs.kama.myfriends.app.ui.fragment.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.FullProfile;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.event.profile.ProfileEvent;
import gs.kama.myfriends.app.event.profile.ProfileEventListener;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.AndroidUtils;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class ProfileAboutShortInfoFragment extends BaseFragment implements ProfileEventListener.ProfileSelfUpdated {

    /**
     * Read back from the arguments in onCreate; the binding methods and getLocalizedDistance
     * dereference it, so it must be set before onActivityCreated runs.
     */
    private ProfileWrapper mProfileWrapper;
    private TextView mUserNameTextView;
    private TextView mUserNicknameTextView;
    private TextView mUserLocationTextView;
    //for tablet
    private TextView mUserAgeTextView;

    /**
     * The wrapper is stored as a Serializable under the same key that onCreate reads, so the
     * profile survives the fragment being recreated from its arguments.
     */
    public static ProfileAboutShortInfoFragment newInstance(ProfileWrapper profile) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_KEY_PROFILE_WRAPPER", profile);
        ProfileAboutShortInfoFragment fragment = new ProfileAboutShortInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so events can arrive before onViewCreated has set
        // the view fields; the event handler checks mUserLocationTextView for null because of
        // this.
        getEventBus().register(this);
        mProfileWrapper = (ProfileWrapper) getArguments().getSerializable("EXTRA_KEY_PROFILE_WRAPPER");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_about_short_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUserNameTextView = (TextView) view.findViewById(R.id.tv_user_name);
	    mUserNicknameTextView = (TextView) view.findViewById(R.id.tv_user_nickname);
        mUserLocationTextView = (TextView) view.findViewById(R.id.tv_user_location);
        if (AndroidUtils.isTablet()) {
            mUserAgeTextView = (TextView) view.findViewById(R.id.tv_user_age);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
	    // The avatar child is added before binding; addAvatarFragment skips adding when the frame
	    // already holds a fragment, for example one restored by the child fragment manager.
	    addAvatarFragment();
        if (AndroidUtils.isMobile()) {
            setupProfileData();
        } else {
            setupProfileDataTablet();
        }
        // The page fragment is told that the profile is loaded only when it is an
        // AbstractProfileFragment; other page fragments get no callback.
        if (getPageFragment() instanceof AbstractProfileFragment) {
            ((AbstractProfileFragment) getPageFragment()).onProfileLoaded();
        }
    }

    @Override
    public boolean onBackPressed() {
	    ProfileAvatarFragment fragment = (ProfileAvatarFragment)
			    getChildFragmentManager().findFragmentById(getAvatarFragmentId());
	    // The avatar child handles the back press first; without one in the frame the base class
	    // decides.
	    return fragment != null ? fragment.onBackPressed() : super.onBackPressed();
    }

	private int getAvatarFragmentId() {
		return R.id.profile_avatar_frame;
	}

	private void addAvatarFragment() {
        Fragment oldFragment = getChildFragmentManager().findFragmentById(getAvatarFragmentId());
        if (oldFragment == null) {
			Fragment fragment = ProfileAvatarFragment.newInstance(mProfileWrapper);
			getChildFragmentManager().beginTransaction()
					.replace(getAvatarFragmentId(), fragment)
					.commit();
		}
	}

	private void setupProfileData() {
        Profile profile = mProfileWrapper.getProfile();
        if (profile != null) {
            // Example: name "Anna" and surname "Lee" with age 25 give "Anna Lee 25"; an age of 0
            // is taken as unknown and leaves "Anna Lee".
            String userName = String.format("%s %s", profile.getName(), profile.getSurName());
            if (profile.getAge() != 0) {
                userName = String.format("%s %d", userName, profile.getAge());
            }
            mUserNameTextView.setText(userName);

	        String localizedDistance = getLocalizedDistance(profile.getDistance());
	        // A null or empty result (no distance, or the viewer's own profile) hides the location
	        // row instead of showing blank text.
	        if (TextUtils.isEmpty(localizedDistance)) {
                mUserLocationTextView.setVisibility(View.GONE);
            } else {
                mUserLocationTextView.setText(localizedDistance);
                mUserLocationTextView.setVisibility(View.VISIBLE);
            }

	        if (TextUtils.isEmpty(profile.getNickname())) {
		        mUserNicknameTextView.setVisibility(View.GONE);
	        } else {
		        // Nickname "kat" is shown as "@kat".
		        mUserNicknameTextView.setText(String.format("@%s", profile.getNickname()));
	        }
        }
	}

    private void setupProfileDataTablet() {
        // Like the mobile path, nothing is bound when the profile is not loaded.
        FullProfile profile = mProfileWrapper.getProfile();
        if (profile == null) {
            return;
        }
        mUserNameTextView.setText(String.format("%s %s", profile.getName(), profile.getSurName()));
        // getView() can be null here, so the icon lookup is guarded; the icon is only ever made
        // visible by this code, never hidden.
        if (getView() != null && mProfileWrapper.isVipAccount()) {
            getView().findViewById(R.id.icon_premium).setVisibility(View.VISIBLE);
        }
        mUserAgeTextView.setText(getUserAge(profile));

	    String localizedDistance = getLocalizedDistance(profile.getDistance());
	    if (TextUtils.isEmpty(localizedDistance)) {
            mUserLocationTextView.setVisibility(View.GONE);
        } else {
            mUserLocationTextView.setText(localizedDistance);
            mUserLocationTextView.setVisibility(View.VISIBLE);
        }

	    if (TextUtils.isEmpty(profile.getNickname())) {
		    mUserNicknameTextView.setVisibility(View.GONE);
	    } else {
		    mUserNicknameTextView.setText(String.format("@%s", profile.getNickname()));
	    }
    }

    /**
     * Uses the stored age, or when it is 0 the whole years between the birth date and now through
     * a Joda Period; born 30 years and 5 months ago gives 30. The number then replaces "{plural}"
     * in the localized template.
     */
    private String getUserAge(FullProfile profile) {
        int userAge = profile.getAge();
        if (userAge == 0) {
            Period period = new Period (profile.getBirthDate(), new DateTime());
            userAge = period.getYears();
        }
        return getLocalizedText("$profileHeader.numberOfYears.plural0").replace("{plural}", String.valueOf(userAge));
    }

	/**
	 * Returns null when the distance is null or this fragment's profile belongs to the current
	 * user. Otherwise it appends to the near-you message either the under-one-km message (distance
	 * below 1) or the textDistance template with "{dist}" set to the distance rounded up: 2.3
	 * gives "3", 5.0 gives "5".
	 */
	@Nullable
	public String getLocalizedDistance(Double distance) {
		String localizedDistance = null;
		if (distance != null && !AccountUtils.isCurrentUserId(mProfileWrapper.getId())) {
			localizedDistance = getLocalizedText("$profileHeader.nearYouMessage");
			if (distance < 1) {
				localizedDistance += " " + getLocalizedText("$profileHeader.lessThanOneKmMessageFromYouMessage");
			} else {
				String localizedRawDistance = getLocalizedText("$profileHeader.textDistance")
						.replace("{dist}", String.valueOf((int) Math.ceil(distance)));
				localizedDistance += " " + localizedRawDistance;
			}
		}
		return localizedDistance;
	}

    /**
     * Reacts only to updates of the current user's profile. getLocalizedDistance tests this
     * fragment's own wrapper id, so when that wrapper is also the current user the result is null
     * and the row is hidden.
     */
    @Override
    public void onEventMainThread(ProfileEvent.ProfileSelfUpdatedEvent event) {
        ProfileWrapper profileWrapper = event.getProfileWrapper();
        if (profileWrapper != null && AccountUtils.isCurrentUserId(profileWrapper.getId())) {
            if (mUserLocationTextView != null) {
	            String localizedDistance = getLocalizedDistance(profileWrapper.getProfile().getDistance());
	            if (TextUtils.isEmpty(localizedDistance)) {
	                mUserLocationTextView.setVisibility(View.GONE);
	            } else {
		            mUserLocationTextView.setText(localizedDistance);
		            mUserLocationTextView.setVisibility(View.VISIBLE);
	            }
            }
        }
    }

    @Override
    public void onDestroy() {
        getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Forwards to the parent fragment only when it is an AbstractProfileAboutFragment; with any
     * other parent nothing happens.
     */
    public void fixToolbarContainerPosition() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof AbstractProfileAboutFragment) {
            AbstractProfileAboutFragment profileFragment = (AbstractProfileAboutFragment) getParentFragment();
            profileFragment.fixToolbarContainerPosition();
        }
    }
}
