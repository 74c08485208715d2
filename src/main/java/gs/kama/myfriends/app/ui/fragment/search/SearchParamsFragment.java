/*
 * Fragment holding the search filters: a residence field, a gender radio group, an age range seek
 * bar and advanced spinners that only VIP accounts can reveal. In onActivityCreated it sets up the
 * age bar, fills the spinner adapters from the advanced options and then restores every control
 * from the saved search query in the user profile; getSearchQuery later reads the controls back
 * into a SearchBody.SearchQuery. The parent fragment is called to press Done, open city search and
 * start VIP activation. The event bus is registered in onCreate and unregistered in onDestroy;
 * through it a closed-panel event reloads the saved query and a purchased subscription turns the
 * advanced switch on. Advanced options that arrive while the fragment is resumed rerun the three
 * setup steps.
 */
package gs.kama.myfriends.app.ui.fragment.search;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.Config;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.AdvancedOptions;
import gs.kama.myfriends.app.api.model.profile.AdvancedProfileItem;
import gs.kama.myfriends.app.api.model.profile.FullProfile;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.profile.Residence;
import gs.kama.myfriends.app.api.model.search.NearMeLocation;
import gs.kama.myfriends.app.api.network.service.body.SearchBody;
import gs.kama.myfriends.app.event.SearchParamsClosedEvent;
import gs.kama.myfriends.app.event.SearchParamsListener;
import gs.kama.myfriends.app.event.SearchParamsUpdatedEvent;
import gs.kama.myfriends.app.event.purchases.IabHelperEvent;
import gs.kama.myfriends.app.event.purchases.PurchaseEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.dialog.permission.PermissionBottomSheetDialog;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.view.LabeledSpinner;
import gs.kama.myfriends.app.ui.view.RangeSeekBar;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.ui.view.locale.MaterialSwitchCompat;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PermissionUtil;
import gs.kama.myfriends.app.util.simple.SimpleRangeSeekBarListener;
import gs.kama.myfriends.app.util.simple.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class SearchParamsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, PurchaseEventListener.UpdateSubscription,
        SearchParamsListener.SearchParamsClosed {

  /**
   * Passed to the age seek bar as its zone divider value.
   */
  private static int DEFAULT_USER_HOT_AGE = 45;
  /**
   * Passed to the age seek bar as the zone divider position.
   */
  private static float DEFAULT_USER_HOT_POINT_RANGE = 0.7F;
  /**
   * Spinners that updateSpinners enables and disables together; it is refilled in onViewCreated.
   */
  private final List<Spinner> mSpinners = new ArrayList<>();
  private MaterialEditText mResidenceView;
  private RadioGroup mGenderRadioGroup;
  private RangeSeekBar mAgeRangeSeekBar;
  private TextView mAgeFromTextView, mAgeToTextView;
  private MaterialSwitchCompat mAdvancedParamsSwitch;
  private Spinner mEducationSpinner, mProfessionSpinner, mMaterialStatusSpinner, mSmokingSpinner, mIncomeSpinner, mReligiousViewSpinner, mDrinkingSpinner;
  /**
   * Null and NearMeLocation both mean "near me": the field shows the near-me text and
   * getSearchQuery sends no residence.
   */
  private Residence mResidence;
  /**
   * Supplied by setAdvancedOptions; while null, initAdvancedOptions only logs and the spinners get
   * no adapter.
   */
  private AdvancedOptions mAdvancedOptions;
  /**
   * Source of the saved search query and of the height and weight units; taken from the current
   * profile wrapper here and replaceable with setUserProfile.
   */
  private FullProfile mUserProfile;

  public static SearchParamsFragment newInstance() {
    return new SearchParamsFragment();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no current wrapper, mUserProfile stays null and initFieldsWithLastSearchRequest posts a
    // reset instead of restoring fields.
    final ProfileWrapper profileWrapper = ProfileWrapper.current();
    if (profileWrapper != null) {
      mUserProfile = profileWrapper.getProfile();
    }
    // Needed to receive BuySubscriptionEvent and SearchParamsClosedEvent; the matching unregister
    // is in onDestroy.
    getEventBus().register(this);
  }

  @Nullable
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_search_params, container, false);
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
    mResidenceView = (MaterialEditText) view.findViewById(R.id.cityEditText);
    mResidenceView.setHint(Localization.getString("$peLocation.nearMe"));
    mResidenceView.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(final android.widget.TextView v, final int actionId, final KeyEvent event) {
        // Masking strips the option flags from actionId so that a Done action with extra flags
        // still matches; returning false keeps the editor's own handling of the action.
        switch (actionId & EditorInfo.IME_MASK_ACTION) {
          case EditorInfo.IME_ACTION_DONE:
            if (getParentFragment() instanceof SearchDrawerFragment) {
              ((SearchDrawerFragment) getParentFragment()).performDoneButtonClick();
            }
            break;

          default:
            break;
        }
        return false;
      }
    });
    mResidenceView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(final View view, final boolean hasFocus) {
        // Focusing the field while it shows the near-me text clears it so a city can be typed from
        // scratch; an actual city name is kept.
        if (hasFocus && (mResidence == null || mResidence instanceof NearMeLocation)) {
          mResidenceView.setText(null);
        }
      }
    });
    view.findViewById(R.id.location_button).setOnClickListener(this);
    mGenderRadioGroup = (RadioGroup) view.findViewById(R.id.genderRadioGroup);
    mGenderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        getAnalyticsEventSender().searchChangedGender();
      }
    });
    mAgeFromTextView = (TextView) view.findViewById(R.id.fromTextView);
    mAgeToTextView = (TextView) view.findViewById(R.id.toTextView);
    mAgeRangeSeekBar = (RangeSeekBar) view.findViewById(R.id.ageRangeSeekBar);
    mAgeRangeSeekBar.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Stops an enclosing scrolling parent from taking over the gesture while a thumb is
        // dragged; interception is allowed again on ACTION_UP.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
          case MotionEvent.ACTION_UP:
            view.getParent().requestDisallowInterceptTouchEvent(false);
            break;
          default:
            break;
        }
        return false;
      }
    });
    // onSeek refreshes the age labels during a drag; onSeekStop also reports the change to
    // analytics once the drag ends.
    mAgeRangeSeekBar.setListener(new SimpleRangeSeekBarListener() {
      @Override
      public void onSeek(final RangeSeekBar view, final int thumbIndex, final float value) {
        updateAgeParamsUI();
      }

      @Override
      public void onSeekStop(final RangeSeekBar view, final int thumbIndex, final float value) {
        getAnalyticsEventSender().searchChangedAge();
        updateAgeParamsUI();
      }
    });
    final View advancedParamsView = view.findViewById(R.id.advancedParamsView);
    // The advanced section stays hidden until a VIP account turns the switch on.
    advancedParamsView.setVisibility(View.GONE);
    mAdvancedParamsSwitch = (MaterialSwitchCompat) view.findViewById(R.id.advancedParamsSwitch);
    mAdvancedParamsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        getAnalyticsEventSender().searchAdvancedClick();
        final ProfileWrapper profileWrapper = ProfileWrapper.current();
        // Only a VIP account may reveal the section; for any other account the switch is forced
        // back off and the parent fragment is asked to start VIP activation.
        if (profileWrapper != null && profileWrapper.isVipAccount()) {
          advancedParamsView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        } else if (getParentFragment() instanceof SearchDrawerFragment) {
          mAdvancedParamsSwitch.setChecked(false);
          ((SearchDrawerFragment) getParentFragment()).activateVipAccount();
        }
      }
    });

    mEducationSpinner = ((LabeledSpinner) view.findViewById(R.id.educationSpinner)).getSpinner();
    mEducationSpinner.setOnTouchListener(this);
    mProfessionSpinner = ((LabeledSpinner) view.findViewById(R.id.professionSpinner)).getSpinner();
    mProfessionSpinner.setOnTouchListener(this);
    mMaterialStatusSpinner = ((LabeledSpinner) view.findViewById(R.id.materialStatusSpinner)).getSpinner();
    mIncomeSpinner = ((LabeledSpinner) view.findViewById(R.id.incomeSpinner)).getSpinner();
    mIncomeSpinner.setOnTouchListener(this);
    mSmokingSpinner = ((LabeledSpinner) view.findViewById(R.id.smokingSpinner)).getSpinner();
    mSmokingSpinner.setOnTouchListener(this);
    mDrinkingSpinner = ((LabeledSpinner) view.findViewById(R.id.drinkingSpinner)).getSpinner();
    mDrinkingSpinner.setOnTouchListener(this);
    mReligiousViewSpinner = ((LabeledSpinner) view.findViewById(R.id.religiousViewSpinner)).getSpinner();
    mReligiousViewSpinner.setOnTouchListener(this);

    // Cleared first so that a recreated view does not keep spinners from the previous view in the
    // list.
    mSpinners.clear();
    mSpinners.add(mEducationSpinner);
    mSpinners.add(mProfessionSpinner);
    mSpinners.add(mMaterialStatusSpinner);
    mSpinners.add(mIncomeSpinner);
    mSpinners.add(mSmokingSpinner);
    mSpinners.add(mDrinkingSpinner);
    mSpinners.add(mReligiousViewSpinner);
  }

  @Override
  public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Order matters: adapters must exist before the saved ids are looked up, because with no
    // adapter getCount is 0 and no selection is made. The saved ages are posted after the 18 to 99
    // defaults, so they win.
    initRangeSeekBar();
    initAdvancedOptions();
    initFieldsWithLastSearchRequest();
    // Attached only after the fields are restored, so the text written by setResidence during that
    // restore does not reach this watcher.
    mResidenceView.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(final Editable s) {
        // Typing "Par" into the focused, visible field opens city search with "Par"; "Pa" does
        // nothing.
        if (s.length() >= 3 && mResidenceView.isFocused() && isVisible()) {
          showCitySearchFragment(s.toString());
        }
      }
    });
  }

  /**
   * The value is matched against adapter item ids, not used as a list index.
   */
  private void selectSpinnerItem(@NonNull final Spinner spinner, final long position) {
    initAdvancedOptionSpinner(position, spinner);
  }

  @Override
  public void onClick(final View view) {
    switch (view.getId()) {
      case R.id.location_button:
        // Shows the permission sheet if location access is missing, then switches to near-me mode
        // by clearing the residence.
        checkLocationPermission();
        setResidence(null);
        break;
      default:
        L.w("Unhandled onClick event for view: " + getResources().getResourceName(view.getId()));
    }
  }

  @Override
  public boolean onTouch(final View view, final MotionEvent event) {
    switch (view.getId()) {
      case R.id.educationSpinner:
      case R.id.professionSpinner:
      case R.id.materialStatusSpinner:
      case R.id.incomeSpinner:
      case R.id.smokingSpinner:
      case R.id.drinkingSpinner:
        // ACTION_DOWN passes enable=false, so every other listed spinner is disabled while the
        // touched one stays enabled; any other action enables them all again. Returning false lets
        // the spinner handle the touch itself.
        updateSpinners(view, event.getAction() != MotionEvent.ACTION_DOWN);
        break;
    }
    return false;
  }

  private void updateSpinners(final View view, final boolean enable) {
    for (final Spinner spinner : mSpinners) {
      if (spinner != null) {
        // A spinner stays enabled if enable is true or its id equals the touched view's id.
        spinner.setEnabled(enable || (view != null && spinner.getId() == view.getId()));
      }
    }
  }

  @Override
  public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {

  }

  @Override
  public void onNothingSelected(final AdapterView<?> adapterView) {

  }

  private void initRangeSeekBar() {
    // The scale spans ages 18 to 99, and the thumbs start at both ends.
    mAgeRangeSeekBar.setScaleRangeMin(18.0F);
    mAgeRangeSeekBar.setScaleRangeMax(99.0F);
    mAgeRangeSeekBar.setZoneDivider(DEFAULT_USER_HOT_AGE);
    mAgeRangeSeekBar.setZoneDividerPosition(DEFAULT_USER_HOT_POINT_RANGE);
    setRangeSeekBarValues(18, 99);
  }

  private void updateAgeParamsUI() {
    // Thumb values are floats truncated toward zero, so 30.8 is shown as 30.
    final int ageFrom = (int) mAgeRangeSeekBar.getThumbValue(0);
    final int ageTo = (int) mAgeRangeSeekBar.getThumbValue(1);
    mAgeFromTextView.setText(String.valueOf(ageFrom));
    mAgeToTextView.setText(String.valueOf(ageTo));
  }

  private void initAdvancedOptions() {
    if (mAdvancedOptions == null) {
      L.w("No advanced option found.");
    } else {
      // createHintAdapter puts a hint row at position 0 of each adapter, ahead of the option
      // items.
      mEducationSpinner.setAdapter(createHintAdapter("profileInfo.headerEducation", "pageProfileEdit.valueNull", mAdvancedOptions.getEducations()));
      mProfessionSpinner.setAdapter(createHintAdapter("profileInfo.headerProfession", "pageProfileEdit.valueNull", mAdvancedOptions.getProfessionsGroups()));
      mMaterialStatusSpinner.setAdapter(createHintAdapter("profileInfo.headerMaritalStatus", "pageProfileEdit.valueNull", mAdvancedOptions.getMaritalStatuses()));

      final Profile.HeightMeasurement heightMeasurement = getHeightMeasurements();
      final List<AdvancedProfileItem> heightsFrom = new ArrayList<>();
      for (int i = 140; i <= 240; ++i) {
        heightsFrom.add(new AdvancedProfileItem(i, null, String.format("%d %s", i, Localization.getString(heightMeasurement.getLocaleKey()))));
      }

      final Profile.WeightMeasurement weightMeasurement = getWeightMeasurements();
      final List<AdvancedProfileItem> weightsFrom = new ArrayList<>();
      for (int i = 40; i <= 240; ++i) {
        weightsFrom.add(new AdvancedProfileItem(i, null, String.format("%d %s", i, Localization.getString(weightMeasurement.getLocaleKey()))));
      }
      mIncomeSpinner.setAdapter(createHintAdapter("profileInfo.headerIncome", "pageProfileEdit.valueNull", mAdvancedOptions.getIncomes()));
      mSmokingSpinner.setAdapter(createHintAdapter("profileInfo.headerSmoking", "pageProfileEdit.valueNull", mAdvancedOptions.getSmokingHabits()));
      mDrinkingSpinner.setAdapter(createHintAdapter("profileInfo.headerAlcohol", "pageProfileEdit.valueNull", mAdvancedOptions.getDrinkingHabits()));
      mReligiousViewSpinner.setAdapter(createHintAdapter("profileInfo.headerReligiosity", "pageProfileEdit.valueNull", mAdvancedOptions.getReligious()));
    }
  }

  /**
   * Row 0 has id -1, code set to the hint key and message set to the not-selected key;
   * getAdvancedOption treats id -1 as no choice. items must not be null, because addAll throws on
   * null.
   */
  private HintAdapter createHintAdapter(final String hint, final String notSelected, final List<AdvancedProfileItem> items) {
    final List<AdvancedProfileItem> itemsAdapter = new ArrayList<>();
    itemsAdapter.add(0, new AdvancedProfileItem(-1, hint, notSelected));
    itemsAdapter.addAll(items);
    return new HintAdapter(getActivity(), R.layout.spinner_item, R.layout.spinner_dropdown_item, itemsAdapter);
  }

  private void initFieldsWithLastSearchRequest() {
    // Without a profile or its properties there is nothing to restore; a null update event is
    // posted and the controls keep their current values.
    if (mUserProfile == null || mUserProfile.getProperties() == null) {
      L.w("No user profile found.");
      notifySearchParamsReset();
    } else {
      final SearchBody.SearchQuery searchQuery = mUserProfile.getProperties().getSearchQuery();
      if (searchQuery == null) {
        L.w("No saved search query found.");
        notifySearchParamsReset();
      } else {
        setResidence(searchQuery.getResidence());
        // A saved query with no sex maps to the both-genders button, matching getGender, which
        // returns null for that button.
        if (searchQuery.getSex() == null) {
          mGenderRadioGroup.check(R.id.maleFemaleRadioButton);
        } else {
          switch (searchQuery.getSex()) {
            case MALE:
              mGenderRadioGroup.check(R.id.maleRadioButton);
              break;
            case FEMALE:
              mGenderRadioGroup.check(R.id.femaleRadioButton);
              break;
            default:
              L.w("Unknown gender type: " + searchQuery.getSex());
              break;
          }
        }

        // Posted, so it runs after the 18 to 99 defaults posted by initRangeSeekBar.
        setRangeSeekBarValues(searchQuery.getAgeFrom(), searchQuery.getAgeTo());

        // Only the first saved item of each list is restored, because a spinner holds one
        // selection.
        initAdvancedOptionSpinner(searchQuery.getEducations(), mEducationSpinner);
        initAdvancedOptionSpinner(searchQuery.getProfessions(), mProfessionSpinner);
        initAdvancedOptionSpinner(searchQuery.getMaritalStatuses(), mMaterialStatusSpinner);
        initAdvancedOptionSpinner(searchQuery.getIncomes(), mIncomeSpinner);
        initAdvancedOptionSpinner(searchQuery.getSmokingHabits(), mSmokingSpinner);
        initAdvancedOptionSpinner(searchQuery.getDrinkingHabits(), mDrinkingSpinner);
        initAdvancedOptionSpinner(searchQuery.getReligiousViews(), mReligiousViewSpinner);
      }
    }
  }

  private void setRangeSeekBarValues(final int ageFrom, final int ageTo) {
    // Deferred with post, so the thumbs and labels are set when the bar's queued runnable runs
    // rather than during this call; runnables posted one after another run in order.
    mAgeRangeSeekBar.post(new Runnable() {
      @Override
      public void run() {
        mAgeRangeSeekBar.setThumbValue(0, ageFrom);
        mAgeRangeSeekBar.setThumbValue(1, ageTo);
        updateAgeParamsUI();
      }
    });
  }

  /**
   * Takes only the first id. Empty or null lists leave the spinner as is, and a caught failure is
   * logged without changing it.
   */
  private void initAdvancedOptionSpinner(@Nullable final List<AdvancedProfileItem> itemIds, @NonNull final Spinner spinner) {
    if (itemIds != null && !itemIds.isEmpty()) {
      try {
        final long itemId = itemIds.get(0).getId();
        initAdvancedOptionSpinner(itemId, spinner);
      } catch (final NumberFormatException | IndexOutOfBoundsException e) {
        L.w("Wrong item id: " + itemIds);
      }
    }
  }

  private void initAdvancedOptionSpinner(@Nullable final Long itemId, @NonNull final Spinner spinner) {
    if (itemId == null) {
      return;
    }
    // Linear search over adapter ids, which HintAdapter maps to item ids; the first match is
    // selected. If nothing matches, the current selection stays, e.g. the hint row.
    for (int i = 0; i < spinner.getCount(); ++i) {
      if (spinner.getItemIdAtPosition(i) == itemId) {
        spinner.setSelection(i);
        break;
      }
    }
  }

  private void showCitySearchFragment(@NonNull final String query) {
    if (getParentFragment() instanceof OnSearchViewListener) {
      ((OnSearchViewListener) getParentFragment()).onSearchViewClick(query);
    }
  }

  @SuppressWarnings("ConstantConditions")
  public SearchBody.SearchQuery getSearchQuery() {
    // A NearMeLocation is sent as a null residence, just like having no residence.
    final Residence residence = mResidence instanceof NearMeLocation ? null : mResidence;
    final SearchBody.SearchQuery.Builder builder = new SearchBody.SearchQuery.Builder()
        .withResidence(residence)
        .withSex(getGender())
        .withAgeFrom((int) mAgeRangeSeekBar.getThumbValue(0))
        .withAgeTo((int) mAgeRangeSeekBar.getThumbValue(1));
    // Advanced filters and measurement units are added only while the switch is on; otherwise the
    // builder gets none of them.
    if (mAdvancedParamsSwitch.isChecked()) {
      builder.withEducations(getAdvancedOption(mEducationSpinner))
          .withProfessions(getAdvancedOption(mProfessionSpinner))
          .withMaritalStatuses(getAdvancedOption(mMaterialStatusSpinner))
          .withHeightMeasurement(getHeightMeasurements())
          .withWeightMeasurement(getWeightMeasurements())
          .withIncomes(getAdvancedOption(mIncomeSpinner))
          .withSmokingHabits(getAdvancedOption(mSmokingSpinner))
          .withDrinkingHabits(getAdvancedOption(mDrinkingSpinner))
          .withReligiousViews(getAdvancedOption(mReligiousViewSpinner));
    }
    return builder.build();
  }

  @Nullable
  private Gender getGender() {
    final Gender gender;
    // The both-genders button, or no checked button, yields null.
    switch (mGenderRadioGroup.getCheckedRadioButtonId()) {
      case R.id.maleRadioButton:
        gender = Gender.MALE;
        break;
      case R.id.femaleRadioButton:
        gender = Gender.FEMALE;
        break;
      default:
        gender = null;
    }
    return gender;
  }

  private List<AdvancedProfileItem> getAdvancedOption(final Spinner spinner) {
    final AdvancedProfileItem item = (AdvancedProfileItem) spinner.getSelectedItem();
    final List<AdvancedProfileItem> result;
    // A null item (no adapter or selection) or the hint row with id -1 gives null; anything else
    // becomes a one-element list.
    if (item == null || item.getId() == -1) {
      result = null;
    } else {
      result = new ArrayList<>();
      result.add(item);
    }
    return result;
  }

  private Long getAdvancedOptionLongValue(final Spinner spinner) {
    Long selectedItemId = spinner.getSelectedItemId();
    // Long.MIN_VALUE is AdapterView.INVALID_ROW_ID (no selection), and -1 is the hint row; both
    // become null.
    if (selectedItemId == Long.MIN_VALUE || selectedItemId == -1) {
      selectedItemId = null;
    }
    return selectedItemId;
  }

  @NonNull
  private Profile.HeightMeasurement getHeightMeasurements() {
    // Uses the profile's unit when properties exist, otherwise the Config default, so the result
    // is never taken from a null profile.
    return mUserProfile != null && mUserProfile.getProperties() != null
        ? mUserProfile.getProperties().getHeightMeasurements()
        : Config.Search.DEFAULT_HEIGHT_MEASUREMENT;
  }

  @NonNull
  private Profile.WeightMeasurement getWeightMeasurements() {
    return mUserProfile != null && mUserProfile.getProperties() != null
        ? mUserProfile.getProperties().getWeightMeasurements()
        : Config.Search.DEFAULT_WEIGHT_MEASUREMENT;
  }

  /**
   * Only stores the profile; the controls change the next time initFieldsWithLastSearchRequest
   * runs, e.g. on SearchParamsClosedEvent.
   */
  public void setUserProfile(@Nullable final FullProfile userProfile) {
    this.mUserProfile = userProfile;
  }

  public void setAdvancedOptions(@Nullable final AdvancedOptions advancedOptions) {
    this.mAdvancedOptions = advancedOptions;
    // Reruns the setup only when resumed; before then, onActivityCreated performs the same three
    // steps with the stored options.
    if (isResumed()) {
      initRangeSeekBar();
      initAdvancedOptions();
      initFieldsWithLastSearchRequest();
    }
  }

  public void setResidence(@Nullable final Residence residence) {
    this.mResidence = residence;
    // Choosing near-me requires location access, so the permission sheet is shown if it is
    // missing.
    if (this.mResidence instanceof NearMeLocation) {
      checkLocationPermission();
    }
    if (this.mResidence == null || this.mResidence instanceof NearMeLocation) {
      mResidenceView.setHint(Localization.getString("$peLocation.nearMe"));
      mResidenceView.setText(Localization.getString("$peLocation.nearMe"));
      // Moves the cursor to the end of the new text.
      mResidenceView.setSelection(mResidenceView.length());
    } else {
      mResidenceView.setHint(Localization.getString("$profileFields.city"));
      mResidenceView.setText(mResidence.getName());
      mResidenceView.setSelection(mResidenceView.length());
    }
  }

  private void notifySearchParamsReset() {
    // A null payload tells listeners to treat the search parameters as reset.
    EventBus.getDefault().post(new SearchParamsUpdatedEvent(null));
  }

  @Override
  public void onEventMainThread(final IabHelperEvent.BuySubscriptionEvent buySubscriptionEvent) {
    // Goes through the switch listener, which reveals the advanced section if the current profile
    // is now VIP.
    mAdvancedParamsSwitch.setChecked(true);
  }

  @Override
  public void onDestroy() {
    getEventBus().unregister(this);
    super.onDestroy();
  }

  @Override
  public void onEventMainThread(final SearchParamsClosedEvent event) {
    // Resets the controls to the saved query held in mUserProfile.
    initFieldsWithLastSearchRequest();
  }

  private void checkLocationPermission() {
    // The sheet is shown only while location is not granted; its positive button requests
    // ACCESS_FINE_LOCATION, and the result is not handled here.
    if (!PermissionUtil.isLocationGranted(getContext())) {
      final PermissionBottomSheetDialog dialog = PermissionBottomSheetDialog.newInstance(PermissionBottomSheetDialog.Permission.LOCATION);
      dialog.setPositiveButtonListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          PermissionUtil.requestPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        }
      });
      dialog.show(getActivity().getSupportFragmentManager(), PermissionBottomSheetDialog.TAG);
    }
  }

  /**
   * Reports each item's own id as its row id, so initAdvancedOptionSpinner can find saved ids with
   * getItemIdAtPosition; row 0 is drawn as a hint.
   */
  private static class HintAdapter extends ArrayAdapter<AdvancedProfileItem> {

    private final int mLayoutResId;
    private final int mDropdownLayoutResId;
    private final LayoutInflater mLayoutInflater;

    public HintAdapter(final Context context, final int layoutResId, final int dropdownLayoutResId, final List<AdvancedProfileItem> objects) {
      super(context, layoutResId, objects);
      this.mLayoutResId = layoutResId;
      this.mDropdownLayoutResId = dropdownLayoutResId;
      this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(final int position) {
      // Assumes every position holds a non-null item.
      return getItem(position).getId();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
      return getCommonView(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
      return getCommonView(position, convertView, parent, true);
    }

    private View getCommonView(final int position, final View convertView, final ViewGroup parent, final boolean dropDown) {
      final ViewHolder viewHolder;
      final View viewToReturn;

      // A new row is inflated from the dropdown or collapsed layout and its holder is kept in the
      // tag; a recycled row reuses that holder, so text1 must be the locale TextView in both
      // layouts.
      if (convertView == null) {
        viewToReturn = mLayoutInflater.inflate(dropDown ? mDropdownLayoutResId : mLayoutResId, parent, false);
        viewHolder = new ViewHolder();
        viewHolder.textView = (TextView) viewToReturn.findViewById(R.id.text1);
        viewToReturn.setTag(viewHolder);
      } else {
        viewToReturn = convertView;
        viewHolder = (ViewHolder) convertView.getTag();
      }

      final AdvancedProfileItem advancedProfileItem = getItem(position);
      if (advancedProfileItem != null) {
        final String text;
        // In the dropdown, row 0 shows "$" plus its message (the not-selected key). Other rows
        // show their message if they have no code, otherwise "$" plus the code; the collapsed row
        // 0 therefore shows "$" plus the hint key.
        if (dropDown && position == 0) {
          text = String.format("$%s", advancedProfileItem.getMessage());
        } else if (TextUtils.isEmpty(advancedProfileItem.getCode())) {
          text = advancedProfileItem.getMessage();
        } else {
          text = String.format("$%s", advancedProfileItem.getCode());
        }
        viewHolder.textView.setText(text);
        final int color;
        // Only the collapsed row 0 uses the lighter gray, so an unselected spinner looks like a
        // hint; every other row uses gray_dark.
        if (!dropDown && position == 0) {
          color = android.R.color.darker_gray;
        } else {
          color = R.color.gray_dark;
        }
        viewHolder.textView.setTextColor(getContext().getResources().getColor(color));
      }
      return viewToReturn;
    }

    private static class ViewHolder {

      TextView textView;
    }
  }

  /**
   * Implemented by the parent fragment to open city search with the text typed into the residence
   * field.
   */
  public interface OnSearchViewListener {

    void onSearchViewClick(@NonNull String query);
  }
}
