/*
 * Full-screen form for sending one gift, used on phones. The gift, category and profile arguments
 * are passed unchanged to a BaseGiftPresentFragment child placed in the container view. The
 * toolbar's send button delegates to that child's coin request. When a GiftPresentedEvent arrives,
 * the screen pops itself off the back stack.
 */
package gs.kama.myfriends.app.ui.fragment.gifts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.gift.Gift;
import gs.kama.myfriends.app.api.model.gift.GiftCategory;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.event.gifts.GiftEvent;
import gs.kama.myfriends.app.event.gifts.GiftEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.PageFragment;

public class GiftPresentFragment extends PageFragment implements GiftEventListener.GiftPresented {

    private BaseGiftPresentFragment mBaseGiftPresentFragment;

    /**
     * The bundle goes unchanged to BaseGiftPresentFragment.newInstance in onCreate, so these three
     * keys are exactly what the child receives.
     */
    public static GiftPresentFragment newInstance(Gift gift, GiftCategory category, Profile profile) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("gift", gift);
        arguments.putSerializable("category", category);
        arguments.putSerializable("profile", profile);
        GiftPresentFragment fragment = new GiftPresentFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getEventBus().register(this);
        mBaseGiftPresentFragment = (BaseGiftPresentFragment) getChildFragmentManager()
              .findFragmentById(R.id.container);
        // Adds the child only when the child manager has not already restored its own child.
        if (mBaseGiftPresentFragment == null) {
            // Reuses this fragment's own argument bundle for the child instead of copying the
            // values.
            mBaseGiftPresentFragment = BaseGiftPresentFragment.newInstance(getArguments());
            // The commit is only scheduled here. The child ends up in the R.id.container view of
            // the layout inflated in onCreateContentView.
            getChildFragmentManager().beginTransaction().add(R.id.container, mBaseGiftPresentFragment).commit();
        }
    }

    @Override protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                                 @Nullable Bundle savedInstanceState) {
        // This layout has to provide R.id.container, because the child fragment is added to that
        // id.
        return inflater.inflate(R.layout.view_frame_container, container, false);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and the send button appears.
        setHasOptionsMenu(true);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        createGiftPresentMenu(menu, inflater);
    }

    private void createGiftPresentMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_gift_present, menu);
        MenuItem giftPresentMenu = menu.findItem(R.id.menu_item_gift_present);
        if (giftPresentMenu != null) {
            TextView giftPresentButton = (TextView) MenuItemCompat.getActionView(giftPresentMenu)
                  .findViewById(R.id.gift_present_button_menu);
            // The button label comes from Localization by key, not from a string resource.
            giftPresentButton.setText(Localization.getString("$sendGiftPopup.sendButton"));
            MenuItemCompat.getActionView(giftPresentMenu).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Guards against the click arriving before onCreate has assigned the child.
                    if (mBaseGiftPresentFragment != null) {
                        // Sending starts with the child's coin balance request; whatever follows
                        // happens inside the child.
                        mBaseGiftPresentFragment.performUserCoinsRequest();
                    }
                }
            });
        }
    }

    @Override
    public ToolbarHomeButtonType getToolbarHomeButtonType() {
        // Shows a close button rather than back, unlike the category screen.
        return ToolbarHomeButtonType.CLOSE;
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.theme_gift_primary_dark;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.theme_gift_primary;
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Send gift Screen";
    }

    @Override
    public void onEventMainThread(GiftEvent.GiftPresentedEvent event) {
        // Closes this screen once the gift has been presented.
        getNavigationManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so no events reach the fragment after it is
        // destroyed.
        getEventBus().unregister(this);
        super.onDestroy();
    }
}
