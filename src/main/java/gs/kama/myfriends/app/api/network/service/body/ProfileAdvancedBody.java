/*
 * Builds the JSON request body for saving a user's extended profile: Values copies the values of
 * an AdvancedProfile in its constructor, and Jackson writes them under the names given on the
 * fields. The class-wide NON_NULL rule drops null height, weight, their units, interests and
 * languages from the output. The nine single-choice items override that rule on their getters, so
 * a null item is written as an explicit JSON null instead of being left out. Create the Values
 * after the profile holds its final edits, because the constructor reads each value once.
 */
package gs.kama.myfriends.app.api.network.service.body;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.profile.AdvancedProfile;
import gs.kama.myfriends.app.api.model.profile.AdvancedProfileItem;
import gs.kama.myfriends.app.api.model.profile.Profile;

import java.util.ArrayList;
import java.util.List;

public interface ProfileAdvancedBody {

    /**
     * Class-level default: a property whose getter sets no rule of its own is left out of the JSON
     * when its value is null.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    class Values {
        @JsonProperty("height")
        private Integer mHeight;
        @JsonProperty("heightMeasurement")
        private Profile.HeightMeasurement mHeightMeasurement;
        @JsonProperty("weight")
        private Integer mWeight;
        @JsonProperty("weightMeasurement")
        private Profile.WeightMeasurement mWeightMeasurement;
        @JsonProperty("profession")
        private AdvancedProfileItem mProfession;
        @JsonProperty("bodyType")
        private AdvancedProfileItem mBodyType;
        @JsonProperty("weedHabit")
        private AdvancedProfileItem mWeedHabit;
        @JsonProperty("smokingHabit")
        private AdvancedProfileItem mSmokingHabit;
        @JsonProperty("drinkingHabit")
        private AdvancedProfileItem mDrinkingHabit;
        @JsonProperty("maritalStatus")
        private AdvancedProfileItem mMaritalStatus;
        @JsonProperty("education")
        private AdvancedProfileItem mEducation;
        @JsonProperty("income")
        private AdvancedProfileItem mIncome;
        @JsonProperty("religiousView")
        private AdvancedProfileItem mReligiousView;
        @JsonProperty("interests")
        private ArrayList<String> mInterests;
        /**
         * Holds the profile's own list object, so adding to or removing from that list after
         * construction changes what is sent.
         */
        @JsonProperty("languages")
        private List<AdvancedProfileItem> mLanguages;

        /**
         * Reads each getter of the profile once; item objects and the language list are shared
         * rather than copied. A null profile throws NullPointerException at the first read.
         */
        public Values(AdvancedProfile body) {
            mHeight = body.getHeight();
            mHeightMeasurement = body.getHeightMeasurement();
            mWeight = body.getWeight();
            mWeightMeasurement = body.getWeightMeasurement();
            mProfession = body.getProfession();
            mBodyType = body.getBodyType();
            mWeedHabit = body.getWeedHabit();
            mSmokingHabit = body.getSmokingHabit();
            mDrinkingHabit = body.getDrinkingHabit();
            mMaritalStatus = body.getMaritalStatus();
            mEducation = body.getEducation();
            mIncome = body.getIncome();
            mReligiousView = body.getReligiousView();
            mLanguages = body.getLanguages();
        }

        public Integer getHeight() {
            return mHeight;
        }

        public Profile.HeightMeasurement getHeightMeasurement() {
            return mHeightMeasurement;
        }

        public Integer getWeight() {
            return mWeight;
        }

        public Profile.WeightMeasurement getWeightMeasurement() {
            return mWeightMeasurement;
        }

        /**
         * ALWAYS on this getter overrides the class NON_NULL rule, so an unset profession is
         * written as "profession": null instead of the key being absent. The same holds for the
         * eight item getters below.
         */
        @JsonInclude(value = JsonInclude.Include.ALWAYS)
        public AdvancedProfileItem getProfession() {
            return mProfession;
        }

        @JsonInclude(value = JsonInclude.Include.ALWAYS)
        public AdvancedProfileItem getBodyType() {
            return mBodyType;
        }

        @JsonInclude(value = JsonInclude.Include.ALWAYS)
        public AdvancedProfileItem getWeedHabit() {
            return mWeedHabit;
        }

        @JsonInclude(value = JsonInclude.Include.ALWAYS)
        public AdvancedProfileItem getSmokingHabit() {
            return mSmokingHabit;
        }

        @JsonInclude(value = JsonInclude.Include.ALWAYS)
        public AdvancedProfileItem getDrinkingHabit() {
            return mDrinkingHabit;
        }

        @JsonInclude(value = JsonInclude.Include.ALWAYS)
        public AdvancedProfileItem getMaritalStatus() {
            return mMaritalStatus;
        }

        @JsonInclude(value = JsonInclude.Include.ALWAYS)
        public AdvancedProfileItem getEducation() {
            return mEducation;
        }

        @JsonInclude(value = JsonInclude.Include.ALWAYS)
        public AdvancedProfileItem getIncome() {
            return mIncome;
        }

        @JsonInclude(value = JsonInclude.Include.ALWAYS)
        public AdvancedProfileItem getReligiousView() {
            return mReligiousView;
        }

        public ArrayList<String> getInterests() {
            return mInterests;
        }

        public List<AdvancedProfileItem> getLanguages() {
            return mLanguages;
        }

    }

}
