/*
 * Collects the user's name, surname, gender, birthday, residence and an optional avatar as one
 * registration step, and hands the result to the hosting AuthActivity. Fields are prefilled from
 * the activity's User, from a sticky profile-info event and, for the avatar, from a server profile
 * request. Residence is chosen in one of two ways: typing at least three characters opens a
 * CitySearchFragment stacked over this fragment, or the location button asks the server for the
 * nearest cities. mResidence, mResidenceId and mIsLocationOpened are the state shared by opening
 * the search, picking a city and returning to this fragment. Saving validates the form, then
 * writes every value both into a ProfileBody.Values and into the shared User before calling
 * AuthActivity.saveProfile.
 */
package gs.kama.myfriends.app.ui.fragment.auth;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.MemoryPolicy;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.LocationItem;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileInfo;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.profile.Residence;
import gs.kama.myfriends.app.api.network.request.location.LocationNearestCitiesRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.api.network.service.body.ProfileBody;
import gs.kama.myfriends.app.event.profile.ProfileEvent;
import gs.kama.myfriends.app.event.profile.ProfileEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.activity.CameraPermissionActivity;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;
import gs.kama.myfriends.app.ui.activity.avatar.AvatarCameraActivity;
import gs.kama.myfriends.app.ui.activity.avatar.AvatarPickActivity;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;
import gs.kama.myfriends.app.ui.dialog.DatePickerDialogFragment;
import gs.kama.myfriends.app.ui.dialog.permission.PermissionBottomSheetDialog;
import gs.kama.myfriends.app.ui.dialog.profile.AvatarNoticeDialogFragment;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.CitySearchFragment;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.locale.Button;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.ui.view.validation.NonEmptyValidator;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.HardwareUtils;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.LocationUtils;
import gs.kama.myfriends.app.util.Permission;
import gs.kama.myfriends.app.util.PermissionUtil;
import gs.kama.myfriends.app.util.PhotoUtils;
import gs.kama.myfriends.app.util.PicassoUtils;
import gs.kama.myfriends.app.util.PrefUtils;
import gs.kama.myfriends.app.util.UIUtils;
import gs.kama.myfriends.app.util.simple.SimpleTextWatcher;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Acts as the listener for the date picker, the city search, location updates and profile-info
 * events. The host activity is cast both to AuthActivity and to CameraPermissionActivity, so it
 * must be both.
 */
