/*
 * A base page that hosts a wish content fragment. It inflates the container layout, centres the
 * wish container horizontally on tablets, and places the subclass's content fragment into the wish
 * frame once. On phones, it can tint the toolbar and status bar by wish type. By default it uses
 * the wish theme colours, a back home button, no toolbar shadow and an options menu.
 */
package gs.kama.myfriends.app.ui.fragment.wishes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.wish.WishType;
import gs.kama.myfriends.app.api.model.wish.WishTypeResourceData;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.util.AndroidUtils;

public abstract class AbstractWishPageFragment extends PageFragment {

  @Override
  protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_page_wish_container, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (AndroidUtils.isTablet()) {
      View wishContainerTablet = view.findViewById(R.id.wish_container);
      if (wishContainerTablet != null) {

        // The cast assumes wish_container sits inside a RelativeLayout; another parent type would
        // throw here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wishContainerTablet.getLayoutParams();
        if (params != null) {
          params.addRule(RelativeLayout.CENTER_HORIZONTAL);
          wishContainerTablet.setLayoutParams(params);

          // Re-measures the view so the newly added centring rule takes effect.
          wishContainerTablet.requestLayout();
        }
      }
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setHasOptionsMenu(true);

    // The content is inserted only when the frame is empty, so a child restored after recreation
    // is kept instead of replaced.
    if (getWishAddMapFragment() == null) {
      getChildFragmentManager()
          .beginTransaction()
          .replace(getWishFrameId(), getFragmentContent())
          .commit();
    }
  }

  /**
   * Both insertion and lookup use this id, so a subclass overriding it moves both together.
   */
  protected int getWishFrameId() {
    return R.id.frame_wish_content;
  }

  protected abstract Fragment getFragmentContent();

  protected Fragment getWishAddMapFragment() {
    return getChildFragmentManager().findFragmentById(getWishFrameId());
  }

  /**
   * On tablets the toolbar keeps its theme colours; only phones are tinted by wish type.
   */
  protected void setupToolbarWishColor(int wishTypeId) {
    if (!AndroidUtils.isTablet()) {
      WishTypeResourceData wishTypeRes = WishType.getResourceWishType(wishTypeId);

      // The status bar gets a darker shade of the wish colour, and the toolbar the base colour.
      updateColorStatusBarInt(wishTypeRes.getColorDarker(getResources()));
      updateToolbarColor(wishTypeRes.getColorResId());
    }
  }

  @Override
  public PageFragment.ToolbarHomeButtonType getToolbarHomeButtonType() {
    return PageFragment.ToolbarHomeButtonType.BACK;
  }

  @Override
  protected int getStatusBarColorId() {
    return R.color.theme_wish_primary_dark;
  }

  @Override
  public int getToolbarBarColorId() {
    return R.color.theme_wish_primary;
  }

  @Override
  public boolean isShowToolbarShadow() {
    return false;
  }

}
