/*
 * Fixed set of advanced profile detail rows. Each constant pairs a drawable icon with a
 * "$"-prefixed localization key for its title. ProfileAboutDetailHolder switches on these
 * constants to choose which profile value a row describes and which click callback it fires.
 */
package gs.kama.myfriends.app.adapter.profile;

import gs.kama.myfriends.app.R;

public enum AdvancedOptionProfileType implements AbstractProfileDetailItemType {
    RESIDENCE(R.drawable.city_icn, "$profileFields.residence"),
    PROFESSION(R.drawable.prof_icn, "$profile.profession"),
    EDUCATION(R.drawable.edu_icn, "$profile.education"),
    MARITAL_STATUS(R.drawable.status_icn, "$profile.maritalStatus"),
    GENDER(R.drawable.sex_icn, "$profileFields.gender"),
    INCOME(R.drawable.incomes_icn, "$profileFields.income"),
    SMOKE(R.drawable.smoke_icn, "$profileFields.smokongHabit"),
    DRINK(R.drawable.alco_icn, "$profileFields.drinkHabit"),
    RELIGION(R.drawable.religion_icn, "$profileFields.religiousView");

    private String mTitle;
    private int mIconResId;

    /**
     * Keys are stored with their leading "$" and go unchanged to Localization.getString through
     * the base holder.
     */
    private AdvancedOptionProfileType(int iconResId, String title) {
        mIconResId = iconResId;
        mTitle = title;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public int getIconResId() {
        return mIconResId;
    }
}
