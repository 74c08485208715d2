/*
 * Extends the library's MultiSelector so that one registered listener hears about each selection
 * change made through setSelected or clearSelections, after the superclass has updated its state.
 */
package gs.kama.myfriends.app.util;

import com.bignerdranch.android.multiselector.MultiSelector;

public class ObservableMultiSelector extends MultiSelector {

    private MultiSelectorListener mListener;

    @Override
    public void setSelected(int position, long id, boolean isSelected) {
        super.setSelected(position, id, isSelected);
        notifyListener();
    }

    @Override
    public void clearSelections() {
        super.clearSelections();
        notifyListener();
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onSelectionChanged();
        }
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setListener(MultiSelectorListener listener) {
        mListener = listener;
    }

    public static interface MultiSelectorListener {

        void onSelectionChanged();
    }
}
