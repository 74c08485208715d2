/*
 * Holds a user's extended profile attributes and maps them both to the ORMLite table
 * "profile_advance" and to JSON, with each column name matching its JSON key. A server response
 * can therefore be read into this object and stored locally with no conversion step. Height and
 * weight use boxed numbers and enum units, while every choice-type attribute, including the
 * languages list, is stored with DataType.SERIALIZABLE as one Java-serialized value per column
 * rather than in separate tables. The id is the table key but is never read from JSON, so it has
 * to be assigned through setId before the object is stored.
 */
package gs.kama.myfriends.app.api.model.profile;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Advanced user profile info
 */
@DatabaseTable(tableName = "profile_advance")
public class AdvancedProfile implements Serializable {
    /**
     * Changing this value makes previously Java-serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 8910486204527638044L;
    /**
     * Primary key of the table, assigned by the caller rather than generated. It is ignored in
     * JSON, so it never comes from or goes to the server.
     */
    @DatabaseField(id = true)
    @JsonIgnore
    private String id;

    /**
     * Boxed Integer, so a missing value stays null instead of turning into 0, both after JSON
     * parsing and in the column.
     */
    @DatabaseField(columnName = "height")
    @JsonProperty("height")
    private Integer mHeight;
    /**
     * ORMLite stores enum fields by constant name by default, so the stored text follows the
     * constant names in Profile.HeightMeasurement.
     */
    @DatabaseField(columnName = "heightMeasurement")
    @JsonProperty("heightMeasurement")
    private Profile.HeightMeasurement mHeightMeasurement;
    @DatabaseField(columnName = "weight")
    @JsonProperty("weight")
    private Integer mWeight;
    @DatabaseField(columnName = "weightMeasurement")
    @JsonProperty("weightMeasurement")
    private Profile.WeightMeasurement mWeightMeasurement;
    /**
     * Stored as one serialized value, so AdvancedProfileItem must remain Serializable and
     * compatible with rows already written. The same holds for every SERIALIZABLE field below.
     */
    @DatabaseField(columnName = "profession", dataType = DataType.SERIALIZABLE)
    @JsonProperty("profession")
    private AdvancedProfileItem mProfession;
    @DatabaseField(columnName = "bodyType", dataType = DataType.SERIALIZABLE)
    @JsonProperty("bodyType")
    private AdvancedProfileItem mBodyType;
    @DatabaseField(columnName = "weedHabit", dataType = DataType.SERIALIZABLE)
    @JsonProperty("weedHabit")
    private AdvancedProfileItem mWeedHabit;
    @DatabaseField(columnName = "smokingHabit", dataType = DataType.SERIALIZABLE)
    @JsonProperty("smokingHabit")
    private AdvancedProfileItem mSmokingHabit;
    @DatabaseField(columnName = "drinkingHabit", dataType = DataType.SERIALIZABLE)
    @JsonProperty("drinkingHabit")
    private AdvancedProfileItem mDrinkingHabit;
    @DatabaseField(columnName = "maritalStatus", dataType = DataType.SERIALIZABLE)
    @JsonProperty("maritalStatus")
    private AdvancedProfileItem mMaritalStatus;
    @DatabaseField(columnName = "education", dataType = DataType.SERIALIZABLE)
    @JsonProperty("education")
    private AdvancedProfileItem mEducation;
    @DatabaseField(columnName = "income", dataType = DataType.SERIALIZABLE)
    @JsonProperty("income")
    private AdvancedProfileItem mIncome;
    @DatabaseField(columnName = "religiousView", dataType = DataType.SERIALIZABLE)
    @JsonProperty("religiousView")
    private AdvancedProfileItem mReligiousView;
    /**
     * Declared as the concrete ArrayList rather than List, because the SERIALIZABLE data type
     * needs a field type that is itself Serializable.
     */
    @DatabaseField(columnName = "languages", dataType = DataType.SERIALIZABLE)
    @JsonProperty("languages")
    private ArrayList<AdvancedProfileItem> mLanguages;

    public Integer getHeight() {
        return mHeight;
    }

    public void setHeight(final Integer height) {
        mHeight = height;
    }

    /**
     * Has no setter; the unit is filled only by Jackson or ORMLite through the annotated field.
     * The same holds for the weight unit and the languages list.
     */
    public Profile.HeightMeasurement getHeightMeasurement() {
        return mHeightMeasurement;
    }

    public Integer getWeight() {
        return mWeight;
    }

    public void setWeight(Integer weight) {
        mWeight = weight;
    }

    public Profile.WeightMeasurement getWeightMeasurement() {
        return mWeightMeasurement;
    }

    public AdvancedProfileItem getProfession() {
        return mProfession;
    }

    public void setProfession(AdvancedProfileItem profession) {
        this.mProfession = profession;
    }

    public AdvancedProfileItem getBodyType() {
        return mBodyType;
    }

    public void setBodyType(AdvancedProfileItem bodyType) {
        this.mBodyType = bodyType;
    }

    public AdvancedProfileItem getWeedHabit() {
        return mWeedHabit;
    }

    public void setWeedHabit(AdvancedProfileItem mWeedHabit) {
        this.mWeedHabit = mWeedHabit;
    }

    public AdvancedProfileItem getSmokingHabit() {
        return mSmokingHabit;
    }

    public void setSmokingHabit(AdvancedProfileItem smokingHabit) {
        this.mSmokingHabit = smokingHabit;
    }

    public AdvancedProfileItem getDrinkingHabit() {
        return mDrinkingHabit;
    }

    public void setDrinkingHabit(AdvancedProfileItem drinkingHabit) {
        this.mDrinkingHabit = drinkingHabit;
    }

    public AdvancedProfileItem getMaritalStatus() {
        return mMaritalStatus;
    }

    public void setMaritalStatus(AdvancedProfileItem maritalStatus) {
        mMaritalStatus = maritalStatus;
    }

    public AdvancedProfileItem getEducation() {
        return mEducation;
    }

    public void setEducation(AdvancedProfileItem education) {
        mEducation = education;
    }

    public AdvancedProfileItem getIncome() {
        return mIncome;
    }

    public void setIncome(AdvancedProfileItem income) {
        mIncome = income;
    }

    public AdvancedProfileItem getReligiousView() {
        return mReligiousView;
    }

    public void setReligiousView(AdvancedProfileItem religiousView) {
        mReligiousView = religiousView;
    }

    /**
     * Returns the held list itself, so changes made by the caller alter this profile. It is null
     * when neither JSON nor the row supplied languages.
     */
    public List<AdvancedProfileItem> getLanguages() {
        return mLanguages;
    }

    /**
     * The annotation is repeated on the getter because Jackson would otherwise detect this public
     * getter and write an "id" property.
     */
    @JsonIgnore
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Leaves out id and prints every other attribute, including nulls.
        return "AdvancedProfile{" +
                "mHeight=" + mHeight +
                ", mHeightMeasurement=" + mHeightMeasurement +
                ", mWeight=" + mWeight +
                ", mWeightMeasurement=" + mWeightMeasurement +
                ", mProfession=" + mProfession +
                ", mBodyType=" + mBodyType +
                ", mWeedHabit=" + mWeedHabit +
                ", mSmokingHabit=" + mSmokingHabit +
                ", mDrinkingHabit=" + mDrinkingHabit +
                ", mMaritalStatus=" + mMaritalStatus +
                ", mEducation=" + mEducation +
                ", mIncome=" + mIncome +
                ", mReligiousView=" + mReligiousView +
                ", mLanguages='" + mLanguages + '\'' +
                '}';
    }

}
