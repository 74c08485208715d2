/*
 * Supplies the rows of a profile's advanced details list: which detail types to show, in enum
 * order, and how many. setProfile stores the profile through the base class and collapses to at
 * most four rows. showDetails(true) then appends the remaining types after the last one shown, and
 * showDetails(false) collapses again. A type is listed when isSelfProfile is set, or when
 * isExistAdvancedItem finds a value for it in the current profile. The rows live in the inherited
 * mItems, and each ProfileAboutDetailHolder reads its type and the profile back from this adapter
 * when bound.
 */
package gs.kama.myfriends.app.adapter.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.api.model.profile.AdvancedProfile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.profile.Residence;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for profile details
 * <p/>
 */
public class ProfileAboutDetailsAdapter extends AbstractProfileAboutDetailsAdapter
        <OnProfileAboutItemClickListener> {

    /**
     * Caps the collapsed list, and is also the number of filled fields that must be exceeded
     * before the see-more button is shown.
     */
    private static final int SHORT_LIST_LENGTH = 4;

    public ProfileAboutDetailsAdapter(Context context, OnProfileAboutItemClickListener listener) {
        super(context, listener);
    }

    /**
     * Get short list
     *
     * @return list
     */
    private List<AdvancedOptionProfileType> getShortList() {
        List<AdvancedOptionProfileType> items = new ArrayList<>();
        // Walks the types in declaration order and stops once four are taken. For one's own
        // profile that is simply the first four types; otherwise it is the first four that have a
        // value, so a profile with only two filled fields gets two rows.
        for (AdvancedOptionProfileType type : AdvancedOptionProfileType.values()) {
            if (items.size() == SHORT_LIST_LENGTH) {
                break;
            } else {
                if (isSelfProfile) {
                    items.add(type);
                } else if (isExistAdvancedItem(type)) {
                    items.add(type);
                }
            }
        }
        return items;
    }

    /**
     * Get all list
     *
     * @return list
     */
    private List<AdvancedOptionProfileType> getAllList() {
        List<AdvancedOptionProfileType> items = new ArrayList<>();
        // Resumes from the ordinal after the last row already shown, so it relies on mItems
        // holding the short list; e.g. if that row's ordinal is 5, the loop starts at 6. The same
        // self-profile or filled-field filter as the short list applies.
        int lastItemShortList = ((AdvancedOptionProfileType) mItems.get(mItems.size() - 1)).ordinal() + 1;
        for (int i = lastItemShortList; i < AdvancedOptionProfileType.values().length; i++) {
            AdvancedOptionProfileType type = AdvancedOptionProfileType.values()[i];
            if (isSelfProfile) {
                items.add(type);
            } else if (isExistAdvancedItem(type)) {
                items.add(type);
            }
        }
        return items;
    }

    /**
     * Show user details
     *
     * @param isShowAll whether all details should be shown
     */
    public void showDetails(boolean isShowAll) {
        if (!isShowAll) {
            // Collapsing rebuilds the list from scratch, while expanding only appends to the rows
            // already present.
            mItems.clear();
            mItems.addAll(getShortList());
        } else {
            // The analytics event is sent only when the list is expanded.
            GoogleAnalyticsEventSender.getInstance().profileAdvancedInfoClick();
            mItems.addAll(getAllList());
        }
        notifyDataSetChanged();
    }

    @Override
    public void setProfile(ProfileWrapper profile) {
        super.setProfile(profile);
        // Every newly set profile starts with the collapsed list.
        showDetails(false);
    }

    /**
     * @return true in case if current profile has more details then displayed and button "show more" should be visible
     */
    public boolean isVisibleButtonSeeMore() {
        // Counts filled fields whatever isSelfProfile says; with 6 filled fields it returns true,
        // with exactly 4 it returns false.
        return getCountExistAdvancedItem() > SHORT_LIST_LENGTH;
    }

    /**
     * Get count filled advanced items
     *
     * @return count
     */
    public int getCountExistAdvancedItem() {
        int count = 0;
        for (AdvancedOptionProfileType type : AdvancedOptionProfileType.values()) {
            if (isExistAdvancedItem(type)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public ProfileAboutDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.list_item_profile_about_detail,
                parent, false);
        return new ProfileAboutDetailHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProfileAboutDetailHolder profileAboutDetailHolder = (ProfileAboutDetailHolder) holder;
        profileAboutDetailHolder.bind(this, position);
    }

    /**
     * Update item
     *
     * @param profile new profile
     * @param type    item type
     */
    public void updateItem(ProfileWrapper profile, AdvancedOptionProfileType type) {
        // Null arguments leave both the profile and the rows untouched.
        if (profile == null || type == null) {
            return;
        }
        mProfile = profile;
        // Uses the type's ordinal as the adapter position. For one's own profile every type is
        // listed in ordinal order from 0, so there the two coincide.
        notifyItemChanged(type.ordinal());
    }

    private boolean isExistAdvancedItem(AdvancedOptionProfileType type) {
        boolean isExistItemType = false;
        // Without a profile or its advanced part, every type counts as empty, including residence
        // and gender, which are read from the basic profile.
        if (mProfile == null || mProfile.getAdvancedProfile() == null) {
            isExistItemType = false;
        } else {
            // Starts true, so any type the switch does not name counts as filled.
            isExistItemType = true;
            AdvancedProfile advancedProfile = mProfile.getAdvancedProfile();
            switch (type) {
                case RESIDENCE:
                    Residence residence = mProfile.getProfile().getResidence();
                    // Residence needs a non-empty name and not just an object; every other case
                    // checks only for a non-null value.
                    if (residence != null && !TextUtils.isEmpty(residence.getName())) {
                        isExistItemType = true;
                    } else {
                        isExistItemType = false;
                    }
                    break;
                case PROFESSION:
                    if (advancedProfile.getProfession() != null) {
                        isExistItemType = true;
                    } else {
                        isExistItemType = false;
                    }
                    break;
                case EDUCATION:
                    if (advancedProfile.getEducation() != null) {
                        isExistItemType = true;
                    } else {
                        isExistItemType = false;
                    }
                    break;
                case MARITAL_STATUS:
                    if (advancedProfile.getMaritalStatus() != null) {
                        isExistItemType = true;
                    } else {
                        isExistItemType = false;
                    }
                    break;
                case GENDER:
                    if (mProfile.getProfile().getGender() != null) {
                        isExistItemType = true;
                    } else {
                        isExistItemType = false;
                    }
                    break;
                case INCOME:
                    if (advancedProfile.getIncome() != null) {
                        isExistItemType = true;
                    } else {
                        isExistItemType = false;
                    }
                    break;
                case SMOKE:
                    if (advancedProfile.getSmokingHabit() != null) {
                        isExistItemType = true;
                    } else {
                        isExistItemType = false;
                    }
                    break;
                case DRINK:
                    if (advancedProfile.getDrinkingHabit() != null) {
                        isExistItemType = true;
                    } else {
                        isExistItemType = false;
                    }
                    break;
                case RELIGION:
                    if (advancedProfile.getReligiousView() != null) {
                        isExistItemType = true;
                    } else {
                        isExistItemType = false;
                    }
                    break;
            }
        }
        return isExistItemType;
    }

}
