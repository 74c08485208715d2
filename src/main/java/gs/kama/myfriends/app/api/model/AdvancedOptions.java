/*
 * Holds the catalogues of choices for the extended profile fields (professions, body types,
 * habits, education, income, languages and so on) as read from JSON and stored by ORMLite in one
 * table row. Jackson fills each list from the JSON key named in its @JsonProperty. ORMLite writes
 * each list into its own column as a Java-serialized blob. The getters then hand the lists to
 * callers as they are.
 */
package gs.kama.myfriends.app.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.model.profile.AdvancedProfileItem;
import gs.kama.myfriends.app.api.model.profile.Language;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "advanced_options")
public class AdvancedOptions implements Serializable {

    /**
     * Keep this value stable so that instances serialized earlier still deserialize after the
     * class changes.
     */
    private static final long serialVersionUID = -8871784565035765383L;

    /**
     * The key is fixed at 1 and nothing in this class changes it, so every instance maps to the
     * same row.
     */
    @DatabaseField(columnName = "_id", id = true)
    private int id = 1;

    /**
     * Fields are declared as ArrayList rather than List because DataType.SERIALIZABLE needs a
     * field type that implements Serializable, and the List interface does not. Each element type
     * must be Serializable too, or writing the row fails. A key missing from the JSON leaves its
     * list null.
     */
    @JsonProperty("professionOptions")
    @DatabaseField(columnName = "professionOptions", dataType = DataType.SERIALIZABLE)
    private ArrayList<AdvancedProfileItem> mProfessions;

    @JsonProperty("professionGroupOptions")
    @DatabaseField(columnName = "professionGroupOptions", dataType = DataType.SERIALIZABLE)
    private ArrayList<AdvancedProfileItem> mProfessionsGroups;

    @JsonProperty("bodyTypeOptions")
    @DatabaseField(columnName = "bodyTypeOptions", dataType = DataType.SERIALIZABLE)
    private ArrayList<AdvancedProfileItem> mBodies;

    @JsonProperty("weedHabitOptions")
    @DatabaseField(columnName = "weedHabitOptions", dataType = DataType.SERIALIZABLE)
    private ArrayList<AdvancedProfileItem> mWeedHabits;

    @JsonProperty("smokingHabitOptions")
    @DatabaseField(columnName = "smokingHabitOptions", dataType = DataType.SERIALIZABLE)
    private ArrayList<AdvancedProfileItem> mSmokingHabits;

    @JsonProperty("drinkingHabitOptions")
    @DatabaseField(columnName = "drinkingHabitOptions", dataType = DataType.SERIALIZABLE)
    private ArrayList<AdvancedProfileItem> mDrinkingHabits;

    @JsonProperty("maritalStatusOptions")
    @DatabaseField(columnName = "maritalStatusOptions", dataType = DataType.SERIALIZABLE)
    private ArrayList<AdvancedProfileItem> mMaritalStatuses;

    @JsonProperty("educationOptions")
    @DatabaseField(columnName = "educationOptions", dataType = DataType.SERIALIZABLE)
    private ArrayList<AdvancedProfileItem> mEducations;

    @JsonProperty("incomeOptions")
    @DatabaseField(columnName = "incomeOptions", dataType = DataType.SERIALIZABLE)
    private ArrayList<AdvancedProfileItem> mIncomes;

    @JsonProperty("religiousViewOptions")
    @DatabaseField(columnName = "religiousViewOptions", dataType = DataType.SERIALIZABLE)
    private ArrayList<AdvancedProfileItem> mReligious;

    /**
     * Interests are plain strings, unlike the other catalogues, which hold AdvancedProfileItem
     * entries.
     */
    @JsonProperty("interestsOptions")
    @DatabaseField(columnName = "interestsOptions", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> mInterests;

    @JsonProperty("languageOptions")
    @DatabaseField(columnName = "languageOptions", dataType = DataType.SERIALIZABLE)
    private ArrayList<AdvancedProfileItem> mLanguageOptions;

    /**
     * Holds Language entries for the app's locale, separate from the AdvancedProfileItem language
     * choices in the field above.
     */
    @JsonProperty("localeLanguageOptions")
    @DatabaseField(columnName = "localeLanguageOptions", dataType = DataType.SERIALIZABLE)
    private ArrayList<Language> mLanguages;

    /**
     * Each getter returns the stored list itself, not a copy, so a caller that changes it also
     * changes this object. Each can return null if the JSON had no such key.
     */
    public List<AdvancedProfileItem> getProfessions() {
        return mProfessions;
    }

    /**
     * Declared to return ArrayList, unlike the getters around it, so callers get the concrete
     * type.
     */
    public ArrayList<AdvancedProfileItem> getProfessionsGroups() {
        return mProfessionsGroups;
    }

    public List<AdvancedProfileItem> getBodies() {
        return mBodies;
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

    public List<AdvancedProfileItem> getReligious() {
        return mReligious;
    }

    public List<String> getInterests() {
        return mInterests;
    }

    public List<AdvancedProfileItem> getLanguageOptions() {
        return mLanguageOptions;
    }

    public List<Language> getLanguages() {
        return mLanguages;
    }

    /**
     * Prints the id and every catalogue, which can be long when the lists are full.
     */
    @Override
    public String toString() {
        return "AdvancedOptions{" +
                "id=" + id +
                ", mProfessions=" + mProfessions +
                ", mProfessionsGroups=" + mProfessionsGroups +
                ", mBodies=" + mBodies +
                ", mWeedHabits=" + mWeedHabits +
                ", mSmokingHabits=" + mSmokingHabits +
                ", mDrinkingHabits=" + mDrinkingHabits +
                ", mMaritalStatuses=" + mMaritalStatuses +
                ", mEducations=" + mEducations +
                ", mIncomes=" + mIncomes +
                ", mReligious=" + mReligious +
                ", mInterests=" + mInterests +
                ", mLanguageOptions=" + mLanguageOptions +
                ", mLanguages=" + mLanguages +
                '}';
    }
}
