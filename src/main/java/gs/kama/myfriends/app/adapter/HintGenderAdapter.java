package gs.kama.myfriends.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.locale.Localization;

/**
 * Gender spinner for registration: until the user touches it (or a gender is filled in) the closed
 * spinner shows the {@link Gender#HINT} text, and no gender counts as chosen.
 */
public class HintGenderAdapter extends GenderAdapter {

    private boolean mSelected;

    public HintGenderAdapter(Context context, int resource, int dropDownViewResId) {
        super(context, resource, dropDownViewResId);
    }

    public void setSelected(boolean selected) {
        if (mSelected != selected) {
            mSelected = selected;
            notifyDataSetChanged();
        }
    }

    public boolean isGenderSelected() {
        return mSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (!mSelected) {
            getTextView(view).setText(Localization.getString(Gender.HINT.getLocaleKey()));
        }
        return view;
    }
}
