/*
 * Fills a two-row gender spinner. The closed row and the dropdown rows come from separate layouts
 * but are bound by one shared method, which writes the localized gender name. The dropdown also
 * checks the row at the position last given to setSelectedPosition. That position is kept only
 * here, so the owner must update it whenever the spinner's choice changes, or the check mark will
 * not follow.
 */
package gs.kama.myfriends.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.locale.Localization;

/**
 * Gender spinner: male at position 0, female at position 1, so a position equals the
 * {@link Gender} ordinal. The dropdown marks the selected row.
 */
public class GenderAdapter extends ArrayAdapter<Gender> {

    private final LayoutInflater mLayoutInflater;
    private final int mLayoutResId;
    private final int mDropDownLayoutResId;
    /**
     * Starts at 0, so male is checked in the dropdown until the owner sets another position.
     */
    private int mSelectedPosition;

    public GenderAdapter(Context context, int resource, int dropDownViewResId) {
        super(context, resource, new Gender[]{Gender.MALE, Gender.FEMALE});
        mLayoutResId = resource;
        mDropDownLayoutResId = dropDownViewResId;
        mLayoutInflater = LayoutInflater.from(context);
        setDropDownViewResource(dropDownViewResId);
    }

    /**
     * Does not call notifyDataSetChanged; the new position shows the next time dropdown rows are
     * built.
     */
    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCommonView(position, convertView, parent, mLayoutResId);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = getCommonView(position, convertView, parent, mDropDownLayoutResId);
        // Only a Checkable dropdown layout shows the mark; any other layout ignores the selected
        // position.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(position == mSelectedPosition);
        }
        return view;
    }

    private View getCommonView(int position, View convertView, ViewGroup parent, int layoutResId) {
        View view = convertView;
        // Both layouts are inflated here, so each must be a TextView or hold one with id text1.
        if (view == null) {
            view = mLayoutInflater.inflate(layoutResId, parent, false);
        }
        Gender gender = getItem(position);
        if (gender != null) {
            getTextView(view).setText(Localization.getString(gender.getLocaleKey()));
        }
        return view;
    }

    /**
     * The row is either a TextView itself or holds one with the id text1.
     */
    protected TextView getTextView(View view) {
        // Protected because HintGenderAdapter uses it to overwrite the closed row's text with the
        // hint.
        return (view instanceof TextView) ? (TextView) view : (TextView) view.findViewById(R.id.text1);
    }
}
