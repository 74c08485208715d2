/*
 * Moves the fragment's toolbar container along with the list scroll through callbacks from
 * HidingScrollListener. onMoved shifts the toolbar up by the scrolled distance, onHide slides it
 * up by mToolbarHeight and onShow slides it back to 0. When the fragment has no toolbar container,
 * every callback does nothing.
 */
package gs.kama.myfriends.app.ui.listener;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.util.UIUtils;
import gs.kama.myfriends.app.util.simple.SimpleAnimationListener;

public class ToolbarHidingScrollListener extends HidingScrollListener {

    private final View mToolbarContainer;
    private final BaseFragment mFragment;
    private final RecyclerView mRecyclerView;

    public ToolbarHidingScrollListener(BaseFragment fragment, RecyclerView recyclerView) {
        super(fragment.getActivity());

        mFragment = fragment;
        mToolbarContainer = UIUtils.getToolbarContainer(fragment);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onMoved(int distance) {
        if (mToolbarContainer != null) mToolbarContainer.setTranslationY(-distance);
    }

    @Override
    public void onShow() {
        if (mToolbarContainer != null)
            mToolbarContainer.animate().translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2))
                    .setListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Once the toolbar is fully back, if every item fits on screen the
                            // RecyclerView is passed to UIUtils.updateRecyclerView along with this
                            // listener.
                            if (UIUtils.isAllItemsVisible(mRecyclerView))
                                UIUtils.updateRecyclerView(mFragment, mRecyclerView,
                                        ToolbarHidingScrollListener.this);
                        }
                    })
                    .start();
    }

    @Override
    public void onHide() {
        // Hiding accelerates the toolbar out while showing decelerates it in; both use the view's
        // property animator on translationY.
        if (mToolbarContainer != null)
            mToolbarContainer.animate().translationY(-mToolbarHeight)
                    .setInterpolator(new AccelerateInterpolator(2)).start();
    }
}
