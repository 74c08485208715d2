package gs.kama.myfriends.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.locale.LocalizationKeys;

/**
 * Spinner adapter for a list of reasons. Until the user has touched the spinner the closed view
 * shows a hint instead of the first reason, so no reason looks chosen.
 */
public abstract class AbstractReasonsAdapter<T extends IReasonName> extends ArrayAdapter<T> {

    private final LayoutInflater mLayoutInflater;
    private final int mLayoutResId;
    private final int mDropDownLayoutResId;
    private boolean mSelected;
    private int mSelectedPosition;

    public AbstractReasonsAdapter(Context context, int resource, int dropDownViewResId) {
        super(context, resource);
        mLayoutResId = resource;
        mDropDownLayoutResId = dropDownViewResId;
        mLayoutInflater = LayoutInflater.from(context);
        setDropDownViewResource(dropDownViewResId);
    }

    /**
     * Key of the text shown in the closed spinner while no reason is chosen.
     */
    protected String getHintTextKey() {
        return LocalizationKeys.Settings.REMOVE_LABEL_REASON;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getCommonView(position, convertView, parent, mLayoutResId);
        if (!mSelected) {
            getTextView(view).setText(Localization.getString(getHintTextKey()));
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = getCommonView(position, convertView, parent, mDropDownLayoutResId);
        // The dropdown marks the chosen row once a reason has been picked.
        view.setActivated(mSelected && position == mSelectedPosition);
        return view;
    }

    private View getCommonView(int position, View convertView, ViewGroup parent, int layoutResId) {
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(layoutResId, parent, false);
        }
        T item = getItem(position);
        if (item != null) {
            getTextView(view).setText(Localization.getString(item.getLocaleKey()));
        }
        return view;
    }

    /**
     * The row is either a TextView itself or holds one with the id text1.
     */
    private TextView getTextView(View view) {
        return (view instanceof TextView) ? (TextView) view : (TextView) view.findViewById(R.id.text1);
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }


    /**
     * True once the user has touched the spinner, so its selection is a real choice.
     */
    public boolean isProblemSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        if (mSelected != selected) {
            mSelected = selected;
            notifyDataSetChanged();
        }
    }

    /**
     * Back to the hint: nothing chosen, first position.
     */
    public void resetSelection() {
        mSelectedPosition = 0;
        setSelected(false);
    }
}
