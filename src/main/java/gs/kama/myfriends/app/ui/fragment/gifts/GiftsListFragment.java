/*
 * Shows one category's gifts in a staggered grid and loads them page by page. The category and
 * profile come from the arguments. The adapter is created in onCreate and survives view
 * recreation. The first page loads while the adapter is empty; later pages are triggered by
 * scrolling to the end and continue from the last item's sort value, requesting twice a screenful
 * per call. A ContentVisibleController switches between the loading, content and empty states.
 * Tapping a premium gift offers premium access. Tapping any other gift opens a send dialog on
 * tablets or pushes GiftPresentFragment otherwise.
 */
package gs.kama.myfriends.app.ui.fragment.gifts;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.gifts.GiftAdapter;
import gs.kama.myfriends.app.adapter.gifts.OnGiftClickListener;
import gs.kama.myfriends.app.api.model.gift.Gift;
import gs.kama.myfriends.app.api.model.gift.GiftCategory;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.gift.GiftsByCategoryRequest;
import gs.kama.myfriends.app.model.FooterLoading;
import gs.kama.myfriends.app.ui.dialog.gift.GiftPresentDialog;
import gs.kama.myfriends.app.ui.dialog.purchase.PremiumAccountBottomSheetDialog;
import gs.kama.myfriends.app.ui.dialog.purchase.PremiumFeature;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.listener.PicassoRecyclerViewListener;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.recycler.NpaStaggeredGridLayoutManager;
import gs.kama.myfriends.app.ui.view.recycler.SquareItemDecoration;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.UIUtils;

public class GiftsListFragment extends BaseFragment implements View.OnClickListener, OnGiftClickListener {

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String CATEGORY_GIFTS = "categoryGifts";
    private static final String PROFILE = "profile";

    private GiftCategory mGiftCategory;
    private Profile mProfile;
    private GiftAdapter mGiftAdapter;
    private StaggeredGridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private ContentVisibleController mVisibleController;

