/*
 * Base screen for purchase lists: it inflates a vertical RecyclerView, starts billing-helper setup
 * once the activity exists, and waits for IabSetupFinishedEvent before loading the catalogue. That
 * event schedules a server request one second later on a Handler. The ArrayList<K> response fills
 * the lazily built adapter, switches the ContentVisibleController to content or empty, and passes
 * the adapter's external ids to requestPurchaseDetails. The inventory event later merges store
 * details into the same adapter. Subclasses supply the adapter, the request and the analytics
 * hooks.
 */
package gs.kama.myfriends.app.ui.fragment.purchases;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.purchases.BasePurchaseAdapter;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.event.purchases.IabHelperEvent;
import gs.kama.myfriends.app.event.purchases.PurchaseEventListener;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.recycler.VerticalSpacesItemDecoration;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractPurchaseFragment<K> extends BasePurchaseFragment
        implements PurchaseEventListener.IabSetupFinished, PurchaseEventListener.QueryInventoryFinished {

    /**
     * Bound to the Looper of the thread that constructs the fragment; it holds the delayed
     * catalogue request so onDestroyView can cancel it.
     */
    private final Handler mHandler = new Handler();

    /**
     * Kept in a field so the same instance can be both posted and removed, because removeCallbacks
     * matches by identity.
     */
    private final Runnable mRequestRunnable = new Runnable() {
        @Override
        public void run() {
            performPurchaseRequest();
        }
    };
    /**
     * Created on the first getAdapter call and kept for the fragment's life, so a recreated view
     * is given the same adapter and its items.
     */
    private BasePurchaseAdapter mAdapter;
    private ContentVisibleController mVisibleController;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purchase_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must exist before any request callback runs, since both the success and the failure path
        // switch its state.
        mVisibleController = new ContentVisibleController(view, null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(getAdapter());

        // Extra spacing between rows only on tablets.
        if (AndroidUtils.isTablet()) {
            recyclerView.addItemDecoration(new VerticalSpacesItemDecoration(getActivity(), 8));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Billing setup starts here; the list request itself waits for IabSetupFinishedEvent.
        startSetupIabHelper();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels a request still pending from the one-second delay so it cannot run after the
        // view, which the visible controller was built on, is gone.
        mHandler.removeCallbacks(mRequestRunnable);
    }

    /**
     * Subclasses should call this rather than getAdapterPurchase, which would build a second
     * adapter that the RecyclerView never sees.
     */
    @NotNull
    protected BasePurchaseAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = getAdapterPurchase();
        }

        return mAdapter;
    }

    @NotNull
    protected abstract BasePurchaseAdapter getAdapterPurchase();

    protected abstract BaseRequest getPurchaseRequest();

    /**
     * On success the items replace the adapter content; an empty list shows the empty state and
     * skips the details lookup, otherwise store details for the listed external ids are requested
     * and the content is shown.
     */
    private void performPurchaseRequest() {
        getSpiceHelper().executeRequest(getPurchaseRequest(), new RequestListener<ArrayList<K>>() {
            @Override
            public void onRequestSuccess(ArrayList<K> result) {
                getAdapter().setItems(result);

                if (getAdapter().isEmpty()) {
                    setEmpty();
                } else {
                    requestPurchaseDetails(getAdapter().getExternalIds());
                    mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
                }
            }

            // With nothing loaded, a failure only shows the empty state; if earlier items are
            // still in the adapter they stay visible and the error is shown in a dialog instead.
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (getAdapter().isEmpty()) {
                    setEmpty();
                } else {
                    mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
                    DialogUtils.showError(getActivity(), spiceException);
                }
            }
        }, true);
    }

    private void setEmpty() {
        mVisibleController.setVisibleState(ContentVisibleState.EMPTY);
    }

    @Override
    public PageFragment.ToolbarHomeButtonType getToolbarHomeButtonType() {
        // Tablets get a close button, phones a back button.
        return AndroidUtils.isTablet() ? PageFragment.ToolbarHomeButtonType.CLOSE : PageFragment.ToolbarHomeButtonType.BACK;
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.theme_purchase_primary_dark;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.theme_purchase_primary;
    }

    @Override
    public void onEventMainThread(IabHelperEvent.IabSetupFinishedEvent event) {
        // Each setup event posts another run one second later; pending runs are removed only in
        // onDestroyView.
        mHandler.postDelayed(mRequestRunnable, 1000);
    }

    @Override
    public void onEventMainThread(IabHelperEvent.QueryInventoryFinishedEvent event) {
        // A null event is ignored; otherwise the inventory updates the adapter before the
        // analytics products are built from it.
        if (event != null) {
            getAdapter().updatePurchaseDetails(event.getInventory());
            setupProductsForGA(getAdapter());
        }
    }
}
