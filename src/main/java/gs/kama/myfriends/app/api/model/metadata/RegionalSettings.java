/*
 * Regional sign-in options from JSON: the social networks and registration types to offer. Each
 * getter falls back when the server sent nothing, and a Config value can override the registration
 * types.
 */
package gs.kama.myfriends.app.api.model.metadata;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.Config;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class RegionalSettings implements Serializable {
    private static final long serialVersionUID = 565848416984207271L;

    @JsonProperty("registrationTypes")
    private LinkedHashSet<RegistrationType> mRegistrationTypes;

    @JsonProperty("socialTypes")
    private LinkedHashSet<SocialNetworkType> mSocialTypes;

    @NonNull
    public Set<SocialNetworkType> getSocialTypes() {
        // When no set was received, each call builds a new four-entry set in the order FACEBOOK,
        // TWITTER, GOOGLE, INSTAGRAM; it is not kept, so changes to it are lost.
        return mSocialTypes == null ? new LinkedHashSet<SocialNetworkType>() {
            private static final long serialVersionUID = 5771542275849295761L;

            {
                add(SocialNetworkType.FACEBOOK);
                add(SocialNetworkType.TWITTER);
                add(SocialNetworkType.GOOGLE);
                add(SocialNetworkType.INSTAGRAM);
            }
        } : mSocialTypes;
    }

    @NonNull
    public Set<RegistrationType> getRegistrationTypes() {
        Set<RegistrationType> set;
        // Three cases, checked in order. A non-null Config.Auth.FORCE_AUTHORIZATION_TYPE yields a
        // set holding only that type and ignores the server list. Without a server list the result
        // is {PHONE}. Otherwise the stored set itself is returned, so edits to it change this
        // object.
        if (Config.Auth.FORCE_AUTHORIZATION_TYPE != null) {
            set = new HashSet<>();
            set.add(Config.Auth.FORCE_AUTHORIZATION_TYPE);
        } else if (mRegistrationTypes == null) {
            set = new LinkedHashSet<>();
            set.add(RegistrationType.PHONE);
        } else {
            set = mRegistrationTypes;
        }
        return set;
    }

    @Override
    public String toString() {
        return "RegionalSettings{" +
                "socialTypes=" + mSocialTypes +
                ", registrationTypes=" + mRegistrationTypes +
                '}';
    }

}
