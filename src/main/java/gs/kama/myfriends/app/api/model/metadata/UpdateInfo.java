/*
 * Describes an available app update read from JSON; getTextCode turns the server's text code into
 * a localized message with the new version filled in.
 */
package gs.kama.myfriends.app.api.model.metadata;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.locale.Localization;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

    @JsonProperty("newVersion") private String newVersion;
    @JsonProperty("textCode") private String textCode;
    @JsonProperty("breaking") private boolean breaking;
    @JsonProperty("storeLink") private String storeLink;

    public String getTextCode() {
        // The "$" prefix forms the localization key; every "{version}" in the result is replaced,
        // and a null newVersion makes replace throw.
        String result = Localization.getString("$" + textCode);
        return result.replace("{version}", getNewVersion());
    }

    private String getNewVersion() {
        return newVersion;
    }

    public String getStoreLink() {
        return storeLink;
    }

    public boolean isBreaking() {
        return breaking;
    }
}
