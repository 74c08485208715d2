/*
 * Shows a wish's place on a map as one custom pin and, when no place was supplied, lets the user
 * choose it. The factories pack the wish type, a dialog flag and an optional place into arguments.
 * onCreate reads them, builds the pin icon and enters change-location mode only when the place is
 * absent. Every later move of the pin goes through updateItemOnMap, which also posts the new point
 * on the event bus.
 */
package gs.kama.myfriends.app.ui.fragment.wishes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.wish.WishType;
import gs.kama.myfriends.app.event.map.MapEvent;
import gs.kama.myfriends.app.ui.fragment.map.AbstractMapFragment;

public class WishViewMapFragment extends AbstractMapFragment {

  private static final String WISH_TYPE = "wishType";
  private static final String WISH_PLACE = "wishPlace";

  private static final int ADD_WISH_DEFAULT_ZOOM = 13;
  private static final int WISH_DEFAULT_ZOOM = 13;


  /**
   * The single wish pin on the map; null until updateItemOnMap first needs it.
   */
  private Marker mMarkerWish;
  private LatLng mWishPlace;
  private Drawable mWishIcon;
  private boolean mIsChangeLocationMode;

  public static WishViewMapFragment newInstance(int wishType, boolean changeLocation) {
    final Bundle args = new Bundle();
    args.putInt(WISH_TYPE, wishType);
    // The caller's flag goes into the inherited dialog field; change-location mode depends only on
    // whether a place was given.
    args.putBoolean("show_dialog", changeLocation);
    final WishViewMapFragment fragment = new WishViewMapFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * A null latLng gives the same result as the other factory: with no stored place, the fragment
   * starts in change-location mode.
   */
  public static WishViewMapFragment newInstance(int wishType, boolean new_wish, LatLng latLng) {
    final Bundle args = new Bundle();
    args.putInt(WISH_TYPE, wishType);
    args.putBoolean("show_dialog", new_wish);
    args.putParcelable(WISH_PLACE, latLng);
    final WishViewMapFragment fragment = new WishViewMapFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override protected int getDefaultZoom() {
    return WISH_DEFAULT_ZOOM;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int mWishType = getArguments().getInt(WISH_TYPE);
    mWishPlace = (LatLng) getArguments().getParcelable(WISH_PLACE);
    mWishIcon = createWishPin(mWishType);
    mShowLocationDialog = getArguments().getBoolean("show_dialog");
    mIsChangeLocationMode = mWishPlace == null;
  }

  /**
   * Stretches the map pin over the whole bitmap, then draws the type icon as a square of
   * wish_pin_icon_size whose top-left corner is at the bounce_left and bounce_top offsets; offsets
   * 4 and 3 with size 20 give bounds 4,3 to 24,23.
   */
  private Drawable createWishPin(int mWishType) {
    final Drawable base = getResources().getDrawable(WishType.getResourceWishType(mWishType).getIconMapResId());
    final Drawable icon = getResources().getDrawable(WishType.getResourceWishType(mWishType).getIconResId());
    final Bitmap resultBitmap = Bitmap.createBitmap(getResources().getDimensionPixelSize(R.dimen.wish_pin_width),
        getResources().getDimensionPixelSize(R.dimen.wish_pin_height),
        Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(resultBitmap);
    base.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    base.draw(canvas);
    icon.setBounds(getResources().getDimensionPixelSize(R.dimen.wish_pin_icon_bounce_left),
        getResources().getDimensionPixelSize(R.dimen.wish_pin_icon_bounce_top),
        getResources().getDimensionPixelSize(R.dimen.wish_pin_icon_size) +
            getResources().getDimensionPixelSize(R.dimen.wish_pin_icon_bounce_left),
        getResources().getDimensionPixelSize(R.dimen.wish_pin_icon_size) +
            getResources().getDimensionPixelSize(R.dimen.wish_pin_icon_bounce_top));
    icon.draw(canvas);
    return new BitmapDrawable(getResources(), resultBitmap);
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Cleared so that updateItemOnMap creates a new marker and adds it to this map view.
    mMarkerWish = null;
    showWishPlace();
  }

  private void showWishPlace() {
    if (mWishPlace != null) {
      mMapController.setZoom(ADD_WISH_DEFAULT_ZOOM);
      showInCenterMap(mWishPlace, false);
      updateItemOnMap(mWishPlace);
    } else {
      // With no place, the map turns to the user's location, and the pin appears only when
      // onActionShowMyLocation gets a non-null point or the user taps.
      mMapController.setZoom(ADD_WISH_DEFAULT_ZOOM);
      showMyLocation(false);
    }
  }

  private Marker createWishItem(final LatLng wishPlace) {
    mMarkerWish = new Marker(mMapView, "", "", wishPlace);
    mMarkerWish.setMarker(mWishIcon);
    mMapView.addMarker(mMarkerWish);
    return mMarkerWish;
  }

  private void updateItemOnMap(LatLng latLng) {
    if (mMarkerWish == null) {
      mMarkerWish = createWishItem(latLng);
    }
    mMarkerWish.setPoint(latLng);
    mMarkerWish.updateDrawingPosition();
    mMapView.invalidate();
    // Keeps the remembered place equal to the pin's current position.
    mWishPlace = latLng;

    // Posted for every move, including the first display of a supplied place, so listeners get the
    // point even without a real tap.
    getEventBus().post(new MapEvent.SingleTapUpEvent(latLng));
  }

  @Override public void onLocation(final Location location) {
    // Location updates reach the base class only in change-location mode, so a fixed wish place
    // keeps the map where it is.
    if (mIsChangeLocationMode) {
      super.onLocation(location);
    }
  }

  @Override protected void onActionShowMyLocation(LatLng latLng) {
    if (latLng != null) {
      updateItemOnMap(latLng);
    }
  }

  @Override public void onShowMarker(MapView mapView, Marker marker) {

  }

  @Override public void onHideMarker(MapView mapView, Marker marker) {

  }

  @Override public void onTapMarker(MapView mapView, Marker marker) {

  }

  @Override public void onLongPressMarker(MapView mapView, Marker marker) {

  }

  @Override public void onTapMap(MapView mapView, ILatLng iLatLng) {
    // Taps move the pin and pan the map only while the place is being chosen; the cast expects the
    // map to report a concrete LatLng.
    if (mIsChangeLocationMode) {
      LatLng latLng = (LatLng) iLatLng;
      updateItemOnMap(latLng);
      mMapView.getController().animateTo(latLng);
    }
  }

  @Override public void onLongPressMap(MapView mapView, ILatLng iLatLng) {

  }
}
