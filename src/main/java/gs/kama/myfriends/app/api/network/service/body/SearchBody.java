/*
 * Defines the search request. SearchZone names a city or world scope, and SearchQuery carries the
 * filters Jackson writes as the body. Paging, zone and snapshot id are held on the query but
 * marked ignored, so they never appear in the JSON; from and limit are set through setters after
 * building. Queries come from Builder, which starts with zone CITY and nearest search on, or from
 * Jackson through the constructor that takes a residence. The builder keeps residence and nearest
 * search apart: choosing one clears the other.
 */
package gs.kama.myfriends.app.api.network.service.body;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.profile.AdvancedProfileItem;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.Residence;

import java.io.Serializable;
import java.util.List;

public interface SearchBody {

    /**
     * Each zone carries a lowercase name that the lookup below compares against.
     */
    @SuppressWarnings("UnusedDeclaration")
    enum SearchZone {
        CITY("city"), WORLD("world");

        private String mName;

        SearchZone(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        /**
         * Compares ignoring case and falls back to CITY for null, empty or unknown text, so it
         * never returns null: "World" gives WORLD, "moon" gives CITY.
         */
        public static SearchZone getZoneByName(String nameZone) {
            if (!TextUtils.isEmpty(nameZone)) {
                for (SearchZone zone : SearchZone.values()) {
                    if (zone.getName().equalsIgnoreCase(nameZone)) return zone;
                }
                return CITY;
            }
            return CITY;
        }

    }

    /**
     * Implements Serializable, so Java serialization of a query succeeds only when the residence
     * and item objects it holds are serializable too.
     */
    class SearchQuery implements Serializable {

        private static final long serialVersionUID = -8600522666150826186L;

        /**
         * Ignored by Jackson along with limit, zone and snapshot id, so these four are not part of
         * the JSON body. The builder never sets from or limit; they stay null until setFrom and
         * setLimit run.
         */
        @JsonIgnore
        private Integer mFrom;

        @JsonIgnore
        private Integer mLimit;

        @JsonIgnore
        private SearchZone mZone;

        @JsonIgnore
        private Long mSnapshotId;

        @JsonProperty(value = "ageFrom")
        private Integer mAgeFrom;

        @JsonProperty(value = "ageTo")
        private Integer mAgeTo;

        @JsonProperty(value = "sex")
        private Gender mSex;

        /**
         * Unannotated; Jackson names it "residence" from getResidence, matching the creator
         * parameter below.
         */
        private Residence mResidence;

        @JsonProperty(value = "heightFrom")
        private Long mHeightFrom;

        @JsonProperty(value = "heightTo")
        private Long mHeightTo;

        /**
         * Unit for heightFrom and heightTo; the bounds are stored as given, with no conversion
         * here. weightMeasurement plays the same role for the weight bounds.
         */
        @JsonProperty(value = "heightMeasurement")
        private Profile.HeightMeasurement mHeightMeasurement;

        @JsonProperty(value = "weightFrom")
        private Long mWeightFrom;

        @JsonProperty(value = "weightTo")
        private Long mWeightTo;

        @JsonProperty(value = "weightMeasurement")
        private Profile.WeightMeasurement mWeightMeasurement;

        /**
         * Like every list filter, this is the caller's list passed through unchanged, null
         * included.
         */
        @JsonProperty(value = "professions")
        private List<AdvancedProfileItem> mProfessions;

        @JsonProperty(value = "bodyTypes")
        private List<AdvancedProfileItem> mBodyTypes;

        @JsonProperty(value = "weedHabits")
        private List<AdvancedProfileItem> mWeedHabits;

        @JsonProperty(value = "smokingHabits")
        private List<AdvancedProfileItem> mSmokingHabits;

        @JsonProperty(value = "drinkingHabits")
        private List<AdvancedProfileItem> mDrinkingHabits;

        @JsonProperty(value = "maritalStatuses")
        private List<AdvancedProfileItem> mMaritalStatuses;

        @JsonProperty(value = "educations")
        private List<AdvancedProfileItem> mEducations;

        @JsonProperty(value = "incomes")
        private List<AdvancedProfileItem> mIncomes;

        @JsonProperty(value = "religiousViews")
        private List<AdvancedProfileItem> mReligiousViews;

        @JsonProperty(value = "interests")
        private List<AdvancedProfileItem> mInterests;
        /**
         * Null when a residence was chosen. True or false comes from the builder, or is set to
         * true by the JSON creator when residence is missing.
         */
        private Boolean mNearestSearch;

        /**
         * Used by Jackson when reading a query. Only residence is passed in, and a missing
         * residence turns nearest search on. Every other field starts null, including zone, which
         * getZone later defaults to CITY.
         */
        @JsonCreator
        public SearchQuery(@JsonProperty("residence") Residence residence) {
            mResidence = residence;
            if (mResidence == null) mNearestSearch = true;
        }