    public static GiftsListFragment newInstance(GiftCategory category, Profile profile) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(CATEGORY_GIFTS, category);
        bundle.putSerializable(PROFILE, profile);
        GiftsListFragment fragment = new GiftsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mGiftCategory = (GiftCategory) getArguments().getSerializable(CATEGORY_GIFTS);
            mProfile = (Profile) getArguments().getSerializable(PROFILE);
        }
        // Created before any view exists and never replaced, so loaded gifts survive until the
        // fragment itself is destroyed.
        mGiftAdapter = new GiftAdapter(getActivity(), this);
        // The footer is hidden until a next-page load starts. Its visibility also serves as the
        // "load in progress" flag checked by the scroll listener.
        mGiftAdapter.setFooter(new FooterLoading());
        mGiftAdapter.hideFooter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gifts_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The controller is built from the enclosing page fragment's view and this fragment's
        // view, so it has to be created here, after the page view exists.
        mVisibleController = new ContentVisibleController(getPageFragment().getView(), view, null);

        // Columns are the screen width divided by the item size, e.g. 1080 px / 270 px = 4
        // columns.
        mLayoutManager = new NpaStaggeredGridLayoutManager(getColumnsCount(), StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView = ((RecyclerView) view.findViewById(R.id.recycler_view));
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new SquareItemDecoration(getActivity(), AndroidUtils.isMobile() ? 4 : 6));
        mRecyclerView.setAdapter(mGiftAdapter);

        mRecyclerView.addOnScrollListener(giftsScrollListener);
        mRecyclerView.addOnScrollListener(new PicassoRecyclerViewListener(GiftAdapter.TAG));

        // Posted so it runs after the view has been laid out; each time the view is created, the
        // grid starts at the first item.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mLayoutManager.scrollToPosition(0);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter already holds items when only the view was recreated. In that case nothing
        // is requested and the content is shown straight away.
        if (mGiftAdapter.isEmpty()) {
            performGiftsRequest();
        } else {
            mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the retry button id does anything. It reloads through performGiftsRequest, which
        // continues after the last loaded item if there is one.
        switch (view.getId()) {
            case R.id.retry_button:
                performGiftsRequest();
                break;
        }
    }

    private void performGiftsRequest() {
        int columnsCount = getColumnsCount();
        int rowsCount = getRowsCount();
        // Asks for two screens' worth of items. For example, 4 columns and 1920 / 270 = 7 rows
        // give a limit of 56.
        int limit = columnsCount * rowsCount * 2;

        // A first load shows the full loading state, while later loads show the footer, which also
        // stops the scroll listener from firing again.
        if (mGiftAdapter.isEmpty()) {
            mVisibleController.setVisibleState(ContentVisibleState.LOADING);
        } else {
            mGiftAdapter.showFooter();
        }
        GiftsByCategoryRequest giftsByCategoryRequest = new GiftsByCategoryRequest(mGiftCategory.getId());
        // Sends a starting point only when the last sort value is positive; otherwise the request
        // starts from the beginning of the category.
        if (mGiftAdapter.getLastItemSortValue() > 0) {
            giftsByCategoryRequest.setFrom((long) mGiftAdapter.getLastItemSortValue());
        }
        giftsByCategoryRequest.setLimit(limit);
        getSpiceHelper().executeRequest(giftsByCategoryRequest, new RequestListener<Gift.List>() {
            @Override
            public void onRequestSuccess(Gift.List result) {
                mGiftAdapter.addItems(result);
                // An empty page marks the end of the category, and the scroll listener stops
                // asking for more.
                mGiftAdapter.setHasItemsToLoad(!result.isEmpty());
                mGiftAdapter.hideFooter();
                // Checked after adding, so the empty state appears only when no items have ever
                // been loaded.
                if (mGiftAdapter.isEmpty()) {
                    setEmpty();
                } else {
                    mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mGiftAdapter.hideFooter();
                // A failure with nothing loaded shows the empty state with no dialog; a failed
                // later page keeps the content and shows the error.
                if (mGiftAdapter.isEmpty()) {
                    setEmpty();
                } else {
                    mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
                    DialogUtils.showError(getActivity(), spiceException);
                }
            }
        });
    }

    private RecyclerView.OnScrollListener giftsScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            // The first visible position in the first span plus the number of attached children
            // approximates the position just past the screen. For example, 40 + 16 = 56 reaches a
            // total of 56 items and triggers a load.
            int lastItemInScreen = mLayoutManager.findFirstVisibleItemPositions(null)[0] + visibleItemCount;
            // Loads another page only when there are items already, more may exist, the end has
            // been reached and no load is running (the footer is hidden).
            if (!mGiftAdapter.isEmpty() && mGiftAdapter.hasItemsToLoad() && (lastItemInScreen >= totalItemCount)
                  && !mGiftAdapter.isShowFooter()) {
                performGiftsRequest();
            }
        }
    };

    private void setEmpty() {
        mVisibleController.setVisibleState(ContentVisibleState.EMPTY);
    }

    @Override
    public void onGiftClick(Gift gift) {
        getAnalyticsEventSender().giftClick();
        // A premium gift only opens the premium offer sheet; no send screen is shown.
        if (gift.isPremium()) {
            PremiumAccountBottomSheetDialog dialog = PremiumAccountBottomSheetDialog.newInstance(PremiumFeature.PREMIUM_GIFTS_ACCESS);
            dialog.show(getChildFragmentManager(), PremiumAccountBottomSheetDialog.TAG);
        } else {
            if (AndroidUtils.isTablet()) {
                GiftPresentDialog dialogFragment = GiftPresentDialog.newInstance(gift, mGiftCategory, mProfile);
                dialogFragment.show(getChildFragmentManager(), GiftPresentDialog.TAG);
                PageFragment fragment = getPageFragment();
                if (fragment != null) {
                    // Hands the dialog to the enclosing page fragment, but only when one exists.
                    fragment.setDialog(dialogFragment);
                }
            } else {
                // On non-tablets the send form is pushed as a full navigation child.
                getNavigationManager().addChild(GiftPresentFragment.newInstance(gift, mGiftCategory, mProfile));
            }
        }
    }

    private int getColumnsCount() {
        Point screenSize = UIUtils.getScreenSize(getActivity());
        int listItemSize = getResources().getDimensionPixelSize(R.dimen.list_item_gift);
        // Integer division, so a partial column is dropped.
        return screenSize.x / listItemSize;
    }

    private int getRowsCount() {
        Point screenSize = UIUtils.getScreenSize(getActivity());
        int listItemSize = getResources().getDimensionPixelSize(R.dimen.list_item_gift);
        // Same integer division as the column count, using the screen height.
        return screenSize.y / listItemSize;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRecyclerView != null) {
            // Detaching the adapter unregisters the RecyclerView's observer from it. This matters
            // because the adapter outlives the view and would otherwise keep a reference to the
            // destroyed list.
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }
    }
}
