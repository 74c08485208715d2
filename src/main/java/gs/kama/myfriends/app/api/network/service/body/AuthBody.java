/*
 * Immutable request bodies holding logins, passwords, check codes and access tokens, written by
 * Jackson through their getters. A getter without @JsonProperty is written under the name Jackson
 * derives from it, so getLogin becomes login; an annotated getter overrides that, so getCheckCode
 * is sent as check. Subclasses add to the parent's properties: NewPassword sends code plus its two
 * passwords, and TokenV2 sends accessToken and accessSecret plus applicationId.
 */
package gs.kama.myfriends.app.api.network.service.body;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public interface AuthBody {

    class LoginPassword {

        private final String mLogin;
        private final String mPassword;

        public LoginPassword(String login, String password) {
            mLogin = login;
            mPassword = password;
        }

        public String getLogin() {
            return mLogin;
        }

        public String getPassword() {
            return mPassword;
        }

    }

    /**
     * Sends exactly userId and check; the rename makes the JSON key differ from the Java name.
     */
    class ValidationCode {

        private final String mUserId;
        private final String mCheckCode;

        public ValidationCode(String userId, String checkCode) {
            mUserId = userId;
            mCheckCode = checkCode;
        }

        @JsonProperty("userId")
        public String getUserId() {
            return mUserId;
        }

        @JsonProperty("check")
        public String getCheckCode() {
            return mCheckCode;
        }

    }

    /**
     * NON_NULL matters mostly for byVoice, since userId and login are fixed in the constructor; a
     * login passed as null would be dropped as well.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    class ValidationLogin {

        private Boolean mByVoice;
        private final String mUserId;
        private final String mLogin;

        public ValidationLogin(String userId, String login) {
            mUserId = userId;
            mLogin = login;
        }

        /**
         * false stores null rather than false, so with NON_NULL the byVoice key appears only when
         * true, and calling setByVoice(false) after setByVoice(true) removes it again.
         */
        public void setByVoice(boolean byVoice) {
            if (byVoice) {
                mByVoice = true;
            } else {
                mByVoice = null;
            }
        }

        @JsonProperty("byVoice")
        public Boolean getByVoice() {
            return mByVoice;
        }

        @JsonProperty("userId")
        public String getUserId() {
            return mUserId;
        }

        public String getLogin() {
            return mLogin;
        }

    }

    class Login {

        private final String mLogin;

        public Login(String login) {
            mLogin = login;
        }

        public String getLogin() {
            return mLogin;
        }

    }

    class Code {

        private final String mCode;

        public Code(String code) {
            mCode = code;
        }

        public String getCode() {
            return mCode;
        }

    }

    /**
     * Both passwords are stored exactly as given; nothing here compares them.
     */
    class NewPassword extends Code {

        private final String mNewPassword;
        private final String mConfirmPassword;

        public NewPassword(String code, String newPassword, String confirmPassword) {
            super(code);
            mNewPassword = newPassword;
            mConfirmPassword = confirmPassword;
        }

        public String getNewPassword() {
            return mNewPassword;
        }

        public String getConfirmPassword() {
            return mConfirmPassword;
        }

    }

    class Token {

        private final String mToken;
        private final String mSecret;

        public Token(String token, String secret) {
            mToken = token;
            mSecret = secret;
        }

        @JsonProperty("accessToken")
        public String getToken() {
            return mToken;
        }

        @JsonProperty("accessSecret")
        public String getSecret() {
            return mSecret;
        }

    }

    /**
     * Adds applicationId to the two token properties inherited from Token.
     */
    class TokenV2 extends Token {

        private final String mAppId;

        public TokenV2(String token, String secret, String appId) {
            super(token, secret);
            mAppId = appId;
        }

        @JsonProperty("applicationId")
        public String getAppId() {
            return mAppId;
        }

    }

}
