/*
 * JSON body that gives why a profile is being deleted: a Reason constant plus optional free text.
 * Each Reason carries a locale key through IReasonName, so the constants can be shown as
 * translated labels.
 */
package gs.kama.myfriends.app.api.model.profile;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.adapter.IReasonName;

/**
 * Contains information about profile deletion.
 */
public class DeleteProfile {
    @JsonProperty("reason")
    private Reason mReason;
    /**
     * Has no getter; Jackson writes it through the annotated field.
     */
    @JsonProperty("reasonText")
    private String mReasonText;

    public DeleteProfile(final Reason reason, final String reasonText) {
        mReason = reason;
        mReasonText = reasonText;
    }

    public Reason getReason() {
        return mReason;
    }

    public void setReason(final Reason reason) {
        mReason = reason;
    }

    public void setReasonText(final String reasonText) {
        mReasonText = reasonText;
    }

    /**
     * Jackson writes these constants by name by default, so renaming a constant changes the value
     * sent.
     */
    public enum Reason implements IReasonName {

        FAMILY_REASON("$pageSettingsGeneral.removeFAMILY_REASON"),
        DONT_APPRECIATE("$pageSettingsGeneral.removeDONT_APPRECIATE"),
        RUDE("$pageSettingsGeneral.removeRUDE"),
        LOT_OF_ADS("$pageSettingsGeneral.removeLOT_OF_ADS"),
        OTHER("$pageSettingsGeneral.removeOTHER");

        private final String mLocaleKey;

        Reason(final String localeKey) {
            mLocaleKey = localeKey;
        }

        @Override
        public String getLocaleKey() {
            return mLocaleKey;
        }
    }
}
