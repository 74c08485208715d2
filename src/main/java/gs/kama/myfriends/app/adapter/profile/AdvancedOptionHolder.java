/*
 * Checkbox row for picking one advanced profile option. bind shows the option's code as its label,
 * ticks the box when the item is selected, and disables a ticked box so it cannot be unticked by
 * hand. When the user ticks a box, the holder marks its item selected, disables the box and passes
 * the checkbox, tagged with its position, to the adapter's click listener.
 */
package gs.kama.myfriends.app.adapter.profile;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import gs.kama.myfriends.app.api.model.profile.AdvancedProfileItem;
import gs.kama.myfriends.app.locale.Localization;

public class AdvancedOptionHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
    private final CheckBox mCheckBox;
    private View.OnClickListener mListener;
    private AdvancedProfileItem mItem;

    public AdvancedOptionHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        mListener = listener;
        mCheckBox = (CheckBox) itemView;
        mCheckBox.setOnCheckedChangeListener(this);
    }

    public void bind(AdvancedOptionsAdapter adapter, int position) {
        mItem = adapter.getItem(position);
        if (mItem != null) {
            // AdvancedOptionsAdapter.onClick reads this position tag to learn which row was
            // ticked.
            mCheckBox.setTag(position);
            // On API level 16 the label is the localized "$"+code key padded with six leading
            // spaces; on other levels the "$"+code string itself is set.
            if (Build.VERSION.SDK_INT == 16) {
                mCheckBox.setText("      " + Localization.getString(String.format("$%s", mItem.getCode())));
            } else {
                mCheckBox.setText(String.format("$%s", mItem.getCode()));
            }
            // setChecked calls the listener set in the constructor whenever the checked state
            // changes, so binding a selected item into a recycled, unticked box also passes
            // through onCheckedChanged.
            mCheckBox.setChecked(mItem.isSelected());
            mCheckBox.setEnabled(!mItem.isSelected());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a tick is reported; unticking happens from code when another row is chosen and the
        // row rebinds.
        if (isChecked && mListener != null) {
            mItem.setSelected(isChecked);
            mCheckBox.setEnabled(false);
            mListener.onClick(buttonView);
        }
    }
}