        /**
         * Copies the builder's values by reference, so changing a filter list after build also
         * changes the query. From and limit are not taken from the builder and start null.
         */
        private SearchQuery(Builder builder) {
            mZone = builder.mZone;
            mSnapshotId = builder.mSnapshotId;
            mAgeFrom = builder.mAgeFrom;
            mAgeTo = builder.mAgeTo;
            mSex = builder.mSex;
            mResidence = builder.mResidence;
            mHeightFrom = builder.mHeightFrom;
            mHeightTo = builder.mHeightTo;
            mHeightMeasurement = builder.mHeightMeasurement;
            mWeightFrom = builder.mWeightFrom;
            mWeightTo = builder.mWeightTo;
            mWeightMeasurement = builder.mWeightMeasurement;
            mProfessions = builder.mProfessions;
            mBodyTypes = builder.mBodyTypes;
            mWeedHabits = builder.mWeedHabits;
            mSmokingHabits = builder.mSmokingHabits;
            mDrinkingHabits = builder.mDrinkingHabits;
            mMaritalStatuses = builder.mMaritalStatuses;
            mEducations = builder.mEducations;
            mIncomes = builder.mIncomes;
            mReligiousViews = builder.mReligiousViews;
            mInterests = builder.mInterests;
            mNearestSearch = builder.mNearestSearch;
        }

        public Integer getFrom() {
            return mFrom;
        }

        public void setFrom(Integer from) {
            mFrom = from;
        }

        public Integer getLimit() {
            return mLimit;
        }

        public void setLimit(Integer limit) {
            mLimit = limit;
        }

        /**
         * Stores CITY the first time a zone is missing, so later reads of the field, toString
         * included, see CITY too.
         */
        public SearchZone getZone() {
            if (mZone == null) mZone = SearchZone.CITY;
            return mZone;
        }

        public void setZone(SearchZone zone) {
            mZone = zone;
        }

        public Long getSnapshotId() {
            return mSnapshotId;
        }

        public void setSnapshotId(Long snapshotId) {
            mSnapshotId = snapshotId;
        }

        public Integer getAgeFrom() {
            return mAgeFrom;
        }

        public Integer getAgeTo() {
            return mAgeTo;
        }

        public Gender getSex() {
            return mSex;
        }

        public Residence getResidence() {
            return mResidence;
        }

        public Long getHeightFrom() {
            return mHeightFrom;
        }

        public Long getHeightTo() {
            return mHeightTo;
        }

        public Profile.HeightMeasurement getHeightMeasurement() {
            return mHeightMeasurement;
        }

        public Long getWeightFrom() {
            return mWeightFrom;
        }

        public Long getWeightTo() {
            return mWeightTo;
        }

        public Profile.WeightMeasurement getWeightMeasurement() {
            return mWeightMeasurement;
        }

        public List<AdvancedProfileItem> getProfessions() {
            return mProfessions;
        }

        public List<AdvancedProfileItem> getBodyTypes() {
            return mBodyTypes;
        }

        public List<AdvancedProfileItem> getWeedHabits() {
            return mWeedHabits;
        }

        public List<AdvancedProfileItem> getSmokingHabits() {
            return mSmokingHabits;
        }

        public List<AdvancedProfileItem> getDrinkingHabits() {
            return mDrinkingHabits;
        }

        public List<AdvancedProfileItem> getMaritalStatuses() {
            return mMaritalStatuses;
        }

        public List<AdvancedProfileItem> getEducations() {
            return mEducations;
        }

        public List<AdvancedProfileItem> getIncomes() {
            return mIncomes;
        }

        public List<AdvancedProfileItem> getReligiousViews() {
            return mReligiousViews;
        }

        public List<AdvancedProfileItem> getInterests() {
            return mInterests;
        }

        /**
         * Null whenever a residence is set, so check it before unboxing.
         */
        public Boolean getNearestSearch() {
            return mNearestSearch;
        }

        /**
         * Collects filters through chained with-calls and produces a SearchQuery on build. One
         * builder can build several queries, and those queries then share its list objects.
         */
        public static final class Builder {

            private Integer mAgeFrom;
            private Integer mAgeTo;
            private Gender mSex;
            private Residence mResidence;
            private Long mHeightFrom;
            private Long mHeightTo;
            private Profile.HeightMeasurement mHeightMeasurement;
            private Long mWeightFrom;
            private Long mWeightTo;
            private Profile.WeightMeasurement mWeightMeasurement;
            private List<AdvancedProfileItem> mProfessions;
            private List<AdvancedProfileItem> mBodyTypes;
            private List<AdvancedProfileItem> mWeedHabits;
            private List<AdvancedProfileItem> mSmokingHabits;
            private List<AdvancedProfileItem> mDrinkingHabits;
            private List<AdvancedProfileItem> mMaritalStatuses;
            private List<AdvancedProfileItem> mEducations;
            private List<AdvancedProfileItem> mIncomes;
            private List<AdvancedProfileItem> mReligiousViews;
            private List<AdvancedProfileItem> mInterests;

            private Long mSnapshotId;

            /**
             * With no further calls, these defaults give a city-zone nearest search.
             */
            private SearchZone mZone = SearchZone.CITY;
            private Boolean mNearestSearch = true;

            public Builder withAgeFrom(Integer ageFrom) {
                mAgeFrom = ageFrom;
                return this;
            }

