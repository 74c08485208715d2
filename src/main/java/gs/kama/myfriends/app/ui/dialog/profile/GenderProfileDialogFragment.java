/*
 * Lets the user pick a gender on the base list dialog. The current Gender comes from the arguments
 * and seeds the adapter's selection. The list's height is fixed to a value given by the adapter.
 * On Done, the selected gender goes to the listener if both are present.
 */
package gs.kama.myfriends.app.ui.dialog.profile;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.adapter.profile.GenderProfileAdapter;
import gs.kama.myfriends.app.api.model.profile.Gender;

public class GenderProfileDialogFragment extends BaseAdvancedProfileDialogFragment {

    private GenderProfileAdapter mAdapter;

    private Gender mCurrentGender;

    public interface OnSelectGenderItemListener {

        void onSelectGenderItem(Gender item);
    }

    private OnSelectGenderItemListener mListener;

    public static GenderProfileDialogFragment newInstance(Gender selectedItem) {
        Bundle args = new Bundle();
        args.putSerializable(BaseAdvancedProfileDialogFragment.EXTRA_KEY_SELECTED_ITEM, selectedItem);
        GenderProfileDialogFragment fragment = new GenderProfileDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must be read in onCreate, because the base onViewCreated calls getAdapter, which
        // passes mCurrentGender to the adapter constructor.
        mCurrentGender = (Gender) getArguments().getSerializable(EXTRA_KEY_SELECTED_ITEM);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated has found mRecyclerView; the list's height is replaced by
        // the one computed by the adapter.
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        layoutParams.height = getAdapter().getRecyclerViewHeight();
        mRecyclerView.setLayoutParams(layoutParams);
    }

    @Override
    protected String getTitleDialog() {
        return getLocalizedText("$profileFields.gender");
    }

    /**
     * The narrower return type lets onViewCreated call getRecyclerViewHeight without a cast.
     */
    @Override
    protected GenderProfileAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new GenderProfileAdapter(getActivity(), mCurrentGender);
        }
        return mAdapter;
    }

    public void setSelectGenderItemListener(OnSelectGenderItemListener listener) {
        mListener = listener;
    }

    @Override
    protected void OnProtectedDoneButtonClick(View view) {
        // With no listener or no selection, Done only closes the dialog.
        if (mListener != null && mAdapter.getSelectedItem() != null) {
            mListener.onSelectGenderItem(mAdapter.getSelectedItem());
        }
    }
}
