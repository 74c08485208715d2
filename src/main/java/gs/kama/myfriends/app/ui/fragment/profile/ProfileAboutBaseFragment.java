/*
 * Shows a recycler list of profile "about" items and ties its scrolling to the page's toolbar
 * container. Scrolling shifts the toolbar by the scroll distance, and show or hide animates it
 * fully in or out. onFragmentSelected realigns the list's top padding and scroll position with the
 * toolbar's current translation. fixToolbarContainerPosition restores the stored offset after
 * layout. The adapter is created in onCreate, the views and listeners in onViewCreated, and the
 * views are released in onDestroyView.
 */
package gs.kama.myfriends.app.ui.fragment.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.octo.android.robospice.persistence.exception.SpiceException;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.profile.ProfileAboutBaseAdapter;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.listener.FabOnScrollListener;
import gs.kama.myfriends.app.ui.listener.HidingScrollListener;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.ui.view.recycler.NpaLinearLayoutManager;
import gs.kama.myfriends.app.ui.view.recycler.StubLayoutManager;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.List;

public class ProfileAboutBaseFragment extends BaseFragment implements ContentVisibleController.IErrorView {

    private RecyclerView mRecyclerView;
    private ProfileAboutBaseAdapter mAdapter;
    private ContentVisibleController mVisibleController;
    private LinearLayoutManager mLayoutManager;
    private HidingScrollListener mHidingScrollListener;

    public static ProfileAboutBaseFragment newInstance() {
        return new ProfileAboutBaseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per instance and is reused across view recreations.
        mAdapter = new ProfileAboutBaseAdapter(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_about_base, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The controller needs the page fragment's view, so it is created only when one exists.
        if (getPageFragment() != null) {
            mVisibleController = new ContentVisibleController(getPageFragment().getView(), view, this);
        }
        mLayoutManager = new NpaLinearLayoutManager(getContext());

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Must run before onFragmentSelected, which reads the mHidingScrollListener this call
        // creates.
        mRecyclerView.addOnScrollListener(getScrollListener());
        if (getPageFragment() != null) {
            List<View> fabButtons = getPageFragment().getFabButtons();
            mRecyclerView.addOnScrollListener(new FabOnScrollListener(fabButtons));
        }
        // Aligns padding and scroll position once, right after creation.
        onFragmentSelected();
        // Reports the visible state with no exception; this does nothing when no controller was
        // created.
        updateListVisibility();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mVisibleController = null;
        mLayoutManager = null;
        if (mRecyclerView != null) {
            // The adapter outlives the view, so it is detached, and a stub layout manager replaces
            // the real one before the view reference is dropped.
            mRecyclerView.setAdapter(null);
            mRecyclerView.setLayoutManager(new StubLayoutManager());
            mRecyclerView = null;
        }
    }

    /**
     * Page fragment is visible now, align list padding and scroll position with the toolbar
     */
    @Override
    public void onFragmentSelected() {
        // Applies before onViewCreated and after onDestroyView.
        if (mRecyclerView == null) {
            L.w("Cannot update feed list, views is not created yet.");
            return;
        }
        // Stops any fling so it cannot override the reposition below.
        mRecyclerView.stopScroll();

        int toolbarPadding = UIUtils.getToolbarHeight(getActivity());
        int tabsHeight = getResources().getDimensionPixelSize(R.dimen.tabs_height);
        // Worked example: a 56 px toolbar plus 48 px tabs gives 104 px top padding, with card
        // padding added on tablets.
        int paddingTop = toolbarPadding + tabsHeight;
        if (AndroidUtils.isTablet()) {
            paddingTop += getResources().getDimensionPixelSize(R.dimen.cardview_padding_top);
        }
        mRecyclerView.setPadding(
                mRecyclerView.getPaddingLeft(),
                paddingTop,
                mRecyclerView.getPaddingRight(),
                mRecyclerView.getPaddingBottom());

        int translateY = 0;
        View toolbarContainer = getToolbarContainer();
        if (toolbarContainer != null) {
            // The translation is 0 when the toolbar is shown and negative when it is pushed up;
            // onHide moves it to minus the toolbar height.
            translateY = (int) toolbarContainer.getTranslationY();
        }
        // The first item is offset by the same translation. The listener stores the negation, so a
        // toolbar at -56 gives an offset of 56, matching onMoved, which sets the translation to
        // minus the distance.
        mLayoutManager.scrollToPositionWithOffset(0, translateY);
        mHidingScrollListener.setToolbarOffset(-translateY);
    }

    @Override
    public int getHeaderColor() {
        return R.color.theme_feed_primary;
    }

    @Override
    public String getEmptyHeader() {
        return "$pageFeed.notFoundHeader";
    }

    @Override
    public String getEmptyText() {
        return "$pageFeed.notFoundText";
    }

    @Override
    public int getEmptyIcon() {
        return R.drawable.feed_placeholder_icn;
    }

    @Override
    public void onRetryClick() {

    }

    protected void updateListVisibility() {
        updateListVisibility(null);
    }

    protected void updateListVisibility(SpiceException exception) {
        if (mVisibleController != null) {
            mVisibleController.setVisibleState(false, exception);
        }
    }

    private RecyclerView.OnScrollListener getScrollListener() {
        // Both values are captured once, when the listener is built; later changes are not picked
        // up.
        final int toolbarHeight = UIUtils.getToolbarHeight(getActivity());
        final View toolbarContainer = getToolbarContainer();
        mHidingScrollListener = new HidingScrollListener(getActivity()){
            @Override
            public void onMoved(final int distance) {
                if (toolbarContainer != null) {
                    toolbarContainer.setTranslationY(-distance);
                }
                if (getView() != null) {
                    // Scrolling hides the keyboard unless the focused view is a MaterialEditText.
                    View focus = getView().findFocus();
                    if (!(focus instanceof MaterialEditText)) {
                        KeyboardUtils.hide(focus);
                    }
                }
            }

            @Override
            public void onShow() {
                if (toolbarContainer != null) {
                    toolbarContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                }
            }

            @Override
            public void onHide() {
                if (toolbarContainer != null) {
                    toolbarContainer.animate().translationY(-toolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
                }
            }
        };
        return mHidingScrollListener;
    }

    @Nullable
    private View getToolbarContainer() {
        View toolbarContainer = null;
        // A PageFragment parent is checked first. An AbstractProfileAboutFragment parent resolves
        // through its own PageFragment parent.
        if (getParentFragment() instanceof PageFragment) {
            PageFragment pageFragment = (PageFragment) getParentFragment();
            toolbarContainer = pageFragment.getToolbarContainer();
        } else if (getParentFragment() instanceof AbstractProfileAboutFragment) {
            AbstractProfileAboutFragment profileFragment = (AbstractProfileAboutFragment) getParentFragment();
            toolbarContainer = profileFragment.getToolbarContainer();
        }
        return toolbarContainer;
    }

    public void fixToolbarContainerPosition() {
        final View toolbarContainer = getToolbarContainer();
        if (toolbarContainer != null) {
            // Runs on each layout pass until the toolbar's translation reads 0. It then applies
            // the stored offset and removes itself; a stored offset of 56 sets the translation to
            // -56.
            toolbarContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Requires mHidingScrollListener, which exists only after onViewCreated has
                    // run.
                    int toolbarOffset = -mHidingScrollListener.getToolbarOffset();
                    float translationY = toolbarContainer.getTranslationY();
                    L.i("toolbarOffset: " + toolbarOffset + ", translationY: " + translationY);
                    if (translationY == 0) {
                        toolbarContainer.setTranslationY(toolbarOffset);
                        toolbarContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }
}