            public Builder withAgeTo(Integer ageTo) {
                mAgeTo = ageTo;
                return this;
            }

            public Builder withSex(Gender sex) {
                mSex = sex;
                return this;
            }

            /**
             * A non-null residence sets nearest search to null. Passing null turns it back on, so
             * withResidence(null) leaves nearestSearch true.
             */
            public Builder withResidence(Residence residence) {
                mResidence = residence;
                if (mResidence != null) {
                    mNearestSearch = null;
                } else mNearestSearch = true;
                return this;
            }

            /**
             * Clears any residence, so whichever of withResidence and withNearestSearch runs last
             * wins: withResidence(r).withNearestSearch(false) builds a query with no residence and
             * nearestSearch false.
             */
            public Builder withNearestSearch(boolean nearestSearch) {
                mNearestSearch = nearestSearch;
                mResidence = null;
                return this;
            }

            public Builder withHeightFrom(Long heightFrom) {
                mHeightFrom = heightFrom;
                return this;
            }

            public Builder withHeightTo(Long heightTo) {
                mHeightTo = heightTo;
                return this;
            }

            public Builder withHeightMeasurement(Profile.HeightMeasurement heightMeasurement) {
                mHeightMeasurement = heightMeasurement;
                return this;
            }

            public Builder withWeightFrom(Long weightFrom) {
                mWeightFrom = weightFrom;
                return this;
            }

            public Builder withWeightTo(Long weightTo) {
                mWeightTo = weightTo;
                return this;
            }

            public Builder withWeightMeasurement(Profile.WeightMeasurement weightMeasurement) {
                mWeightMeasurement = weightMeasurement;
                return this;
            }

            public Builder withProfessions(List<AdvancedProfileItem> professions) {
                mProfessions = professions;
                return this;
            }

            public Builder withBodyTypes(List<AdvancedProfileItem> bodyTypes) {
                mBodyTypes = bodyTypes;
                return this;
            }

            public Builder withWeedHabits(List<AdvancedProfileItem> weedHabits) {
                mWeedHabits = weedHabits;
                return this;
            }

            public Builder withSmokingHabits(List<AdvancedProfileItem> smokingHabits) {
                mSmokingHabits = smokingHabits;
                return this;
            }

            public Builder withDrinkingHabits(List<AdvancedProfileItem> drinkingHabits) {
                mDrinkingHabits = drinkingHabits;
                return this;
            }

            public Builder withMaritalStatuses(List<AdvancedProfileItem> maritalStatuses) {
                mMaritalStatuses = maritalStatuses;
                return this;
            }

            public Builder withEducations(List<AdvancedProfileItem> educations) {
                mEducations = educations;
                return this;
            }

            public Builder withIncomes(List<AdvancedProfileItem> incomes) {
                mIncomes = incomes;
                return this;
            }

            public Builder withReligiousViews(List<AdvancedProfileItem> religiousViews) {
                mReligiousViews = religiousViews;
                return this;
            }

            public Builder withInterests(List<AdvancedProfileItem> interests) {
                mInterests = interests;
                return this;
            }

            /**
             * Makes a new query on each call without checking the ranges; an ageFrom greater than
             * ageTo, for example, passes through as given.
             */
            public SearchQuery build() {
                return new SearchQuery(this);
            }

        }

        /**
         * Lists raw field values, including the fields Jackson ignores. It reads mZone directly,
         * so zone shows null on a creator-built query until getZone has run.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("SearchQuery{");
            sb.append("mFrom=").append(mFrom);
            sb.append(", mLimit=").append(mLimit);
            sb.append(", mZone=").append(mZone);
            sb.append(", mSnapshotId=").append(mSnapshotId);
            sb.append(", mAgeFrom=").append(mAgeFrom);
            sb.append(", mAgeTo=").append(mAgeTo);
            sb.append(", mSex=").append(mSex);
            sb.append(", mResidence=").append(mResidence);
            sb.append(", mHeightFrom=").append(mHeightFrom);
            sb.append(", mHeightTo=").append(mHeightTo);
            sb.append(", mHeightMeasurement=").append(mHeightMeasurement);
            sb.append(", mWeightFrom=").append(mWeightFrom);
            sb.append(", mWeightTo=").append(mWeightTo);
            sb.append(", mWeightMeasurement=").append(mWeightMeasurement);
            sb.append(", mProfessions=").append(mProfessions);
            sb.append(", mBodyTypes=").append(mBodyTypes);
            sb.append(", mWeedHabits=").append(mWeedHabits);
            sb.append(", mSmokingHabits=").append(mSmokingHabits);
            sb.append(", mDrinkingHabits=").append(mDrinkingHabits);
            sb.append(", mMaritalStatuses=").append(mMaritalStatuses);
            sb.append(", mEducations=").append(mEducations);
            sb.append(", mIncomes=").append(mIncomes);
            sb.append(", mReligiousViews=").append(mReligiousViews);
            sb.append(", mInterests=").append(mInterests);
            sb.append(", mNearestSearch=").append(mNearestSearch);
            sb.append('}');
            return sb.toString();
        }
    }

}
