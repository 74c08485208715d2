/*
 * Single-choice list adapter for advanced profile options, backed by a list of AdvancedProfileItem
 * and the index of the selected one. setAdvancedOptions replaces the list and marks the item whose
 * id matches the given selection. Unless turned off, it also appends a "no answer" entry, which
 * becomes the selection when nothing matched. Holders report ticks through onClick, which clears
 * the old selection and records the new index, and getSelectedItem returns the chosen entry.
 */
package gs.kama.myfriends.app.adapter.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.AdvancedProfileItem;

import java.util.ArrayList;
import java.util.List;

public class AdvancedOptionsAdapter extends RecyclerView.Adapter<AdvancedOptionHolder> implements View.OnClickListener {
    /**
     * -1 means no row is selected; it is also the id given to the appended no-answer item.
     */
    private static final int SELECTED_DEFAULT = -1;

    private final LayoutInflater mLayoutInflater;

    private List<AdvancedProfileItem> mItems;
    private int mSelectedPosition = SELECTED_DEFAULT;
    /**
     * Must be set through setAddItemNoAnswer before setAdvancedOptions; a later change only takes
     * effect at the next call.
     */
    private boolean mIsAddItemNoAnswer = true;


    public AdvancedOptionsAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);

        mItems = new ArrayList<>();
    }

    public void setAdvancedOptions(AdvancedProfileItem selectedItem, List<AdvancedProfileItem> optionItems) {
        mItems.clear();
        mItems.addAll(optionItems);
        // setSelectedItem must run after the new items are copied in, because it searches them by
        // id and may append to them.
        setSelectedItem(selectedItem);
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    private void setSelectedItem(AdvancedProfileItem selectedItem) {
        // For example, options with ids 3, 5 and 7 and a selected item with id 5 give position 1;
        // the no-answer entry is then appended at index 3 but left unselected.
        mSelectedPosition = getSelectItemPosition(selectedItem);
        if (mSelectedPosition != SELECTED_DEFAULT) {
            AdvancedProfileItem item = mItems.get(mSelectedPosition);
            item.setSelected(true);
        }

        if (mIsAddItemNoAnswer) {
            // The no-answer entry carries id -1 and the key "pageProfileEdit.valueNull". When
            // nothing matched it is selected, and the position becomes the last index.
            AdvancedProfileItem itemNoAnswer = new AdvancedProfileItem(SELECTED_DEFAULT, "pageProfileEdit.valueNull", "");
            mItems.add(itemNoAnswer);
            if (mSelectedPosition == SELECTED_DEFAULT) {
                itemNoAnswer.setSelected(true);
                mSelectedPosition = mItems.size() - 1;
            }
        }
    }

    private int getSelectItemPosition(AdvancedProfileItem selectedItem) {
        if (selectedItem != null) {
            for (int i = 0; i < mItems.size(); i++) {
                AdvancedProfileItem item = mItems.get(i);
                // Items are matched by id, not by reference, and the first match wins.
                if (item.getId() == selectedItem.getId()) {
                    return i;
                }
            }
        }
        return SELECTED_DEFAULT;
    }

    public void setAddItemNoAnswer(boolean isAddItemNoAnswer) {
        mIsAddItemNoAnswer = isAddItemNoAnswer;
    }

    public int getSelectItemPosition() {
        return mSelectedPosition;
    }

    @Override
    public AdvancedOptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdvancedOptionHolder(
                mLayoutInflater.inflate(R.layout.list_item_advanced_option_profile, parent, false),
                this);
    }

    @Override
    public void onBindViewHolder(AdvancedOptionHolder holder, int position) {
        holder.bind(this, position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public AdvancedProfileItem getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        return position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public void onClick(View view) {
        // The tag is the row position set by AdvancedOptionHolder.bind. The holder has already
        // marked the new item selected and disabled its checkbox.
        int selectedPosition = (Integer) view.getTag();

        if (selectedPosition != mSelectedPosition) {
            // The previous row is unticked in the model and redrawn, so its holder rebinds with
            // the checkbox cleared and enabled again.
            if (mSelectedPosition >= 0 && mSelectedPosition < mItems.size()) {
                AdvancedProfileItem item = getItem(mSelectedPosition);
                if (item != null) {
                    item.setSelected(false);
                    notifyItemChanged(mSelectedPosition);
                }
            }
            mSelectedPosition = selectedPosition;
        }
    }

    public AdvancedProfileItem getSelectedItem() {
        // Gives null while no row is selected, for example with the no-answer entry turned off and
        // no match.
        return mSelectedPosition == -1 ? null : getItem(mSelectedPosition);
    }
}
