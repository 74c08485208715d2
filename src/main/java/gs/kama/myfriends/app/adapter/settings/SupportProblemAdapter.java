/*
 * Adapts SupportProblem values through the shared reasons adapter and supplies only the
 * localization key for its hint text.
 */
package gs.kama.myfriends.app.adapter.settings;

import android.content.Context;

import gs.kama.myfriends.app.adapter.AbstractReasonsAdapter;
import gs.kama.myfriends.app.api.model.settings.SupportProblem;

public class SupportProblemAdapter extends AbstractReasonsAdapter<SupportProblem> {
    public SupportProblemAdapter(Context context, int resource, int dropDownViewResId) {
        super(context, resource, dropDownViewResId);
    }

    @Override
    protected String getHintTextKey() {
        return "$complain.specifyTheReason";
    }
}
