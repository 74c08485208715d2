/*
 * Two-row single-choice adapter for gender, listing male and then female. The constructor selects
 * the row equal to the given gender and leaves no row selected when it matches neither, for
 * example null. Holders forward ticks to onClick, which moves the selection and redraws every row,
 * so each holder rebinds with only the new row checked and disabled. getRecyclerViewHeight gives
 * the pixel height needed to show all rows.
 */
package gs.kama.myfriends.app.adapter.profile;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.Gender;

import java.util.ArrayList;
import java.util.List;

public class GenderProfileAdapter extends RecyclerView.Adapter<GenderProfileHolder> implements View.OnClickListener {
    private static final int SELECTED_DEFAULT = -1;

    private LayoutInflater mLayoutInflater;

    private List<Gender> mItems = new ArrayList<>();
    private int mSelectedPosition = SELECTED_DEFAULT;
    private final int mItemHeight;

    public GenderProfileAdapter(Context context, Gender selectedGender) {
        mLayoutInflater = LayoutInflater.from(context);

        mItems.add(Gender.MALE);
        mItems.add(Gender.FEMALE);

        // The loop stops at the first match; with any other value mSelectedPosition stays -1.
        for (int i = 0; i < mItems.size(); i++) {
            Gender item = mItems.get(i);
            if (item == selectedGender) {
                mSelectedPosition = i;
                break;
            }
        }

        Resources resources = context.getResources();
        // This is the per-row height that getRecyclerViewHeight multiplies by the row count.
        mItemHeight = resources.getDimensionPixelSize(R.dimen.profile_advanced_item_height);
    }

    @Override
    public GenderProfileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GenderProfileHolder(
                mLayoutInflater.inflate(R.layout.list_item_advanced_option_profile, parent, false),
                this);
    }

    @Override
    public void onBindViewHolder(GenderProfileHolder holder, int position) {
        holder.bind(this, position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public Gender getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Package-private; GenderProfileHolder uses it during bind to set both the checked and the
     * enabled state.
     */
    boolean isSelectedItem(int position) {
        return position == mSelectedPosition;
    }

    @Override
    public void onClick(View view) {
        int selectedPosition = (Integer) view.getTag();

        if (selectedPosition != mSelectedPosition) {
            mSelectedPosition = selectedPosition;
            // A full redraw is needed because the previously selected row must also be unticked
            // and enabled again.
            notifyDataSetChanged();
        }
    }

    public Gender getSelectedItem() {
        return mSelectedPosition == -1 ? null : getItem(mSelectedPosition);
    }

    public int getRecyclerViewHeight() {
        // For example, 2 rows at 56 px give 112 px.
        return mItemHeight * getItemCount();
    }
}
