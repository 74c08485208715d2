/*
 * Gets the device location in two ways. The first is a one-shot read of the last known fix. The
 * second is LocationUpdater, a background HandlerThread that registers for live updates from every
 * enabled provider and reports the first fix it gets. Its looper start runs onPreExecute, which
 * takes a wake lock, arms a timeout and registers the listener. Either the first location or the
 * timeout then removes the updates and quits the looper, and the finally block in run calls
 * onPostExecute to undo everything. Both ways need location permission, checked through
 * PermissionUtil.
 */
package gs.kama.myfriends.app.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public abstract class LocationUtils
{
	private static final String TAG = LocationUtils.class.getSimpleName();


	/**
	 * A one-shot location request run on its own looper thread. The static field allows at most
	 * one to be registered through setup at a time.
	 */
	public static class LocationUpdater extends HandlerThread
	{
		/**
		 * The timeout is in milliseconds, so 20 seconds pass before giving up.
		 */
		private static final int DEFAULT_TIMEOUT = 20000;
		/**
		 * setup sets the running updater here and onPostExecute clears it. While it is non-null,
		 * setup refuses to start another.
		 */
		private static LocationUpdater mActivated;
		private final OnLocationListener mListener;
		private final LocationManager mLocationManager;
		private final PowerManager.WakeLock mLock;
		/**
		 * Both handlers bind to the looper of the thread that builds the updater, so setup must be
		 * called on a thread that has a Looper. The listener's onLocation and the timeout action
		 * both run on that thread, not on the updater thread.
		 */
		private final Handler mNotifyHandler = new Handler();
		private final Handler mTimeoutHandler = new Handler();
		/**
		 * The listener is registered from onPreExecute without an explicit looper, so its
		 * callbacks arrive on the updater's own thread.
		 */
		private final LocationListener mLocationListener = new LocationListener()
		{
			@Override
			public void onLocationChanged(final Location location)
			{
				// The timeout is cancelled first so that it cannot fire after a fix has already
				// arrived.
				mTimeoutHandler.removeCallbacks(mTimeoutAction);
				Log.i(TAG, "New location received: " + location);
				if (location != null && mListener != null)
				{
					// The fix is posted to the setup thread, so the listener runs there and never
					// on the updater thread.
					mNotifyHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							mListener.onLocation(location);
						}
					});
				}
				// Removing the updates after the first fix makes the request one-shot. Quitting
				// ends the looper so that run's finally block can do the cleanup.
				mLocationManager.removeUpdates(mLocationListener);
				quit();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{
			}

			@Override
			public void onProviderEnabled(String provider)
			{
			}

			@Override
			public void onProviderDisabled(String provider)
			{
			}
		};
		private final Runnable mTimeoutAction = new Runnable()
		{
			@Override
			public void run()
			{
				// On timeout the listener is never called; the caller only sees that isActivated
				// turns false.
				Log.w(TAG, "Cannot determine location, timeout occurred!");
				mLocationManager.removeUpdates(mLocationListener);
				quit();
			}
		};

		private LocationUpdater(Context context, OnLocationListener listener)
		{
			super("LocationUtils-LocationThread");
			this.mListener = listener;
			this.mLocationManager = getLocationManager(context);
			PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while waiting for a fix with the screen
			// off. It is taken in onPreExecute and released in onPostExecute.
			this.mLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			this.mLock.setReferenceCounted(true);
		}

		public static boolean setup(final Context context, final OnLocationListener listener)
		{
			boolean result = false;
			// setup returns false when permission is missing or when an updater is already active;
			// it returns true only when it has started a new thread.
			if (!PermissionUtil.isLocationGranted(context))
			{
				Log.w(TAG, "Cannot setup location listener, because no location permission");
			}
			else
			{
				if (mActivated == null)
				{
					LocationUpdater updater = new LocationUpdater(context, listener);
					updater.start();
					mActivated = updater;
					result = true;
				}
			}
			return result;
		}

		public static boolean isActivated()
		{
			return mActivated != null;
		}

		/**
		 * reset only quits the looper. The static slot is cleared later, when run's finally block
		 * executes, so isActivated can still be true just after reset returns.
		 */
		public static void reset()
		{
			if (mActivated != null)
			{
				mActivated.quit();
			}
		}

		@Override
		protected void onLooperPrepared()
		{
			// If the looper-thread setup throws, cleanup runs at once. run calls onPostExecute
			// again after the loop ends, which is harmless because of the isHeld check.
			try
			{
				onPreExecute();
			}
			catch (Exception e)
			{
				Log.e(TAG, "onLooperPrepared", e);
				onPostExecute();
			}
		}

		@Override
		public void run()
		{
			try
			{
				// This blocks in the looper until quit is called by a fix, by the timeout or by
				// reset.
				super.run();
			}
			finally
			{
				onPostExecute();
			}
		}

		protected void onPreExecute()
		{
			mLock.acquire();
			mTimeoutHandler.postDelayed(mTimeoutAction, DEFAULT_TIMEOUT);
			Log.i(TAG, "Try to update location...");
			// Only enabled providers are used. Each is registered with a minimum time and distance
			// of 0, so the first fix from any provider ends the request.
			List<String> providers = mLocationManager.getProviders(true);
			for (String provider : providers)
			{
				if (!TextUtils.isEmpty(provider))
				{
					// A failure on one provider is logged, and the remaining providers are still
					// registered.
					try
					{
						mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener);
						Log.i(TAG, "Request location by: " + provider);
					}
					catch (Exception e)
					{
						Log.e(TAG, "Cannot register location updates...", e);
					}
				}
			}
		}

		private void onPostExecute()
		{
			mTimeoutHandler.removeCallbacks(mTimeoutAction);
			mLocationManager.removeUpdates(mLocationListener);
			// The lock is acquired only once per updater, and this check keeps a second cleanup
			// pass from releasing it again.
			if (mLock.isHeld())
			{
				mLock.release();
			}
			mActivated = null;
		}
	}

	public interface OnLocationListener
	{
		void onLocation(Location location);
	}

	private LocationUtils()
	{
	}

	private static LocationManager getLocationManager(Context context)
	{
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static Location getLastKnownMyLocationPoint(Context context)
	{
		Location location = null;
		if (PermissionUtil.isLocationGranted(context))
		{
			LocationManager locationManager = getLocationManager(context);
			List<String> providers = locationManager.getProviders(true);
			// This walks the enabled providers from the end of the list and returns the first
			// non-null fix, without comparing age or accuracy. The result is null when no provider
			// has a fix or permission is missing.
			for (int i = providers.size() - 1; i >= 0; i--)
			{
				location = locationManager.getLastKnownLocation(providers.get(i));
				if (location != null)
				{
					break;
				}
			}
		}
		else
		{
			Log.w(TAG, "Cannot define last known location, because no location permission");
		}
		return location;
	}

}
