package gs.kama.myfriends.app;

import gs.kama.myfriends.app.api.model.metadata.RegistrationType;
import gs.kama.myfriends.app.api.model.profile.Profile;

/**
 * Build-wide settings.
 */
public final class Config {

    private Config() {
    }

    public static final class Api {

        /**
         * Address of the API server, from the Java system property "myfriends.server" (default
         * "http://127.0.0.1:8089"), without a trailing slash.
         */
        public static final String BASE_URL = trimSlash(System.getProperty("myfriends.server", "http://127.0.0.1:8089"));

        /**
         * Multipart upload of a photo anyone may see; replies with Result of Id (the storage id).
         */
        public static final String PUBLIC_PHOTO_UPLOAD_URL = BASE_URL + "/upload/photo/public";

        /**
         * Multipart upload of a photo only the users in the "userIds" field may see; replies with
         * Result of Id.
         */
        public static final String PRIVATE_PHOTO_UPLOAD_URL = BASE_URL + "/upload/photo/private";

        public static final String USER_AGENT = "MyFriends-Android/1.0";

        private Api() {
        }

        private static String trimSlash(String url) {
            return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }
    }

    public static final class Auth {

        /**
         * When set, the only registration type offered, whatever the regional settings say;
         * null offers the types from the server.
         */
        public static final RegistrationType FORCE_AUTHORIZATION_TYPE = null;

        private Auth() {
        }
    }

    public static final class Search {

        /**
         * Units for search filters when the user's own profile gives none.
         */
        public static final Profile.HeightMeasurement DEFAULT_HEIGHT_MEASUREMENT = Profile.HeightMeasurement.CENTIMETERS;

        public static final Profile.WeightMeasurement DEFAULT_WEIGHT_MEASUREMENT = Profile.WeightMeasurement.KILO;

        private Search() {
        }
    }
}
