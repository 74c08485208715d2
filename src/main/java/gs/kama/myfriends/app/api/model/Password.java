/*
 * Builds the JSON body for a password change with current, new and confirmation values. It has no
 * getters, because Jackson writes the annotated fields directly, and it cannot be changed after it
 * is built.
 */
package gs.kama.myfriends.app.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Password {

    @JsonProperty("currentPassword")
    private String mCurrentPassword;

    @JsonProperty("newPassword")
    private String mNewPassword;

    @JsonProperty("confirmPassword")
    private String mConfirmPassword;

    public Password(String currentPassword, String newPassword, String confirmPassword) {
        this.mCurrentPassword = currentPassword;
        this.mNewPassword = newPassword;
        this.mConfirmPassword = confirmPassword;
    }
}
