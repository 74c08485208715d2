/*
 * Tablet version of the profile form that picks gender with a spinner backed by a
 * HintGenderAdapter. The spinner shows an error background and message only when isGenderValidated
 * finds no gender chosen; any selection or touch clears them again. Photo clicks go to the
 * parent's showPhotoDialog. When the view is torn down, the name, surname, birthday, residence and
 * gender are copied into the shared User so the input survives, and the window background is
 * reset.
 */
package gs.kama.myfriends.app.ui.fragment.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.HintGenderAdapter;
import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;

public class UpdateProfileTabletFragment extends UpdateProfileFragment {
    private Spinner mGenderSpinner;
    private HintGenderAdapter mGenderAdapter;
    private View mGenderValidationText;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Re-binds the photo to this class's own listener, which sends only photo clicks to
        // showPhotoDialog.
        mPhotoView = (ImageView) view.findViewById(R.id.photo);
        mPhotoView.setOnClickListener(mProtectedClickListener);

        mGenderAdapter = new HintGenderAdapter(getActivity(), R.layout.spinner_item_gender, R.layout.spinner_dropdown_item_gender);

        mGenderSpinner = (Spinner) view.findViewById(R.id.gender_spinner);
        // Selecting or clearing only ever removes the error style; it is shown only through
        // isGenderValidated.
        mGenderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateGenderValidationStyle(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateGenderValidationStyle(true);
            }
        });
        mGenderSpinner.setAdapter(mGenderAdapter);
        mGenderSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Marks the adapter as selected when the spinner is touched; returning false
                // leaves the touch to the spinner so its dropdown still opens.
                mGenderAdapter.setSelected(true);
                updateGenderValidationStyle(true);
                return false;
            }
        });

        mGenderValidationText = view.findViewById(R.id.gender_validation_text);
        mGenderValidationText.setVisibility(View.GONE);

        View photoButton = view.findViewById(R.id.new_photo_button);
        // The new photo button is optional, so layouts without it are tolerated.
        if(photoButton != null) {
            photoButton.setOnClickListener(mProtectedClickListener);
        }
        // Switched for this screen; onDestroyView puts back the splash background.
        getActivity().getWindow().setBackgroundDrawableResource(R.color.empty_background);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs while the views still hold their text, copying input into the User before they are
        // dropped.
        storeInputData();
        getActivity().getWindow().setBackgroundDrawableResource(R.color.background_splash);
    }

    @Override
    protected void fillGender(Gender gender) {
        if (gender != null) {
            // The enum ordinal is used as the spinner position, so the adapter must list genders
            // in Gender's declared order; an out-of-range position leaves the spinner unchanged.
            int position = gender.ordinal();
            if (position < mGenderSpinner.getCount()) {
                mGenderAdapter.setSelected(true);
                mGenderSpinner.setSelection(position);
            }
        }
    }

    @Override
    protected boolean isGenderValidated() {
        // Besides returning the result, it shows or hides the error style.
        boolean result = isGenderSelected();
        updateGenderValidationStyle(result);
        return result;
    }

    private boolean isGenderSelected() {
        return mGenderAdapter.isGenderSelected();
    }

    private void updateGenderValidationStyle(boolean isValidated) {
        mGenderValidationText.setVisibility(isValidated ? View.GONE : View.VISIBLE);
        mGenderSpinner.setBackgroundResource(isValidated ? R.drawable.selector_spinner_slim_background : R.drawable.selector_spinner_error_background);
    }

    @Override
    protected boolean isGenderMale() {
        boolean result = false;
        // Validates again, which can show the error style, and returns false when no gender is
        // selected.
        if (isGenderValidated()) {
            Gender gender = (Gender) mGenderSpinner.getSelectedItem();
            result = gender == Gender.MALE;
        }
        return result;
    }

    private void storeInputData() {
        User user = getUser();

        String name = mNameView.getText().toString();
        user.setName(name);

        String surname = mSurNameView.getText().toString();
        user.setSurName(surname);

        // Birthday and gender are written only when present; otherwise the User keeps its earlier
        // values.
        if (mBirthday != null) {
            user.setBirthDate(mBirthday.toDateTimeAtCurrentTime());
        }
        user.setResidence(mResidence);

        if (isGenderValidated()) {
            user.setGender(isGenderMale() ? Gender.MALE : Gender.FEMALE);
        }
    }

    private final ProtectedClickListener mProtectedClickListener = new ProtectedClickListener() {
        @Override
        public void onClickPerformed(View view) {
            switch (view.getId()) {
                case R.id.photo:
                case R.id.new_photo_button:
                    showPhotoDialog();
                    break;
            }
        }
    };
}
