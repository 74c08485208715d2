/*
 * A base for wish fragments that holds an event bus registration from onCreate to onDestroy. It
 * adds the subclass's map fragment into the map_content container once, and offers a tablet
 * card-colouring helper. getMapFragment casts whatever sits in map_content to WishViewMapFragment,
 * so getWishMapFragment is expected to return that type.
 */
package gs.kama.myfriends.app.ui.fragment.wishes;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.View;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.wish.WishTypeResourceData;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.util.AndroidUtils;

public abstract class AbstractWishFragment extends BaseFragment {

  public static enum WishSource {
    wishes, profile
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getEventBus().register(this);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initMapFragment();
  }

  protected void initMapFragment() {
    // The child fragment manager restores existing children after recreation, so the check
    // prevents adding a second map on top.
    if (getMapFragment() == null) {
      getChildFragmentManager()
          .beginTransaction()
          .add(R.id.map_content, getWishMapFragment())
          .commit();
    }
  }

  protected abstract Fragment getWishMapFragment();

  protected WishViewMapFragment getMapFragment() {
    // The cast throws if a fragment of another type occupies map_content.
    return (WishViewMapFragment) getChildFragmentManager().findFragmentById(R.id.map_content);
  }

  /**
   * Applies only on tablets before Lollipop and needs a parent fragment whose view holds the
   * wish_container card.
   */
  protected void setColorBackgroundCardViewTablet(WishTypeResourceData wishTypeRes) {
    if (AndroidUtils.isTablet()) {
      View parentView = getParentFragment().getView();
      if (parentView != null) {
        CardView wishContainerTablet = (CardView) parentView.findViewById(R.id.wish_container);

        if (wishContainerTablet != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          wishContainerTablet.setCardBackgroundColor(getResources().getColor(wishTypeRes.getColorResId()));
        }
      }
    }
  }

  @Override
  public void onDestroy() {
    // Mirrors the registration in onCreate so the bus stops delivering events to a destroyed
    // fragment.
    getEventBus().unregister(this);
    super.onDestroy();
  }
}
