/*
 * Carries the fields of a support problem report that Jackson serializes under the JSON names
 * given in each @JsonProperty. The constructor fills the device details from the Context and the
 * platform Build values. Callers then set the problem id, text, email and location through setters
 * before the object is sent.
 */
package gs.kama.myfriends.app.api.network.service.body;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.UserLocation;
import gs.kama.myfriends.app.util.UIUtils;

import java.io.Serializable;

public interface SupportProblemBody {

    class Values implements Serializable {

        private static final long serialVersionUID = -2692311276410829921L;

        /**
         * Sentinel meaning no problem has been chosen; mProblemId keeps it until setProblemId is
         * called.
         */
        public static final int DEFAULT_PROBLEM_ID = -1;

        /**
         * The annotations sit on private fields, so Jackson reads these fields directly and needs
         * no getters; the location and device fields have none.
         */
        @JsonProperty("problemId")
        private int mProblemId = DEFAULT_PROBLEM_ID;

        @JsonProperty("problemText")
        private String mProblemText;

        @JsonProperty("currentLocation")
        private UserLocation mCurrentLocation;

        @JsonProperty("userOs")
        private String mUserOs;

        @JsonProperty("currentClientBuild")
        private String mCurrentClientBuild;

        @JsonProperty("screen")
        private String mScreen;

        @JsonProperty("currentDevice")
        private String mCurrentDevice;

        @JsonProperty("email")
        private String mEmail;

        /**
         * Computes the device fields once, at construction, so a Values built on one device always
         * reports that device.
         */
        public Values(Context context) {
            Point size = UIUtils.getRealScreenSize(context);
            // The real screen size is formatted as width x height, for example a 1080 by 1920
            // point gives "1080x1920".
            mScreen = String.format("%dx%d", size.x, size.y);
            // The build string is a fixed literal, not read from the package, so it must be edited
            // by hand for each release.
            mCurrentClientBuild = String.format("%s", "1.3.12.702");
            mUserOs = "Android " + Build.VERSION.RELEASE;
            // Only the manufacturer is stored, not the model.
            mCurrentDevice = Build.MANUFACTURER;
        }

        public String getEmail() {
            return mEmail;
        }

        public void setEmail(String email) {
            mEmail = email;
        }

        public int getProblemId() {
            return mProblemId;
        }

        public void setProblemId(int problemId) {
            mProblemId = problemId;
        }

        public String getProblemText() {
            return mProblemText;
        }

        public void setProblemText(String problemText) {
            mProblemText = problemText;
        }

        public void setCurrentLocation(UserLocation userLocation) {
            mCurrentLocation = userLocation;
        }

        @Override
        public String toString() {
            return "Values{" +
                "mEmail='" + mEmail + '\'' +
                ", mProblemId=" + mProblemId +
                ", mProblemText='" + mProblemText + '\'' +
                ", mCurrentLocation=" + mCurrentLocation +
                ", mUserOs='" + mUserOs + '\'' +
                ", mCurrentClientBuild='" + mCurrentClientBuild + '\'' +
                ", mScreen='" + mScreen + '\'' +
                ", mCurrentDevice='" + mCurrentDevice + '\'' +
                '}';
        }
    }
}
