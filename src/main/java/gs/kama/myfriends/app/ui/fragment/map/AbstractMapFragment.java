/*
 * Base fragment for a map screen that keeps the user's own location and centers the map on it. On
 * a fresh start, onCreate registers on the event bus and calls requestUserLocation. That method
 * either shows a permission sheet or reads the last known location and starts updates, which
 * arrive in onLocation. If no device location is held, showMyLocation asks the server for the
 * user's location, and on failure it centers on (0, 0). Subclasses supply the default zoom and
 * react through onActionShowMyLocation after each recentering.
 */
package gs.kama.myfriends.app.ui.fragment.map;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapController;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.MapViewListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.UserLocation;
import gs.kama.myfriends.app.api.network.request.user.UserLocationRequest;
import gs.kama.myfriends.app.event.PermissionEvent;
import gs.kama.myfriends.app.event.PermissionEventListener;
import gs.kama.myfriends.app.ui.dialog.permission.PermissionBottomSheetDialog;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.util.LocationUtils;
import gs.kama.myfriends.app.util.PermissionUtil;

public abstract class AbstractMapFragment extends BaseFragment implements LocationUtils.OnLocationListener,
		PermissionEventListener.LocationGranted, MapViewListener {

	protected static final String WISH_SHOW_LOCATION_DIALOG = "show_dialog";

	/**
	 * Lowest zoom the map view accepts, applied in onViewCreated.
	 */
	private static final int MIN_ZOOM_LEVEL = 2;

	protected MapView mMapView;
	protected MapController mMapController;
	/**
	 * Null until a last known fix is read or an update arrives; while null, showMyLocation goes
	 * the network way.
	 */
	protected Location mMyLocation;

	/**
	 * When false, requestUserLocation never shows the permission sheet and goes straight to
	 * reading the location; a boolean field starts as false.
	 */
	protected boolean mShowLocationDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts until onDestroy, so a LocationGranted event can rerun
		// requestUserLocation at any point in between.
		getEventBus().register(this);
		// After recreation from saved state, no location request is started here.
		if(savedInstanceState == null) {
			requestUserLocation();
		}
	}

	@Override
	public void onDestroy() {
		getEventBus().unregister(this);
		// Pairs with the LocationUpdater.setup call in requestUserLocation, which passed this
		// fragment as the listener.
		LocationUtils.LocationUpdater.reset();
		super.onDestroy();
	}

	/**
	 * Shows the location permission dialog if the user wishes to see it and
	 * the permission has not been granted yet. Otherwise takes the last known
	 * location and starts location updates.
	 */
	private void requestUserLocation() {
		if(mShowLocationDialog && !PermissionUtil.isLocationGranted(getActivity())) {
			PermissionBottomSheetDialog dialog = PermissionBottomSheetDialog.newInstance(PermissionBottomSheetDialog.Permission.LOCATION);
			dialog.setPositiveButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// onEventMainThread calls this method again when a LocationGranted event
					// arrives, so it can then reach the location branch.
					PermissionUtil.requestPermissions(getActivity(), "android.permission.ACCESS_FINE_LOCATION");
				}
			});
			dialog.show(getActivity().getSupportFragmentManager(), PermissionBottomSheetDialog.TAG);
		} else {
			// Updates are set up only while no location is held; once a fix exists, later calls do
			// nothing here.
			if(mMyLocation == null) {
				mMyLocation = LocationUtils.getLastKnownMyLocationPoint(getActivity());
				LocationUtils.LocationUpdater.setup(getActivity(), this);
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_map, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mMapView = (MapView) view.findViewById(R.id.mapview);
		mMapView.setMinZoomLevel(MIN_ZOOM_LEVEL);
		mMapView.setMapViewListener(this);
		// showInCenterMap dereferences mMapController, so it must not run before this assignment.
		mMapController = mMapView.getController();
		final int zoomLevel = getDefaultZoom();
		mMapController.setZoom(zoomLevel);
	}

	/**
	 * @param geoPoint point to put in the center of the map.
	 * @param animate true - set display center to geoPoint with animation.
	 */
	public void showInCenterMap(LatLng geoPoint, boolean animate) {
		showInCenterMap(geoPoint, animate, false);
	}

	/**
	 * @param geoPoint point to put in the center of the map.
	 * @param animate true - set display center to geoPoint with animation.
	 * @param default_zoom true - set zoom to default.
	 */
	public void showInCenterMap(LatLng geoPoint, boolean animate, boolean default_zoom) {
		// A null point leaves the map as it is.
		if(geoPoint != null) {
			if(default_zoom) {
				// The zoom is reset before centering, so one call can both zoom and move the map.
				mMapController.setZoomAnimated(getDefaultZoom());
			}
			if(animate) {
				mMapController.animateTo(geoPoint);
			} else {
				mMapController.setCenter(geoPoint);
			}
			mMapView.invalidate();
		}
	}

	public void showMyLocation(boolean animate) {
		if (mMyLocation != null) {
			LatLng geoPoint = new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude());
			showInCenterMap(geoPoint, animate, true);
			onActionShowMyLocation(geoPoint);
		} else {
			// requestUserLocation may show the permission sheet while the server request runs in
			// parallel; either way the map is centered at the default zoom.
			requestUserLocation();
			getSpiceHelper().executeRequest(new UserLocationRequest(), new RequestListener<UserLocation>() {
				@Override
				public void onRequestSuccess(UserLocation userLocation) {
					showInCenterMap(userLocation.getGeoPoint(), animate, true);
					onActionShowMyLocation(userLocation.getGeoPoint());
				}

				@Override
				public void onRequestFailure(SpiceException spiceException) {
					showInCenterMap(new LatLng(0, 0), animate, true);
					onActionShowMyLocation(new LatLng(0, 0));
				}
			});
		}
	}

	protected abstract void onActionShowMyLocation(LatLng geoPoint);

	@Override
	public void onLocation(Location location) {
		mMyLocation = location;
		// getView is null before onCreateView and after the view is gone; the fix is still stored
		// for a later showMyLocation. Each update recenters the map without animation.
		if(getView() != null) {
			showMyLocation(false);
		}
	}

	@Override
	public void onEventMainThread(PermissionEvent.LocationGranted event) {
		requestUserLocation();
	}

	protected abstract int getDefaultZoom();
}
