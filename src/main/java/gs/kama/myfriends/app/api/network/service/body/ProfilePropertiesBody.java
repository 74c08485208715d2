/*
 * Wraps a Profile.Properties for sending as a request body. Values subclasses it, copies ten
 * notification and visibility flags from the given instance through the inherited setters, and
 * adds NON_NULL so that null properties are left out of the JSON.
 */
package gs.kama.myfriends.app.api.network.service.body;

import com.fasterxml.jackson.annotation.JsonInclude;

import gs.kama.myfriends.app.api.model.profile.Profile;

public interface ProfilePropertiesBody {

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    class Values extends Profile.Properties {

        private static final long serialVersionUID = -1172217937856532484L;

        /**
         * Reads each of the ten flags from the source through its getter. A null source throws
         * NullPointerException at the first read.
         */
        public Values(Profile.Properties properties) {
            setPushDeviceChatNotifications(properties.isPushDeviceChatNotifications());
            setPushDeviceGuestNotifications(properties.isPushDeviceGuestNotifications());
            setPushDeviceOtherNotifications(properties.isPushDeviceOtherNotifications());
            setPushEmailChatNotifications(properties.isPushEmailChatNotifications());
            setPushEmailGuestNotifications(properties.isPushEmailGuestNotifications());
            setPushEmailOtherNotifications(properties.isPushEmailOtherNotifications());
            setPushDeviceChatMessageText(properties.isPushDeviceChatMessageText());
            setPushDeviceSendAtDayOnly(properties.isPushDeviceSendAtDayOnly());
            setHideGuestsPresence(properties.isHideGuestsPresence());
            setHideSitePresence(properties.isHideSitePresence());
        }

    }

}
