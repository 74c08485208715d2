/*
 * Screen for editing the user's own name, surname, gender, birthday and residence. It loads the
 * profile over the network and fills the form from it, keeping the user's picks in fields that
 * survive recreation because the instance is retained. Every edit calls updateDoneButtonState,
 * which rebuilds the options menu so that the save item is enabled only when isProfileChanged
 * finds a difference. Saving validates the form, sends only the changed or still-editable values,
 * then posts an update event. On failure it marks the field the server names or shows a dialog.
 */
package gs.kama.myfriends.app.ui.fragment.settings;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.alertdialogpro.AlertDialogPro;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.GenderAdapter;
import gs.kama.myfriends.app.api.model.profile.FullProfile;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.profile.Residence;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.api.network.request.profile.UpdateProfileRequest;
import gs.kama.myfriends.app.api.network.service.body.ProfileBody;
import gs.kama.myfriends.app.event.profile.ProfileEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.dialog.DatePickerDialogFragment;
import gs.kama.myfriends.app.ui.fragment.CitySearchFragment;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.ui.view.validation.NonEmptyValidator;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.UIUtils;
import gs.kama.myfriends.app.util.simple.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Acts as the listener for three things: the city picked in the child search page, the result of
 * the profile update request, and the date picker.
 */
public class PersonalDataSettingsFragment extends PageFragment implements //
		CitySearchFragment.OnCityClickListener, //
		RequestListener<Boolean>, //
		DatePickerDialog.OnDateSetListener {

	public static final String TAG = PersonalDataSettingsFragment.class.getSimpleName();

	/**
	 * A fixed id lets onCreateOptionsMenu remove the save item before adding it again.
	 */
	private static final int MENU_ITEM_ID_SAVE = 100;

	private MaterialEditText mNameView;
	private MaterialEditText mSurNameView;
	private MaterialEditText mResidenceView;
	private MaterialEditText mBirthdayView;
	private Spinner mGenderSpinner;
	private GenderAdapter mGenderAdapter;
	private View mClearFocusView;

	/**
	 * The profile as last loaded from the server. The form is compared against it to decide
	 * whether anything changed.
	 */
	private FullProfile mProfile;
	private ProfileWrapper mProfileWrapper;
	/**
	 * Birthday picked in the form, kept as a date because the text field only holds its formatted
	 * form.
	 */
	private LocalDate mBirthday;
	/**
	 * Residence picked in this session, or the loaded one. It stays ahead of the profile's
	 * residence until a save succeeds and copies it back.
	 */
	private Residence mResidence;

	private ContentVisibleController mVisibleController;


	public static PersonalDataSettingsFragment newInstance() {
		PersonalDataSettingsFragment fragment = new PersonalDataSettingsFragment();
		fragment.setHasOptionsMenu(true);
		// A retained instance keeps mProfile, mBirthday and mResidence when the view is recreated,
		// which is what lets onViewCreated skip reloading.
		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the whole fragment lifetime and paired with unregister in onDestroy.
		getEventBus().register(this);
	}

	@Override
	public void onDestroy() {
		getEventBus().unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personal_data_settings, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mVisibleController = new ContentVisibleController(view, null);

		// The retry button reloads the profile after a failed load, when the layout has one.
		if (mVisibleController.getRetryButton() != null) {
			mVisibleController.getRetryButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadUserProfile();
				}
			});
		}

		mClearFocusView = view.findViewById(R.id.clear_focus);
		mNameView = (MaterialEditText) view.findViewById(R.id.firstNameEditText);
		mNameView.setTextColor(getResources().getColorStateList(R.color.color_text_black));
		mNameView.addValidator(//
				new NonEmptyValidator("$registrationError.name.fieldIsRequired")//
		);
		mNameView.addTextChangedListener(mTextWatcher);

		mSurNameView = (MaterialEditText) view.findViewById(R.id.lastNameEditText);
		mSurNameView.setTextColor(getResources().getColorStateList(R.color.color_text_black));
		mSurNameView.addValidator(//
				new NonEmptyValidator("$profileError.surname.fieldIsRequired")//
		);
		mSurNameView.addTextChangedListener(mTextWatcher);

		mGenderAdapter = new GenderAdapter(getActivity(), R.layout.spinner_item_gender, R.layout.spinner_dropdown_item_gender);
		mGenderSpinner = (Spinner) view.findViewById(R.id.genderSpinner);
		mGenderSpinner.setAdapter(mGenderAdapter);
		mGenderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				updateDoneButtonState();
				mGenderAdapter.setSelectedPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mGenderSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				clearEditTextFocus();
				return false;
			}
		});

		mBirthdayView = (MaterialEditText) view.findViewById(R.id.dateEditText);
		mBirthdayView.setTextColor(getResources().getColorStateList(R.color.color_text_black));
		mBirthdayView.addValidator(//
				new NonEmptyValidator("$registrationError.birthDate.invalidFieldValue")//
		);
		mBirthdayView.setOnClickListener(mProtectedClickListener);
		mBirthdayView.addTextChangedListener(mTextWatcher);

		mResidenceView = (MaterialEditText) view.findViewById(R.id.residenceEditText);
		mResidenceView.setTextColor(getResources().getColorStateList(R.color.color_text_black));
		// Opens city search once the field holds at least 3 characters, but only while it has
		// focus and the fragment is visible. Programmatic text set while unfocused therefore does
		// not trigger it. It passes the current residence's name rather than the typed text.
		mResidenceView.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 3 && mResidenceView.isFocused() && isVisible()) {
					showCitySearchFragment(mResidence != null ? mResidence.getName() : "");
				}
			}
		});

		// A fresh start loads from the network. After recreation the retained profile repaints the
		// form and the content is shown without a request.
		if (savedInstanceState == null) {
			loadUserProfile();
		} else {
			if (mProfile != null) {
				updateUI(mProfile);
			}

			mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
		}
	}

	@Override
	@SuppressLint("AlwaysShowAction")
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (isAdded()) {
			// Each menu rebuild adds the item anew, and removing it first prevents duplicates.
			menu.removeItem(MENU_ITEM_ID_SAVE);
			final String title = Localization.getString("$pageProfileEdit.buttonSave");


			final MenuItem saveMenuItem = menu.add(0, MENU_ITEM_ID_SAVE, 0, title);
			saveMenuItem.setEnabled(isProfileChanged());
			saveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			// Mobile shows a tinted icon. Otherwise a text action view is used, white when there
			// are changes and gray when not, and it has to carry its own click listener because an
			// action view does not go through onOptionsItemSelected.
			if (AndroidUtils.isMobile()) {
				saveMenuItem.setIcon(getIcon());
			} else {
				final int titleColor = isProfileChanged() ? Color.WHITE : getResources().getColor(R.color.text_gray);
				final int sidePadding = UIUtils.convertDpToPixels(getActivity(), 15.0F);

				final TextView titleTextView = new TextView(getActivity());
				titleTextView.setText(title);
				titleTextView.setAllCaps(true);
				titleTextView.setTextSize(14.0F);
				titleTextView.setTextColor(titleColor);
				titleTextView.setPadding(sidePadding, 0, sidePadding, 0);
				titleTextView.setEnabled(isProfileChanged());
				titleTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						validateAndSaveChanges();
					}
				});
				saveMenuItem.setActionView(titleTextView);
			}
		}
	}

	private Drawable getIcon() {
		final Drawable drawable;
		if (isProfileChanged()) {
			drawable = getResources().getDrawable(R.drawable.ic_done_white);
		} else {
			// The disabled icon wraps the bitmap in a new BitmapDrawable, giving it its own state
			// so the colour filter does not tint the drawable shared from resources.
			final BitmapDrawable bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_done_white);
			drawable = new BitmapDrawable(getResources(), bitmap.getBitmap());
			// translucent white tint for the disabled state
			drawable.setColorFilter(0x3DFFFFFF, PorterDuff.Mode.SRC_IN);
		}
		return drawable;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		final boolean handled;
		switch (item.getItemId()) {
			case MENU_ITEM_ID_SAVE: {
				handled = true;
				validateAndSaveChanges();
			}
			break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
		KeyboardUtils.hide(getView());
	}

	@Override
	protected String getTitleKey() {
		return "$pageSettingsGeneral.headerGeneralSettings";
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden) {
			// Focus returns to the residence field when the page is shown again, for example after
			// the city search child is closed.
			mResidenceView.requestFocus();
			updateColorStatusBar();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// DatePicker months start at 0 and Joda months at 1, so a picked month of 0 becomes
		// January (1).
		mBirthday = new LocalDate(year, monthOfYear + 1, dayOfMonth);
		mBirthdayView.setText(mBirthday.toString("dd MMMM yyyy", Localization.getLocale()));
	}

	/**
	 * A failed request falls back to ProfileWrapper.current() rather than showing an error at
	 * once. The error dialog appears only if that also gives no profile.
	 */
	private void loadUserProfile() {
		mVisibleController.setVisibleState(ContentVisibleState.LOADING);
		getSpiceHelper().executeRequest(
				new ProfileRequest(),
				new RequestListener<ProfileWrapper>() {
					@Override
					public void onRequestSuccess(ProfileWrapper profileWrapper) {
						onProfileLoaded(profileWrapper);
					}

					@Override
					public void onRequestFailure(SpiceException e) {
						L.e("onRequestFailure", e);
						onProfileLoaded(ProfileWrapper.current());
					}
				}
		);
	}

	private void onProfileLoaded(ProfileWrapper profileWrapper) {
		mProfileWrapper = profileWrapper;
		// A null wrapper leaves mProfile as it was. After a reload it therefore keeps the previous
		// profile instead of failing.
		if (mProfileWrapper != null) {
			mProfile = mProfileWrapper.getProfile();
		}

		if (mProfile != null) {
			updateUI(mProfile);
			mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
		} else {
			showProfileLoadingErrorDialog();
		}
	}

	private void updateUI(FullProfile profile) {
		if (profile != null) {
			// When the profile reports that its base fields were already modified, name, surname,
			// gender and birthday are locked. After that only residence stays editable.
			final boolean baseFieldsModified = profile.isBaseFieldsModified();

			mNameView.setText(profile.getName());
			mNameView.setFocusable(!baseFieldsModified);
			mNameView.setEnabled(!baseFieldsModified);

			mSurNameView.setText(profile.getSurName());
			mSurNameView.setFocusable(!baseFieldsModified);
			mSurNameView.setEnabled(!baseFieldsModified);

			// The spinner position is the Gender ordinal, so the adapter's items must follow the
			// enum's order. A missing gender selects position 0.
			mGenderSpinner.setSelection(profile.getGender() != null ? profile.getGender().ordinal() : 0);
			mGenderSpinner.setEnabled(!baseFieldsModified);
			mGenderAdapter.notifyDataSetChanged();

			mBirthday = new LocalDate(profile.getBirthDate());
			mBirthdayView.setText(mBirthday.toString("dd MMMM yyyy", Localization.getLocale()));
			mBirthdayView.setFocusable(!baseFieldsModified);
			mBirthdayView.setEnabled(!baseFieldsModified);

			// A residence already picked in this session wins over the one from the server, so a
			// reload after recreation does not discard it.
			setResidence(mResidence == null ? profile.getResidence() : mResidence, false);

			updateDoneButtonState();
		}
	}

	private void showDatePickDialog() {
		// The picker range runs from 100 years ago plus one day to 18 years ago plus one day. With
		// no birthday yet, it opens at that latest allowed date.
		final long minDate = DateTime.now().minusYears(100).plusDays(1).getMillis();
		final long maxDate = DateTime.now().minusYears(18).plusDays(1).getMillis();
		final long initDate = mBirthday == null ? maxDate : mBirthday.toDateTimeAtCurrentTime().getMillis();

		L.v("DateTime.now: " + DateTime.now());
		L.v("Config.Settings.DEFAULT_USER_MAX_AGE: 100");
		L.v("Config.Settings.DEFAULT_USER_MIN_AGE: 18");
		L.v("initDate: " + new DateTime(initDate) + ", long: " + initDate);
		L.v("minDate: " + new DateTime(minDate) + ", long: " + minDate);
		L.v("maxDate: " + new DateTime(maxDate) + ", long: " + maxDate);

		// Arguments go in the order initial, max, min.
		final DatePickerDialogFragment picker = DatePickerDialogFragment.newInstance(initDate, maxDate, minDate);
		picker.show(getChildFragmentManager(), DatePickerDialogFragment.TAG);
	}

	private void showCitySearchFragment(String text) {
		final CitySearchFragment fragment = CitySearchFragment.newInstance(text);
		fragment.setOnCityClickListener(this);
		getNavigationManager().addChild(fragment);
	}

	@Override
	public void onCityClick(Residence residence) {
		// The search child is popped before the residence is set, so the field is updated on this
		// page once it is back on top.
		getNavigationManager().popBackStack();
		setResidence(residence, true);

	}

	private void setResidence(Residence residence, boolean focus) {
		// A null residence never clears an existing pick. The text is cleared only if nothing was
		// ever set.
		if (residence != null) {
			mResidence = residence;
		}

		if (isAdded()) {
			if (mResidence == null) {
				mResidenceView.getText().clear();
			} else {
				// Shows the city name followed by ", country" in gray when a country is known, for
				// example a city name followed by ", " and its country name.
				SpannableStringBuilder text = new SpannableStringBuilder(mResidence.getName());
				if (mResidence.getCountry() != null) {
					final SpannableString country = new SpannableString(", " + mResidence.getCountry().getName());
					country.setSpan(//
							new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), //
							0, //
							country.length(), //
							0);
					text.append(country);
				}
				mResidenceView.setText(text);
			}
			// Moves the cursor to the end of whatever text was just set.
			mResidenceView.setSelection(mResidenceView.getText().length());

			if (focus) {
				mResidenceView.requestFocus();
			}

			updateDoneButtonState();
		}
	}

	private void validateAndSaveChanges() {
		if (!isValidated()) {
			L.w("Form is not validated.");
		} else {
			final Gender gender = (Gender) mGenderSpinner.getSelectedItem();
			final ProfileBody.Values values = new ProfileBody.Values();

			// Base values go out only when one of them differs from the loaded profile, and then
			// only for fields updateUI left enabled. Locked fields are never sent.
			if (isBasFieldsModified()) {
				if (mNameView.isEnabled()) {
					values.setName(mNameView.getText().toString());
				}
				if (mSurNameView.isEnabled()) {
					values.setSurName(mSurNameView.getText().toString());
				}
				if (mGenderSpinner.isEnabled()) {
					values.setGender(gender);
				}
				if (mBirthdayView.isEnabled()) {
					values.setBirthday(mBirthday);
				}
			}
			// The residence id is sent only when a residence is set.
			if (mResidence != null) {
				values.setResidenceId(mResidence.getId());
			}

			L.i("Saving profile info with values: " + values);
			getSpiceHelper().executeRequest(new UpdateProfileRequest(values), this, true);

		}

	}

	@Override
	public void onRequestSuccess(Boolean result) {
		L.i("Result: " + result);
		getAnalyticsEventSender().settingsBaseProfileUpdate();
		getEventBus().post(new ProfileEvent.ProfileSelfUpdatedEvent(mProfileWrapper));

		// If the base fields were already locked, copying the residence into mProfile makes
		// isProfileChanged false again, and the menu refresh then disables save. Otherwise the
		// reload picks up the locked state from the server.
		if (mProfile.isBaseFieldsModified()) {
			mProfile.setResidence(mResidence);
			updateDoneButtonState();
		} else {
			//reloading profile forcely to disable base fields
			loadUserProfile();
		}
	}

	@Override
	public void onRequestFailure(SpiceException e) {
		handleProfileUpdateError(e);
	}

	/**
	 * Compares the form with mProfile: base fields first, then residence presence, then residence
	 * ids. For example, a picked residence against a profile with none counts as changed. The last
	 * branch runs only when both are present, because each one-sided case returns earlier. With no
	 * profile loaded, the result is false.
	 */
	private boolean isProfileChanged() {
		boolean changed = false;
		if (mProfile != null) {
			if (isBasFieldsModified()) {
				changed = true;
			} else if (mResidence == null && mProfile.getResidence() != null) {
				changed = true;
			} else if (mResidence != null && mProfile.getResidence() == null) {
				changed = true;
			} else if (mResidence != null //
					&& mResidence.getId() != mProfile.getResidence().getId()) {
				changed = true;
			}
		}
		return changed;
	}

	private boolean isBasFieldsModified() {
		boolean modified = false;

		if (mProfile != null) {
			final String name = mNameView.getText().toString();
			final String surName = mSurNameView.getText().toString();
			final String birthDay = mBirthdayView.getText().toString();
			// The stored birth date is formatted with the same pattern and locale as the field, so
			// the strings match when nothing was changed. Both places must keep the same format. A
			// profile without a birth date never matches, so it counts as modified.
			final String oldBirthDay = mProfile.getBirthDate() == null ? null : mProfile.getBirthDate().toString("dd MMMM yyyy", Localization.getLocale());

			if (name.equals(mProfile.getName())
					&& surName.equals(mProfile.getSurName())
					&& birthDay.equals(oldBirthDay)) {
				final Gender gender = (Gender) mGenderSpinner.getSelectedItem();
				// Gender is compared by identity against the enum item selected in the spinner.
				final boolean genderChanged = mProfile.getGender() != gender;
				if (genderChanged) {
					modified = true;
				}
			} else {
				modified = true;
			}
		}
		return modified;
	}

	/**
	 * Invalidating the menu re-runs onCreateOptionsMenu, which is where the save item's enabled
	 * state and colour are recomputed.
	 */
	private void updateDoneButtonState() {
		if (isAdded()) {
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	private boolean isValidated() {
		// The && stops at the first field that fails, so later fields are not checked in that
		// call.
		return mNameView.validate()
				&& mSurNameView.validate()
				&& mBirthdayView.validate();
	}

	private void handleProfileUpdateError(SpiceException e) {
		// Every FormField name is offered as a candidate, and ExceptionFinder returns the one the
		// error refers to, or empty.
		List<String> fields = new ArrayList<>(FormField.values().length);
		for (FormField field : FormField.values()) {
			fields.add(field.name());
		}
		final String fieldName = ExceptionFinder.getErrorFieldName(fields, e);

		if (TextUtils.isEmpty(fieldName)) {
			DialogUtils.showError(getActivity(), e);
		} else {
			// valueOf works because fieldName comes from the list of enum names built above.
			final FormField formField = FormField.valueOf(fieldName);
			final String errorMessage = ExceptionFinder.getLocalizedMessage(e);

			switch (formField) {
				case name:
					mNameView.setError(errorMessage);
					break;

				case surname:
					mSurNameView.setError(errorMessage);
					break;

				case birthDate:
					mBirthdayView.setError(errorMessage);
					break;

				case residenceId:
					mResidenceView.setError(errorMessage);
					break;

				// Covers the unknown and sex fields, which have no view that can show an error.
				default:
					DialogUtils.showError(getActivity(), e);
					break;
			}
		}
	}

	private void showProfileLoadingErrorDialog() {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						loadUserProfile();
						break;
					default:
						getActivity().finish();
						break;
				}
			}
		};

		// The dialog cannot be dismissed, so the user must either retry or close the whole
		// activity with cancel.
		new AlertDialogPro.Builder(getActivity())
				.setMessage(Localization.getString("$popup.loading.failed"))
				.setPositiveButton(Localization.getString("$controls.retry"), onClickListener)
				.setNegativeButton(Localization.getString("$controls.cancel"), onClickListener)
				.setCancelable(false).show();
	}

	/**
	 * Focus moves to a dedicated view so that no text field keeps it, and the keyboard or the
	 * residence search does not react while the spinner or date picker is in use.
	 */
	private void clearEditTextFocus() {
		mNameView.clearFocus();
		mSurNameView.clearFocus();
		mResidenceView.clearFocus();
		mClearFocusView.requestFocus();
	}

	private void updateColorStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final Window window = getActivity().getWindow();
			window.setStatusBarColor(getColorById(R.color.theme_settings_primary_dark));
		}
	}

	@Override
	public ToolbarHomeButtonType getToolbarHomeButtonType() {
		return ToolbarHomeButtonType.BACK;
	}

	@Override
	protected int getStatusBarColorId() {
		return R.color.theme_settings_primary_dark;
	}

	@Override
	public int getToolbarBarColorId() {
		return R.color.theme_settings_primary;
	}

	@Override
	protected String getGoogleAnalyticsScreenView() {
		return "General settings Screen";
	}

	/**
	 * Shared by the name, surname and birthday fields so any text change re-evaluates whether save
	 * is enabled.
	 */
	private final SimpleTextWatcher mTextWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			updateDoneButtonState();
		}
	};

	private ProtectedClickListener mProtectedClickListener = new ProtectedClickListener() {
		@Override
		public void onClickPerformed(View view) {
			switch (view.getId()) {
				case R.id.dateEditText:
					// The birthday field is focusable only when updateUI has not locked it, so a
					// locked birthday does not open the picker.
					if (view.isFocusable()) {
						clearEditTextFocus();
						showDatePickDialog();
					}
					break;

				default:
					L.w("Unhandled onClick event for view: " + getResources().getResourceName(view.getId()));
					break;
			}
		}
	};

	/**
	 * Constant names are the field names matched against update errors in
	 * handleProfileUpdateError.
	 */
	private enum FormField {
		unknown, name, surname, sex, birthDate, residenceId
	}
}
