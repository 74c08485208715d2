/*
 * Static device queries that take a Context. One asks the package manager whether a camera feature
 * is present. The other finds the name of the running process by matching this process's id among
 * the running app processes. The private constructor keeps the class from being instantiated.
 */
package gs.kama.myfriends.app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

public final class HardwareUtils
{
	private HardwareUtils()
	{
	}

	/**
	 *  Check if this device has a camera
	 */
	public static boolean checkCameraHardware(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Filter of current process name
	 */
	public static String getCurrentProcessName(Context context)
	{
		String currentProcName = null;
		if (context != null)
		{
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (manager != null)
			{
				int pid = android.os.Process.myPid();
				// The first entry whose pid equals our own gives the name.
				for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses())
				{
					if (processInfo.pid == pid)
					{
						currentProcName = processInfo.processName;
						break;
					}
				}
			}
		}
		// The result stays null if the context or the activity manager is null, or if no entry
		// matches.
		return currentProcName;
	}
}
