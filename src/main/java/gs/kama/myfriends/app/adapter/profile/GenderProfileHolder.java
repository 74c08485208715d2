/*
 * Checkbox row for one gender option. bind takes the gender from the adapter, tags the checkbox
 * with its position, sets the localized label, and ticks and disables the box when the adapter
 * says the row is selected. A user tick is forwarded to the adapter's onClick, which reads the tag
 * and moves the selection.
 */
package gs.kama.myfriends.app.adapter.profile;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.locale.Localization;

public class GenderProfileHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
    private final CheckBox mCheckBox;
    private View.OnClickListener mListener;
    private Gender mItem;

    public GenderProfileHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        mListener = listener;
        mCheckBox = (CheckBox) itemView;
        mCheckBox.setOnCheckedChangeListener(this);
    }

    public void bind(GenderProfileAdapter adapter, int position) {
        mItem = adapter.getItem(position);
        mCheckBox.setTag(position);
        String title = Localization.getString(mItem.getLocaleKey());
        // On API level 16 the label is padded with six leading spaces.
        if (Build.VERSION.SDK_INT == 16) {
            mCheckBox.setText("      " + title);
        } else {
            mCheckBox.setText(title);
        }
        mCheckBox.setChecked(adapter.isSelectedItem(position));
        mCheckBox.setEnabled(!adapter.isSelectedItem(position));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unticks, which come from rebinding after the selection moves, are not reported.
        if (isChecked && mListener != null) {
            mListener.onClick(buttonView);
        }
    }
}