public class UpdateProfileFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener,
        CitySearchFragment.OnCityClickListener, LocationUtils.OnLocationListener, ProfileEventListener.ProfileInfoReceived {

    public static final String TAG = UpdateProfileFragment.class.getSimpleName();

    /**
     * Server field names that updateValidatorMessage can map onto a form field.
     */
    public enum ErrorField {
        NAME, SURNAME, SEX, BIRTHDATE, RESIDENCEID;

        /**
         * Upper-cases with Locale.US and trims, so " birthDate " becomes BIRTHDATE whatever the
         * device locale is. An unknown code, or a null code (toUpperCase throws), is swallowed and
         * returns null. Callers must check for null before passing the result to
         * updateValidatorMessage, because a switch cannot take null.
         */
        public static ErrorField create(String errorCode) {
            ErrorField errorField = null;
            try {
                errorField = valueOf(errorCode.toUpperCase(Locale.US).trim());
            } catch (Exception ignore) {
            }
            return errorField;
        }
    }


    /**
     * Bundle keys used by onSaveInstanceState and read back in onActivityCreated.
     */
    private static final String ARG_BIRTHDAY = "argBirthDay";
    private static final String ARG_RESIDENCE = "argResidence";

    private static final String ARG_PHOTO_PATH = "argPhotoPath";

    /**
     * Minimum length of residence text before a city search opens, both while typing and on click;
     * two characters never open it.
     */
    private static final int LOCATION_MIN_SEARCH_CHARS = 3;

    protected MaterialEditText mNameView;
    protected MaterialEditText mSurNameView;


    protected ImageView mPhotoView;

    private MaterialEditText mBirthdayView;
    /**
     * The date that save sends. mBirthdayView only shows this date as formatted text.
     */
    protected LocalDate mBirthday;

    private RadioGroup mGenderView;
    private Button mSaveButton;
    private View mPhotoUpdateButtonView;
    private MaterialEditText mResidenceView;

    /**
     * The chosen city and its id. An id of 0 means no city is chosen, and isValidated then blanks
     * the field so validation fails. pickLocation clears both fields before the search opens.
     */
    protected Residence mResidence;
    private int mResidenceId;
    /**
     * True while a CitySearchFragment opened by pickLocation is on screen. It stops a second
     * search from opening and makes checkLocationHidden act once per opening.
     */
    private boolean mIsLocationOpened;

    /**
     * Current avatar image, mirrored into the User's temp avatar uri so it survives when the view
     * is recreated. While it is null the photo button reads "choose photo".
     */
    private Uri mCurrentPhotoUri;

    /**
     * Last known or updated device position. While it is null, findLocation sends the
     * nearest-cities request without coordinates.
     */
    private Location mLocation;
    /**
     * When set, it is run once at the end of onActivityCreated and then cleared, so it never runs
     * twice.
     */
    private Runnable mCropDelayedAction;
    private ProgressDialog mProgressDialog;
    /**
     * Bottom sheet offering camera or gallery. It is built lazily once and reused on later shows.
     */
    private Dialog mDialog;
    private View mGenderValidationIndicator;

    /**
     * One click handler shared by several views, dispatched by view id. The camera and gallery
     * buttons live in mDialog, which is dismissed after the pick has started.
     */
    private final ProtectedClickListener mProtectedClickListener = new ProtectedClickListener() {
        @Override
        public void onClickPerformed(View v) {
            switch (v.getId()) {
                case R.id.camera_button:
                    showAvatarNoticeDialog(true);
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    break;

                case R.id.gallery_button:
                    showAvatarNoticeDialog(false);
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    break;

                // Location button: fills the residence from the server's nearest-city result.
                case R.id.location_button:
                    findLocation();
                    break;

                case R.id.birthday:
                    pickDate();
                    break;

                // Tapping the residence field reopens the search with its current text.
                case R.id.residence:
                    updateLocation();
                    break;

                default:
                    L.w("Unhandled onClick event for view");
            }
        }
    };

    /**
     * Only the first city of the result is used. An empty list leaves the residence unchanged, and
     * a failure shows an error dialog.
     */
    private final RequestListener<Residence.List> mLocationRequestListener = new RequestListener<Residence.List>() {
        @Override
        public void onRequestSuccess(Residence.List residences) {
            if (!residences.isEmpty()) {
                onCityFound(residences.get(0));
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            DialogUtils.showError(getActivity(), spiceException);
        }
    };

    /**
     * Used only for the avatar. A nonzero avatar storage id is passed to the activity, and the
     * image is reloaded at the photo view's current width. A zero id leaves both the activity and
     * the image untouched.
     */
    private RequestListener<ProfileWrapper> mProfileRequestListener = new RequestListener<ProfileWrapper>() {


        @Override
        public void onRequestSuccess(ProfileWrapper profileWrapper) {

            Profile profile = profileWrapper.getProfile();
            if (profile.getAvatarStorageId() != 0) {
                AuthActivity activity = (AuthActivity) getActivity();
                activity.setStorageId(profile.getAvatarStorageId());

                if (mPhotoView != null) {
                    PicassoUtils.updateProfileAvatar(mPhotoView, mPhotoView.getWidth(), profile);
                }
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            L.e("Cannot get profile", spiceException);
        }
    };

    /**
     * Opens the city search once the text reaches three characters. This happens only while the
     * fragment is visible and no search is already open, so text changes made while the fragment
     * is hidden are ignored.
     */
    private final TextWatcher mLocationTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() >= LOCATION_MIN_SEARCH_CHARS && isVisible() && !mIsLocationOpened) {
                pickLocation(s.toString());
            }
        }
    };

    /**
     * Logs the click, then asks the activity's SocialFragment, looked up by tag, for Facebook
     * profile data. If that fragment is absent, only the event is logged.
     */
    private final View.OnClickListener mFacebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Grafana.getInstance().addEvent(new RequestContextEvent(EventType.FILL_DATA_FROM_FACEBOOK_CLICKED));

            SocialFragment fragment = (SocialFragment) getActivity().getSupportFragmentManager().findFragmentByTag(SocialFragment.TAG);
            if (fragment != null) {
                fragment.requestProfileInfo(SocialNetworkType.FACEBOOK);
            }
        }
    };


    /**
     * The location prompt runs only on first creation. After recreation savedInstanceState is
     * non-null, so the user is not asked again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleAnalyticsEventSender.getInstance().sendScreenView("Enter personal info Screen");

        if (savedInstanceState == null) {
            requestUserLocation();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(Localization.getString("$pageRegister.personalData"));

        // Restores the picked photo, birthday and residence before fillProfileData runs, because
        // fillProfileData falls back on mBirthday. The id is rebuilt from the restored residence,
        // since it is not saved on its own.
        if (savedInstanceState != null) {
            mCurrentPhotoUri = savedInstanceState.getParcelable(ARG_PHOTO_PATH);
            mBirthday = (LocalDate) savedInstanceState.getSerializable(ARG_BIRTHDAY);
            mResidence = (Residence) savedInstanceState.getSerializable(ARG_RESIDENCE);
            if (mResidence != null) {
                mResidenceId = mResidence.getId();
            }
        }

        // Built once and reused; onStop dismisses it if it is showing.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(Localization.getString("$popup.loadingData"));
            mProgressDialog.setCancelable(false);
        }

        // Local data fills the form first. The server profile request then only updates the avatar
        // when it completes.
        fillProfileData();
        getSpiceHelper().executeRequest(new ProfileRequest(), mProfileRequestListener);

        // Runs a deferred action once the activity exists, then clears it.
        if (mCropDelayedAction != null) {
            mCropDelayedAction.run();
            mCropDelayedAction = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPhotoView = (ImageView) view.findViewById(R.id.photo);
        // This view may be an ImageButton or a locale Button depending on the layout.
        // updatePhotoButton changes the text only in the Button case.
        mPhotoUpdateButtonView = view.findViewById(R.id.new_post_button);

        if (mPhotoUpdateButtonView != null) {
            mPhotoUpdateButtonView.setOnClickListener(mProtectedClickListener);

            if (mPhotoUpdateButtonView instanceof ImageButton) {
                // Posted so the relayout and redraw run after the first layout pass of the
                // ImageButton.
                mPhotoUpdateButtonView.post(new Runnable() {
                    @Override
                    public void run() {
                        mPhotoUpdateButtonView.requestLayout();
                        mPhotoUpdateButtonView.invalidate();
                    }
                });
            }
        }

        mNameView = (MaterialEditText) view.findViewById(R.id.name);
        // Validators take localization keys, which are shown when validate() finds the field
        // empty.
        mNameView.addValidator(new NonEmptyValidator("$registrationError.name.fieldIsRequired"));

        mSurNameView = (MaterialEditText) view.findViewById(R.id.surname);
        mSurNameView.addValidator(new NonEmptyValidator("$profileError.surname.fieldIsRequired"));

        // The gender group is optional in the layout. Any change of selection hides the "gender
        // required" indicator.
        View genderView = view.findViewById(R.id.gender);
        if (genderView != null) {
            mGenderView = (RadioGroup) genderView;

            mGenderView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (mGenderValidationIndicator != null) {
                        mGenderValidationIndicator.setVisibility(View.GONE);
                    }
                }
            });
        }

        // The indicator starts hidden. isGenderValidated or a SEX server error shows it.
        mGenderValidationIndicator = view.findViewById(R.id.gender_validation_indicator);
        if (mGenderValidationIndicator != null) {
            mGenderValidationIndicator.setVisibility(View.GONE);
        }

        mBirthdayView = (MaterialEditText) view.findViewById(R.id.birthday);
        mBirthdayView.setOnClickListener(mProtectedClickListener);

        mResidenceView = (MaterialEditText) view.findViewById(R.id.residence);
        mResidenceView.addValidator(new NonEmptyValidator("$registrationError.residenceId.fieldIsRequired"));
        // The residence field reacts both to typing, through the watcher, and to taps, through
        // updateLocation.
        mResidenceView.addTextChangedListener(mLocationTextWatcher);
        mResidenceView.setOnClickListener(mProtectedClickListener);

        // Reset with each new view, because any search opened with the old view is no longer
        // tracked.
        mIsLocationOpened = false;

        ImageButton locationButton = (ImageButton) view.findViewById(R.id.location_button);
        locationButton.setOnClickListener(mProtectedClickListener);

        View facebookImportButton = view.findViewById(R.id.facebook_import_button);
        facebookImportButton.setOnClickListener(mFacebookClickListener);
        // Users who signed in with Facebook get no import button. INVISIBLE keeps the layout space
        // it takes.
        facebookImportButton.setVisibility(isFacebookLogin() ? View.INVISIBLE : View.VISIBLE);

        mSaveButton = (Button) view.findViewById(R.id.save_button);
        mSaveButton.setOnClickListener(new ProtectedClickListener() {
            @Override
            public void onClickPerformed(View v) {
                save();
            }
        });

        // A sticky registration also delivers a profile-info event posted before this view
        // existed. The handler then removes the event.
        getEventBus().registerSticky(this);
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard for every text field, then unregisters the bus, mirroring the
        // registration in onViewCreated.
        super.onDestroyView();

        KeyboardUtils.hide(mNameView);
        KeyboardUtils.hide(mSurNameView);
        KeyboardUtils.hide(mBirthdayView);
        KeyboardUtils.hide(mResidenceView);

        getEventBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Stops the location updates started in requestUserLocation.
        LocationUtils.LocationUpdater.reset();
        super.onDestroy();
    }

    private void requestUserLocation() {
        // Without location permission, a bottom sheet explains the request. Its positive button
        // asks for fine location, and onRequestPermissionsResult calls this method again on
        // success. With permission, the last known point is used right away and later fixes arrive
        // in onLocation.
        if (!PermissionUtil.isLocationGranted(getActivity())) {
            PermissionBottomSheetDialog dialog = PermissionBottomSheetDialog.newInstance(PermissionBottomSheetDialog.Permission.LOCATION);
            dialog.setPositiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtil.requestPermissions(UpdateProfileFragment.this, Manifest.permission.ACCESS_FINE_LOCATION);
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), PermissionBottomSheetDialog.TAG);
        } else {
            mLocation = LocationUtils.getLastKnownMyLocationPoint(getActivity());
            LocationUtils.LocationUpdater.setup(getActivity(), this);
        }
    }

    private void fillProfileData() {
        // Only non-empty names are written, so an empty stored name never clears what the user has
        // typed.
        User user = getUser();
        if (user != null) {
            mCurrentPhotoUri = user.getTempAvatarUri();
            setPhoto();

            if (!TextUtils.isEmpty(user.getName())) {
                mNameView.setText(user.getName());
            }
            if (!TextUtils.isEmpty(user.getSurName())) {
                mSurNameView.setText(user.getSurName());
            }

            Gender gender = user.getGender();
            fillGender(gender);

            DateTime dateTime = user.getBirthDate();
            if (dateTime == null) {
                // With no stored birthday, a restored picked date is kept, or else the field is
                // prefilled with today minus 19 years. That date falls inside the picker's 18–100
                // year range.
                dateTime = (mBirthday != null) ? mBirthday.toDateTimeAtCurrentTime() : DateTime.now().minusYears(19);
            }
            setBirthday(dateTime);

            // A stored residence fills the field without taking focus (updateSelection is false).
            Residence residence = user.getResidence();
            if (residence != null) {
                onCityFound(residence, false);
            }
        }
    }

    /**
     * A null date is ignored. Otherwise the date is shown as "dd MMMM yyyy" in the app locale; for
     * example, the fifth of March is shown as "05 March …" in English.
     */
    protected void setBirthday(DateTime dateTime) {
        if (dateTime != null) {
            mBirthday = dateTime.toLocalDate();
            mBirthdayView.setText(mBirthday.toString("dd MMMM yyyy", Localization.getLocale()));
        }
    }

    /**
     * Any non-null gender other than MALE checks the female button. A null gender leaves the
     * current choice.
     */
    protected void fillGender(Gender gender) {
        if (gender != null) {
            if (gender == Gender.MALE) {
                mGenderView.check(R.id.male);
            } else {
                mGenderView.check(R.id.female);
            }
        }
    }

    /**
     * The host must be an AuthActivity, or the cast throws.
     */
    @NonNull
    protected User getUser() {
        AuthActivity activity = (AuthActivity) getActivity();
        return activity.getUser_2();
    }

    /**
     * Reopens the search on tap, but only when the field already holds three or more characters.
     */
    private void updateLocation() {
        Editable text = mResidenceView.getText();
        if (!TextUtils.isEmpty(text) && text.length() >= LOCATION_MIN_SEARCH_CHARS) {
            pickLocation(text.toString());
        }
    }

    /**
     * Saves the photo uri, the birthday and the residence. mResidenceId is not saved and is
     * rebuilt from the residence on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARG_PHOTO_PATH, mCurrentPhotoUri);
        outState.putSerializable(ARG_BIRTHDAY, mBirthday);
        outState.putSerializable(ARG_RESIDENCE, mResidence);
    }


    @Override
    public void onStop() {
        super.onStop();
        dismissProgressDialog();
    }



    /**
     * Only the camera and gallery request codes are handled. The camera screen can ask to switch
     * to the gallery through a boolean extra, and then the gallery picker is started instead. A
     * cancelled result, or one without data, puts back the placeholder and re-enables save. Both
     * ending paths release the tablet orientation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (isAvatarResult(requestCode)) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("EXTRA_KEY_SWITCH_TO_GALLERY", false)) {
                    startGalleryActivity();
                } else {
                    getAnalyticsEventSender().avatarFormAviarySuccess();
                    mCurrentPhotoUri = data.getData();
                    setPhoto();
                    pickImageDone();
                }
            } else {
                getAnalyticsEventSender().avatarFormAviaryFail();
                resetFailedAvatar();
                pickImageDone();
            }
        }
    }

    private boolean isAvatarResult(int requestCode) {
        return requestCode == PhotoUtils.CAMERA_REQUEST_CODE || requestCode == PhotoUtils.PICK_FILE_REQUEST_CODE;
    }

    /**
     * On tablets, frees the screen orientation again by setting it to unspecified.
     */
    private void pickImageDone() {
        if (AndroidUtils.isTablet()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }


    /**
     * The uri is copied onto the User, so fillProfileData can show it again after recreation.
     * Picasso neither reads nor writes its memory cache, so a new image saved under the same uri
     * is not replaced by an old one. The button label is updated even when there is no uri.
     */
    private void setPhoto() {
        if (mCurrentPhotoUri != null && mPhotoView != null) {
            getUser().setTempAvatarUri(mCurrentPhotoUri);

            App.getPicasso()
                    .load(mCurrentPhotoUri)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .placeholder(R.drawable.ic_avatar_large)
                    .error(R.drawable.ic_avatar_large)
                    .into(mPhotoView);
        }

        updatePhotoButton();
    }

    /**
     * Only the locale Button variant has text. The string is a localization key that depends on
     * whether a photo is set.
     */
    private void updatePhotoButton() {
        if (mPhotoUpdateButtonView instanceof Button) {
            final String text = (mCurrentPhotoUri == null) ? "$profile.choosePhoto" : "$profile.changePicture";
            ((Button) mPhotoUpdateButtonView).setText(text);
        }
    }

    private void findLocation() {
        LocationNearestCitiesRequest request;
        if (mLocation != null) {
            // The constructor takes longitude first, then latitude.
            request = new LocationNearestCitiesRequest(mLocation.getLongitude(), mLocation.getLatitude());
        } else {
            request = new LocationNearestCitiesRequest();
        }
        getSpiceHelper().executeRequest(request, mLocationRequestListener, true);
    }

    private void save() {
        // Nothing is written to the User or sent when validation fails.
        if (!isValidated()) {
            L.w("Form is not validated.");
            return;
        }

        User user = getUser();
        ProfileBody.Values values = new ProfileBody.Values();

        String name = mNameView.getText().toString();
        values.setName(name);
        user.setName(name);

        String surname = mSurNameView.getText().toString();
        values.setSurName(surname);
        user.setSurName(surname);

        String birthdayText = mBirthdayView.getText().toString();
        // The field text is parsed only when no date was picked and the field is not empty.
        if (mBirthday == null && !TextUtils.isEmpty(birthdayText)) {
            mBirthday = DateTime.parse(birthdayText).toLocalDate();
        }

        values.setBirthday(mBirthday);
        // With no birthday, a literal "null" string is set as well as the null date.
        if (mBirthday == null) {
            values.setBirthdayString("null");
        }

        DateTime dateTime = (mBirthday != null) ? mBirthday.toDateTimeAtCurrentTime() : null;
        user.setBirthDate(dateTime);

        // isValidated makes a zero id fail the residence validator, so a real city id reaches this
        // line.
        values.setResidenceId(mResidenceId);
        user.setResidence(mResidence);

        // Any state other than male is saved as FEMALE. isGenderValidated has already made sure
        // that a button is checked.
        if (isGenderMale()) {
            values.setGender(Gender.MALE);
            user.setGender(Gender.MALE);
        } else {
            values.setGender(Gender.FEMALE);
            user.setGender(Gender.FEMALE);
        }

        AuthActivity activity = (AuthActivity) getActivity();
        activity.saveProfile(values);

        getAnalyticsEventSender().avatarFormPublished();
        getAnalyticsEventSender().registrationFormSubmitSuccess();

        Grafana.getInstance().addEvent(new RequestContextEvent(EventType.REGISTRATION_INFORMATION_FILLED_NEXT_CLICKED));
    }

    public void setSaveButtonEnabled(boolean enabled) {
        mSaveButton.setEnabled(enabled);
    }

    /**
     * Clears the avatar on the fragment and the User and shows the placeholder image. It also
     * re-enables saving, which callers such as the activity may have disabled.
     */
    public void resetFailedAvatar() {
        mCurrentPhotoUri = null;
        getUser().setTempAvatarUri(null);

        if (mPhotoView != null) {
            mPhotoView.setImageDrawable(getResources().getDrawable(R.drawable.photo_placeholder));
        }

        setSaveButtonEnabled(true);
        updatePhotoButton();
    }

    private boolean isValidated() {
        // Text typed without picking a city is cleared here, so the residence NonEmptyValidator
        // fails. The checks short-circuit from left to right: an empty name stops the check there,
        // and the gender indicator appears only once both names pass.
        if (mResidenceId == 0) {
            updateLocationText("");
        }
        return mNameView.validate() && mSurNameView.validate()
                && isGenderValidated() && mResidenceView.validate();
    }

    protected boolean isGenderMale() {
        return mGenderView.getCheckedRadioButtonId() == R.id.male;
    }

    protected boolean isGenderValidated() {
        // -1 is the RadioGroup's "nothing checked" id.
        boolean isValid = mGenderView.getCheckedRadioButtonId() != -1;
        if (!isValid) {
            mGenderValidationIndicator.setVisibility(View.VISIBLE);
        }
        return isValid;
    }

    /**
     * Shows a date picker to choose the user's birthday.
     */
    private void pickDate() {
        // Hides the keyboard first so it does not cover the picker.
        KeyboardUtils.hide(mNameView);
        KeyboardUtils.hide(mSurNameView);
        KeyboardUtils.hide(mResidenceView);

        // The allowed range runs from 100 years ago plus one day up to 18 years ago plus one day,
        // so a user must be at least about 18. The picker opens on the latest allowed date when no
        // birthday is set.
        long minDate = DateTime.now().minusYears(100).plusDays(1).getMillis();
        long maxDate = DateTime.now().minusYears(18).plusDays(1).getMillis();
        long defaultDate = (mBirthday == null) ? maxDate : mBirthday.toDateTimeAtCurrentTime().getMillis();

        DatePickerDialogFragment datePickerDialog = DatePickerDialogFragment.newInstance(defaultDate, maxDate, minDate);
        datePickerDialog.show(getChildFragmentManager(), DatePickerDialogFragment.TAG);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months start at 0 and LocalDate months at 1, so monthOfYear 0 becomes
        // January.
        mBirthday = new LocalDate(year, monthOfYear + 1, dayOfMonth);
        mBirthdayView.setText(mBirthday.toString("dd MMMM yyyy", Localization.getLocale()));
    }

    private void pickLocation(String query) {
        if (!mIsLocationOpened) {

            // When a city is already chosen, the search starts from its name and not from the
            // typed text.
            String q = (mResidence != null) ? mResidence.getName() : query;
            CitySearchFragment pickLocationFragment = CitySearchFragment.newInstance(q);
            pickLocationFragment.setOnCityClickListener(this);

            // Hides this fragment and adds the search to contentFrame on the back stack. Pressing
            // back therefore pops the search and shows this fragment again, and onHiddenChanged
            // then runs.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .hide(this)
                    .add(R.id.contentFrame, pickLocationFragment)
                    .addToBackStack(null)
                    .commit();

            // The residence is cleared before the search opens. Leaving the search without a pick
            // therefore leaves no city, and checkLocationHidden blanks the text.
            mResidenceId = 0;
            mResidence = null;
            mIsLocationOpened = true;
        }
    }

    @Override
    public void onCityClick(Residence residence) {
        onCityFound(residence);
        hideCitySearch();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs the cleanup after the search has been popped by back or removed by hideCitySearch.
        if (!hidden) {
            checkLocationHidden();
        }
    }

    private void onCityFound(Residence residence) {
        onCityFound(residence, true);
    }

    /**
     * Builds "City, Country" with the country part in gray. With no country, only the city name is
     * shown. updateSelection moves focus and the cursor to the end of the text.
     */
    private void onCityFound(Residence residence, boolean updateSelection) {
        mResidence = residence;
        mResidenceId = residence.getId();

        SpannableStringBuilder builder = new SpannableStringBuilder(residence.getName());
        LocationItem country = residence.getCountry();
        if (country != null) {
            SpannableString countryInfo = new SpannableString(", " + country.getName());
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.text_gray));
            countryInfo.setSpan(span, 0, countryInfo.length(), 0);
            builder.append(countryInfo);
        }
        updateLocationText(builder);

        if (updateSelection) {
            updateLocationSelection();
        }
    }

    private void updateLocationText(@NonNull CharSequence text) {
        // Empty text clears mResidence but not mResidenceId.
        if (TextUtils.isEmpty(text)) {
            mResidence = null;
        }

        // The watcher is detached around the programmatic setText so that setting a city name does
        // not reopen the search.
        mResidenceView.removeTextChangedListener(mLocationTextWatcher);
        mResidenceView.setText(text);
        mResidenceView.addTextChangedListener(mLocationTextWatcher);
    }

    private void hideCitySearch() {
        // Acts only when contentFrame's top fragment is the search. It removes the search, shows
        // this fragment and cleans up at once. If onHiddenChanged calls checkLocationHidden later,
        // that call does nothing because the flag is already false.
        final Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (fragment != null && fragment instanceof CitySearchFragment) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .show(this)
                    .commit();
            checkLocationHidden();
        }
    }

    private void checkLocationHidden() {
        // Runs once per opened search because the flag is then cleared. With no city picked, the
        // field is blanked.
        if (mIsLocationOpened) {
            if (mResidenceId == 0) {
                updateLocationText("");
            }
            updateLocationSelection();
            mIsLocationOpened = false;
        }
    }

    private void updateLocationSelection() {
        // Focuses the residence field and puts the cursor after the last character.
        mResidenceView.requestFocus();
        if (!TextUtils.isEmpty(mResidenceView.getText())) {
            mResidenceView.setSelection(mResidenceView.getText().length());
        }
    }

    @Override
    public void onLocation(Location location) {
        // Replaces the position that findLocation uses next.
        mLocation = location;
    }

    protected void showPhotoDialog() {
        // Without camera permission, a bottom sheet explains the request. Its positive button
        // requests the camera permissions, and onRequestPermissionsResult calls this method again
        // once they are granted.
        if (!PermissionUtil.isCameraGranted(getActivity())) {
            PermissionBottomSheetDialog dialog = PermissionBottomSheetDialog.newInstance(PermissionBottomSheetDialog.Permission.CAMERA);
            dialog.setPositiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtil.requestPermissions(UpdateProfileFragment.this, Permission.CAMERA);
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), PermissionBottomSheetDialog.TAG);
        } else {

            if (mDialog == null) {
                mDialog = new Dialog(getActivity(), R.style.Theme_App_Dialog_Social);
                mDialog.setContentView(R.layout.dialog_photo_pick);
                mDialog.setCanceledOnTouchOutside(true);

                View cameraView = mDialog.findViewById(R.id.camera_button);
                // The camera option is hidden on devices without camera hardware, leaving only the
                // gallery.
                if (!HardwareUtils.checkCameraHardware(getActivity())) {
                    cameraView.setVisibility(View.GONE);
                }

                cameraView.setOnClickListener(mProtectedClickListener);
                mDialog.findViewById(R.id.gallery_button).setOnClickListener(mProtectedClickListener);

                Window window = mDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // Sticks the dialog to the bottom of the screen at 112dp high, converted to pixels
                // for the device density.
                wlp.gravity = Gravity.BOTTOM;
                wlp.height = UIUtils.convertDpToPixels(getContext(), 112.0f);
                window.setAttributes(wlp);
            }

            mDialog.show();

            // Both analytics events are sent on every show, not just the first.
            getAnalyticsEventSender().avatarFormImageSelected();

            Grafana.getInstance().addEvent(new RequestContextEvent(EventType.REGISTRATION_INFORMATION_SET_AVATAR_CLICKED));
        }
    }


    private void showAvatarNoticeDialog(final boolean camera) {
        // Does nothing while the fragment is detached from a context.
        if (getContext() != null) {
            // Once the notice preference is set, the pick starts at once. Otherwise the notice,
            // chosen by the user's gender, is shown first, and the pick starts when it is
            // dismissed.
            if (PrefUtils.getBooleanValue(getContext(), "pref_avatar_notice_shown")) {
                startAvatarPick(camera);

            } else {
                AvatarNoticeDialogFragment dialogFragment = AvatarNoticeDialogFragment.newInstance(getUser().getGender());
                dialogFragment.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(BaseDialogFragment fragment) {
                        startAvatarPick(camera);
                    }
                });
                dialogFragment.show(getChildFragmentManager(), AvatarNoticeDialogFragment.TAG);
            }
        }
    }

    private void startAvatarPick(boolean camera) {
        if (camera) {
            startCameraActivity();
        } else {
            startGalleryActivity();
        }
    }


    private void startCameraActivity() {
        Grafana.getInstance().addEvent(new RequestContextEvent(EventType.REGISTRATION_INFORMATION_SET_AVATAR_CAMERA_CLICKED));
        // The request code must be one that isAvatarResult accepts, or onActivityResult ignores
        // the result.
        AvatarCameraActivity.startActivityForResult((CameraPermissionActivity) getActivity(), PhotoUtils.CAMERA_REQUEST_CODE);
    }

    private void startGalleryActivity() {
        Grafana.getInstance().addEvent(new RequestContextEvent(EventType.REGISTRATION_INFORMATION_SET_AVATAR_GALLERY_CLICKED));
        // Also started from onActivityResult when the camera screen asks to switch to the gallery.
        AvatarPickActivity.startActivityForResult((CameraPermissionActivity) getActivity(), PhotoUtils.PICK_FILE_REQUEST_CODE);
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // Any exception from dismiss, for example when the window has already gone, is
            // swallowed.
            try {
                mProgressDialog.dismiss();
            } catch (Exception ignore) {
            }
        }
    }

    public void updateValidatorMessage(ErrorField field, String errorMsg) {
        // Ignored when there is no view. SEX only shows the indicator, and errorMsg is not used
        // for it.
        if (getView() != null) {
            switch (field) {
                case NAME:
                    mNameView.setError(errorMsg);
                    break;
                case SURNAME:
                    mSurNameView.setError(errorMsg);
                    break;
                case SEX:
                    if (mGenderValidationIndicator != null) {
                        mGenderValidationIndicator.setVisibility(View.VISIBLE);
                    }
                    break;
                case BIRTHDATE:
                    mBirthdayView.setError(errorMsg);
                    break;
                case RESIDENCEID:
                    mResidenceView.setError(errorMsg);
                    break;
            }
        }
    }

    @Override
    public void onEventMainThread(ProfileEvent.ProfileInfoReceivedEvent event) {
        // Removed at once so that the next sticky registration does not apply the same data again.
        getEventBus().removeStickyEvent(event);

        final ProfileInfo profileInfo = event.getProfileInfo();
        // Only non-empty values overwrite the form, so missing social data keeps what is already
        // there.
        if (profileInfo != null && getView() != null) {
            String firstName = profileInfo.getName();
            if (!TextUtils.isEmpty(firstName) && mNameView != null) {
                mNameView.setText(firstName);
            }
            String lastName = profileInfo.getSurname();
            if (!TextUtils.isEmpty(lastName) && mSurNameView != null) {
                mSurNameView.setText(lastName);
            }
            DateTime birthDate = profileInfo.getBirthDate();
            if (birthDate != null && mBirthdayView != null) {
                setBirthday(birthDate);
            }
            Gender gender = profileInfo.getGender();
            if (gender != null) {
                fillGender(gender);
            }
        }
    }

    private boolean isFacebookLogin() {
        // Compares the User's social network type with FACEBOOK.
        return SocialNetworkType.FACEBOOK == getUser().getSocialNetworkType();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A granted fine location re-enters requestUserLocation, which now takes the granted
        // branch. Otherwise, if any camera permission was granted and all of them now check out,
        // the photo dialog opens again.
        if (requestCode == Permission.REQUEST_CODE) {
            if (PermissionUtil.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults)) {
                requestUserLocation();
            } else if (PermissionUtil.isAnyPermissionGranted(Permission.CAMERA, permissions, grantResults)
                    && PermissionUtil.verifySelfPermissions(getActivity(), Permission.CAMERA)) {
                showPhotoDialog();
            }
        }
    }
}
