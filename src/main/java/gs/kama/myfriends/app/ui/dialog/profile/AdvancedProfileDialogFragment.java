/*
 * Shows a single-choice list of advanced profile options, such as education, profession or income,
 * with the current choice preselected. The option type and the selected item come from the
 * arguments and are read in onCreate. The base class's onViewCreated then installs the adapter
 * that getAdapter creates lazily. If that adapter is still empty, the options are fetched over the
 * network. The response is narrowed to the list for the current type, with professions sorted by
 * localized name, then handed to the adapter and scrolled to the selection. On Done, the adapter's
 * selected item goes to the registered listener.
 */
package gs.kama.myfriends.app.ui.dialog.profile;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.adapter.profile.AdvancedOptionProfileType;
import gs.kama.myfriends.app.adapter.profile.AdvancedOptionsAdapter;
import gs.kama.myfriends.app.api.model.AdvancedOptions;
import gs.kama.myfriends.app.api.model.profile.AdvancedProfileItem;
import gs.kama.myfriends.app.api.network.request.profile.ProfileAdvancedOptionsRequest;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.util.DialogUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdvancedProfileDialogFragment extends BaseAdvancedProfileDialogFragment {

    /**
     * Key for the option type; the selected-item key is inherited from the base class.
     */
    private static final String EXTRA_KEY_DETAIL_ITEM = "EXTRA_KEY_DETAIL_ITEM";

    private AdvancedProfileItem mSelectedOptionItem;

    private AdvancedOptionProfileType mOptionProfileType;

    protected AdvancedOptionsAdapter mAdapter;

    public static AdvancedProfileDialogFragment newInstance(AdvancedProfileItem selectedItem, AdvancedOptionProfileType item) {
        AdvancedProfileDialogFragment fragment = new AdvancedProfileDialogFragment();
        fragment.setArguments(getBundle(selectedItem, item));
        // Because the instance is retained, mAdapter and its items survive a configuration change,
        // so the isEmpty check in onViewCreated skips a second request.
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * This method is protected and static so that MeasurementProfileDialogFragment can build
     * exactly the same arguments.
     */
    protected static Bundle getBundle(AdvancedProfileItem selectedItem, AdvancedOptionProfileType item) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_SELECTED_ITEM, selectedItem);
        args.putSerializable(EXTRA_KEY_DETAIL_ITEM, item);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get selected profile item
        mSelectedOptionItem = (AdvancedProfileItem) getArguments().getSerializable(EXTRA_KEY_SELECTED_ITEM);
        // Get advanced option profile type
        mOptionProfileType = (AdvancedOptionProfileType) getArguments().getSerializable(EXTRA_KEY_DETAIL_ITEM);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Init items list
        if (mAdapter.isEmpty()) {
            requestAdvancedOptions();
        }

        // Invalidate title of dialog
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mTitleTextView.invalidate();
            }
        });

    }

    @Override
    protected String getTitleDialog() {
        // The base class calls this from its onViewCreated, after onCreate has set
        // mOptionProfileType.
        return getLocalizedText(mOptionProfileType.getTitle());
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new AdvancedOptionsAdapter(getActivity());
        }
        return mAdapter;
    }

    /**
     * A null list, as getOptionItems returns for unmatched types, leaves the adapter untouched.
     * Otherwise the list is set together with the preselected item, and the layout scrolls to the
     * position the adapter reports for that selection.
     */
    protected void setupItems(List<AdvancedProfileItem> optionItems) {
        if (optionItems != null) {
            mAdapter.setAdvancedOptions(mSelectedOptionItem, optionItems);
            mLayoutManager.scrollToPosition(mAdapter.getSelectItemPosition());
        }
    }

    private void requestAdvancedOptions() {
        // NoNetworkException failures are ignored and leave the list empty. Any other
        // SpiceException is shown to the user as an error dialog.
        getSpiceHelper().executeRequest(new ProfileAdvancedOptionsRequest(), new RequestListener<AdvancedOptions>() {

            @Override
            public void onRequestSuccess(AdvancedOptions result) {
                setupItems(getOptionItems(result));
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (!(spiceException instanceof NoNetworkException)) {
                    DialogUtils.showError(getActivity(), spiceException);
                }
            }
        });
    }

    /**
     * Picks the one list from AdvancedOptions that matches mOptionProfileType; any type without a
     * case returns null.
     */
    private List<AdvancedProfileItem> getOptionItems(AdvancedOptions options) {
        List<AdvancedProfileItem> items = null;
        switch (mOptionProfileType) {
            case EDUCATION: {
                items = options.getEducations();
                break;
            }

            case PROFESSION: {
                items = options.getProfessions();
                // Sorting happens in place, so the profession list held by the AdvancedOptions
                // result is itself reordered.
                Collections.sort(items, sProfessionComparator);
                break;
            }

            case MARITAL_STATUS: {
                items = options.getMaritalStatuses();
                break;
            }

            case INCOME: {
                items = options.getIncomes();
                break;
            }

            case SMOKE: {
                items = options.getSmokingHabits();
                break;
            }

            case DRINK: {
                items = options.getDrinkingHabits();
                break;
            }

            case RELIGION: {
                items = options.getReligious();
                break;
            }

            default: {
                break;
            }
        }
        return items;
    }

    /**
     * Sorts professions due to items' code (localized title)
     */
    private static final Comparator<AdvancedProfileItem> sProfessionComparator = new Comparator<AdvancedProfileItem>() {
        @Override
        public int compare(AdvancedProfileItem lhs, AdvancedProfileItem rhs) {

            String productName1 = Localization.getString(String.format("$%s", lhs.getCode()));
            String productName2 = Localization.getString(String.format("$%s", rhs.getCode()));
            return productName1.compareToIgnoreCase(productName2);
        }
    };

    /**
     * Called with both the option type and the chosen item, so a single listener can serve dialogs
     * for several types.
     */
    public interface OnSelectAdvancedItemListener {

        void onSelectAdvancedItem(AdvancedOptionProfileType optionItem, AdvancedProfileItem item);
    }

    private OnSelectAdvancedItemListener mListener;

    public void setSelectAdvancedItemListener(OnSelectAdvancedItemListener listener) {
        mListener = listener;
    }

    /**
     * Runs only when a listener is set and the adapter has a selection; otherwise Done only closes
     * the dialog, which the base onClick does.
     */
    @Override
    protected void OnProtectedDoneButtonClick(View view) {
        if (mListener != null && mAdapter.getSelectedItem() != null) {
            mListener.onSelectAdvancedItem(mOptionProfileType, mAdapter.getSelectedItem());
        }
    }
}
