package gs.kama.myfriends.app.adapter;

import android.content.Context;

import java.util.Arrays;

import gs.kama.myfriends.app.api.model.profile.DeleteProfile;

/**
 * Reason spinner of the account delete screen: every {@link DeleteProfile.Reason} in declaration
 * order.
 */
public class AccountDeleteReasonsAdapter extends AbstractReasonsAdapter<DeleteProfile.Reason> {

    public AccountDeleteReasonsAdapter(Context context, int resource, int dropDownViewResId) {
        super(context, resource, dropDownViewResId);
        addAll(Arrays.asList(DeleteProfile.Reason.values()));
    }
}
