/*
 * Concrete detail row for the profile "about" list, driven by AdvancedOptionProfileType items.
 * After the base bind sets the icon and title, it hides the edit pen on other users' profiles. It
 * then fills the description from the profile's residence, its gender or one of the advanced
 * profile fields, localizing each value. On the current user's own profile, clicks go to the
 * listener: residence and gender rows get their own callbacks and all others a common one.
 */
package gs.kama.myfriends.app.adapter.profile;

import android.view.View;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.AdvancedProfile;
import gs.kama.myfriends.app.api.model.profile.AdvancedProfileItem;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.util.AccountUtils;

public class ProfileAboutDetailHolder extends AbstractProfileAboutDetailHolder<OnProfileAboutItemClickListener> {

    /**
     * Pen icon view, hidden with visibility 8 (View.GONE) when the profile is not the current
     * user's.
     */
    private View mIconPen;

    public ProfileAboutDetailHolder(View itemView, OnProfileAboutItemClickListener listener) {
        super(itemView, listener);
        mIconPen = itemView.findViewById(R.id.icon_pen);
    }

    public void bind(ProfileAboutDetailsAdapter adapter, int position) {
        super.bind(adapter, position);
        // The adapter's profile must be set through setProfile before binding; the Profile inside
        // it supplies the id, residence and gender.
        Profile profile = adapter.getProfile().getProfile();
        if (!AccountUtils.isCurrentUserId(profile.getId())) {
            mIconPen.setVisibility(8);
        }

        AdvancedProfile advancedProfile = adapter.getProfile().getAdvancedProfile();
        // Without advanced profile data every row, residence and gender included, shows an empty
        // description.
        if (advancedProfile == null) {
            mDescriptionTextView.setText(EMPTY_STRING);
            return;
        }

        String description = EMPTY_STRING;
        // The cast requires the adapter's items to be AdvancedOptionProfileType constants.
        // Residence and gender come from the basic Profile, the rest from AdvancedProfile.
        switch ((AdvancedOptionProfileType) mItem) {
            case RESIDENCE:
                // Reads the residence name; a missing residence shows the no-answer text.
                description = profile.getResidence() != null ? profile.getResidence().getName() :
                        getTextNoAnswer();
                break;
            case PROFESSION:
                description = getLocalizedAdvancedProfile(advancedProfile.getProfession());
                break;
            case EDUCATION:
                description = getLocalizedAdvancedProfile(advancedProfile.getEducation());
                break;
            case MARITAL_STATUS:
                description = getLocalizedAdvancedProfile(advancedProfile.getMaritalStatus());
                break;
            case GENDER:
                description = getLocalizedGender(profile.getGender());
                break;
            case INCOME:
                description = getLocalizedAdvancedProfile(advancedProfile.getIncome());
                break;
            case SMOKE:
                description = getLocalizedAdvancedProfile(advancedProfile.getSmokingHabit());
                break;
            case DRINK:
                description = getLocalizedAdvancedProfile(advancedProfile.getDrinkingHabit());
                break;
            case RELIGION:
                description = getLocalizedAdvancedProfile(advancedProfile.getReligiousView());
                break;
        }
        mDescriptionTextView.setText(description);
    }

    private String getLocalizedAdvancedProfile(AdvancedProfileItem item) {
         // A present item's code becomes the key "$"+code, so code "abc" looks up "$abc". A
         // missing value shows the "$profileInfo.textNull" text.
         return item != null ? getLocalizedText(String.format("$%s", item.getCode())) :
                getLocalizedText("$profileInfo.textNull");
    }

    private String getLocalizedGender(Gender gender) {
        // Any value other than MALE, null included, shows the female label.
        return gender == Gender.MALE ? getLocalizedText("$profileFields.gender.male") :
                getLocalizedText("$profileFields.gender.female");
    }

    private String getTextNoAnswer() {
        return getLocalizedText("$pageProfileEdit.valueNull");
    }

    @Override
    protected void onClickView(View view) {
        // This runs only after the base onClick has confirmed a self profile and a non-null
        // listener.
        switch ((AdvancedOptionProfileType) mItem) {
            case RESIDENCE:
                mItemClickListener.onResidenceItemClick(mItem);
                break;
            case GENDER:
                mItemClickListener.onGenderItemClick(mItem);
                break;
            default:
                mItemClickListener.onCommonItemClick(mItem);
                break;
        }
    }
}
