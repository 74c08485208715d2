/*
 * Holds an optional residence, which stays null until setResidence is called.
 */
package gs.kama.myfriends.app.model;

import android.support.annotation.Nullable;

import gs.kama.myfriends.app.api.model.profile.Residence;

public class CityHeader {
    private Residence mResidence;

    @Nullable
    public Residence getResidence() {
        return mResidence;
    }

    public void setResidence(Residence residence) {
        mResidence = residence;
    }
}
