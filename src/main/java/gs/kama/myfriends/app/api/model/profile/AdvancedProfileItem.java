package gs.kama.myfriends.app.api.model.profile;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One choice of an advanced profile field (education, profession, income...): its id, its code
 * (the localization key without "$") and an optional plain message. Stored Java-serialized in
 * the database, so it must stay Serializable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdvancedProfileItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("id")
    private int mId;

    @JsonProperty("code")
    private String mCode;

    @JsonProperty("message")
    private String mMessage;

    /**
     * Selection state of a row in a choice list; never sent to the server.
     */
    @JsonIgnore
    private boolean mSelected;

    /**
     * Empty constructor needed for Jackson.
     */
    public AdvancedProfileItem() {
    }

    public AdvancedProfileItem(int id, String code, String message) {
        mId = id;
        mCode = code;
        mMessage = message;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    @JsonIgnore
    public boolean isSelected() {
        return mSelected;
    }

    @JsonIgnore
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * The id alone: a search sends each chosen item as a query value, which Retrofit writes with
     * toString().
     */
    @Override
    public String toString() {
        return String.valueOf(mId);
    }
}
