/*
 * Copies a profile's id, first name, last name and avatar storage id into an immutable mention
 * entry for the spyglass mentions library. The library asks it for display text, a suggestion id,
 * suggestion text and a delete style. Equality goes by profile id alone, and the fields travel
 * through a Parcel in a fixed order.
 */
package gs.kama.myfriends.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.linkedin.android.spyglass.mentions.Mentionable;

import gs.kama.myfriends.app.api.model.profile.Profile;

public class MentionableProfile implements Mentionable {
    private final String mProfileId;
    private final String mFirstName;
    private final String mLastName;
    private final long mAvatarStorageId;

    public MentionableProfile(Profile profile) {
        mProfileId = profile.getId();
        mFirstName = profile.getName();
        mLastName = profile.getSurName();
        mAvatarStorageId = profile.getAvatarStorageId();
    }

    public String getProfileId() {
        return mProfileId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    /**
     * Joins the two names with one space even when a part is null, in which case the text "null"
     * appears.
     */
    public String getFullName() {
        return getFirstName() + " " + getLastName();
    }

    public long getAvatarStorageId() {
        return mAvatarStorageId;
    }

    @Override
    @NonNull
    public String getTextForDisplayMode(MentionDisplayMode mentionDisplayMode) {
        String text;
        switch (mentionDisplayMode) {
            case FULL:
                text = getFullName();
                break;
            // Shows the first space-separated word only when the full name splits into two or more
            // words: "Ann Lee" gives "Ann", while "Ann " with an empty last name splits to ["Ann"]
            // and gives "".
            case PARTIAL:
                String[] names = getFullName().split(" ");
                text = names.length > 1 ? names[0] : "";
                break;
            case NONE:
            default:
                text = "";
                break;
        }
        return text;
    }

    @Override
    public Mentionable.MentionDeleteStyle getDeleteStyle() {
        return MentionDeleteStyle.PARTIAL_NAME_DELETE;
    }

    /**
     * Derived from the full name, so two different profiles with the same name get the same
     * suggestion id.
     */
    @Override
    public int getSuggestibleId() {
        return getFullName().hashCode();
    }

    @Override
    public String getSuggestiblePrimaryText() {
        return getFullName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MentionableProfile that = (MentionableProfile) o;

        // Only the profile id is compared; names and avatar are ignored, which keeps this
        // consistent with hashCode below.
        if (mProfileId != null ? !mProfileId.equals(that.mProfileId) : that.mProfileId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return mProfileId != null ? mProfileId.hashCode() : 0;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // PARCELING
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static final Parcelable.Creator<MentionableProfile> CREATOR = new Parcelable.Creator<MentionableProfile>() {
        @Override
        public MentionableProfile createFromParcel(Parcel source) {
            return new MentionableProfile(source);
        }

        @Override
        public MentionableProfile[] newArray(int size) {
            return new MentionableProfile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in the Parcel constructor below: id, first name, last
     * name, then avatar id.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProfileId);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeLong(mAvatarStorageId);
    }

    public MentionableProfile(Parcel in) {
        mProfileId = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mAvatarStorageId = in.readLong();
    }
}
