/*
 * Full-screen page that hosts the marketing notification details as a child fragment. It gives the
 * toolbar a white background and a grey close button, and turns the navigation drawer off for as
 * long as its view exists. The message passed to newInstance travels through the arguments bundle
 * and is handed on unchanged to MarketingDetailsFragment, which draws the actual content.
 */
package gs.kama.myfriends.app.ui.fragment.contest;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.comet.message.MarketingNotificationMessage;
import gs.kama.myfriends.app.ui.fragment.PageFragment;

public class ContestDetailsFragment extends PageFragment {
    private static final String EXTRA_KEY_MESSAGE = "EXTRA_KEY_MESSAGE";

    /**
     * The message goes into the arguments as a Serializable, so it survives recreation of the
     * fragment.
     */
    public static ContestDetailsFragment newInstance(MarketingNotificationMessage message) {
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_MESSAGE, message);
        final ContestDetailsFragment fragment = new ContestDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_marketing_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with onDestroyView, which turns the drawer back on when this page's view goes
        // away.
        getNavigationManager().setDrawerEnabled(false);
        Toolbar toolbar = getToolbar();
        if (null != toolbar) {
            toolbar.setTitleTextColor(Color.parseColor("#d6303447"));
        }
        final MarketingNotificationMessage message = (MarketingNotificationMessage) getArguments().getSerializable(EXTRA_KEY_MESSAGE);
        final MarketingDetailsFragment detailsFragment = MarketingDetailsFragment.newInstance(message);
        // After recreation the child fragment manager restores the earlier child into the
        // container. Adding only when the container is empty avoids stacking a second copy on top
        // of it.
        if (getChildFragmentManager().findFragmentById(R.id.container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.container, detailsFragment).commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getNavigationManager().setDrawerEnabled(true);
    }

    @Override
    protected String getTitleKey() {
        return "$contest.myfriendsNews";
    }

    @Override
    protected boolean isToolbarHidden() {
        return false;
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.theme_post_primary_dark;
    }

    @Override
    public int getToolbarBarColorId() {
        return android.R.color.white;
    }

    @Override
    public ToolbarHomeButtonType getToolbarHomeButtonType() {
        return ToolbarHomeButtonType.CLOSE_GREY;
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Post Screen";
    }
}
