/*
 * A logging wrapper around android.util.Log that writes every message under one fixed tag,
 * prefixed with the build number. Each level (e, w, i, d, v) has two overloads. With a Throwable,
 * the message is only bracketed and the throwable goes to Log, which appends its stack trace.
 * Without one, a new Throwable's stack is read to find the caller's file, method and line, and
 * these go into the prefix.
 */
package gs.kama.myfriends.app.util;

import android.util.Log;

public class L
{
	private static final String LOG_TAG = "MyFriends";
	/**
	 * This number is printed in every message as Build:702.
	 */
	private static final int BUILD_NUMBER = 702;

	public static void e(String message, Throwable throwable)
	{
		Log.e(LOG_TAG, String.format("Build:%d [%s]", BUILD_NUMBER, message), throwable);
	}

	public static void e(String message)
	{
		// The Throwable is made only to read the stack. Element 0 is this method and element 1 is
		// its direct caller, so calling e through another helper would report that helper instead
		// of the real origin.
		Throwable throwable = new Throwable();
		StackTraceElement[] elements = throwable.getStackTrace();
		// The class part comes from the source file name minus .java. A nested class therefore
		// reports its file, for example LocationUtils for LocationUpdater.
		String callerClassName = elements[1].getFileName().replace(".java", "");
		String callerMethodName = elements[1].getMethodName();
		int callerLineNumber = elements[1].getLineNumber();

		Log.e(LOG_TAG, String.format("Build:%d  [%s.%s(%d)]: %s", BUILD_NUMBER, callerClassName, callerMethodName, callerLineNumber, message));
	}

	public static void w(String message, Throwable throwable)
	{
		Log.w(LOG_TAG, String.format("Build:%d [%s]", BUILD_NUMBER, message), throwable);
	}

	public static void w(String message)
	{
		// This uses the same caller lookup as e(String): element 1 is the method that called w.
		Throwable throwable = new Throwable();
		StackTraceElement[] elements = throwable.getStackTrace();
		String callerClassName = elements[1].getFileName().replace(".java", "");
		String callerMethodName = elements[1].getMethodName();
		int callerLineNumber = elements[1].getLineNumber();

		Log.w(LOG_TAG, String.format("Build:%d [%s.%s(%d)]: %s", BUILD_NUMBER, callerClassName, callerMethodName, callerLineNumber, message));
	}

	public static void i(String message, Throwable throwable)
	{
		Log.i(LOG_TAG, String.format("Build:%d [%s]", BUILD_NUMBER, message), throwable);
	}

	public static void i(String message)
	{
		// This uses the same caller lookup as e(String), applied to the caller of i.
		Throwable throwable = new Throwable();
		StackTraceElement[] elements = throwable.getStackTrace();
		String callerClassName = elements[1].getFileName().replace(".java", "");
		String callerMethodName = elements[1].getMethodName();
		int callerLineNumber = elements[1].getLineNumber();

		Log.i(LOG_TAG, String.format("Build:%d [%s.%s(%d)]: %s", BUILD_NUMBER, callerClassName, callerMethodName, callerLineNumber, message));
	}

	public static void d(String message, Throwable throwable)
	{
		Log.d(LOG_TAG, String.format("Build:%d [%s]", BUILD_NUMBER, message), throwable);
	}

	public static void d(String message)
	{
		// This uses the same caller lookup as e(String), applied to the caller of d.
		Throwable throwable = new Throwable();
		StackTraceElement[] elements = throwable.getStackTrace();
		String callerClassName = elements[1].getFileName().replace(".java", "");
		String callerMethodName = elements[1].getMethodName();
		int callerLineNumber = elements[1].getLineNumber();

		Log.d(LOG_TAG, String.format("Build:%d [%s.%s(%d)]: %s", BUILD_NUMBER, callerClassName, callerMethodName, callerLineNumber, message));
	}

	public static void v(String message, Throwable throwable)
	{
		Log.v(LOG_TAG, String.format("Build:%d [%s]", BUILD_NUMBER, message), throwable);
	}

	public static void v(String message)
	{
		// This uses the same caller lookup as e(String), applied to the caller of v.
		Throwable throwable = new Throwable();
		StackTraceElement[] elements = throwable.getStackTrace();
		String callerClassName = elements[1].getFileName().replace(".java", "");
		String callerMethodName = elements[1].getMethodName();
		int callerLineNumber = elements[1].getLineNumber();

		Log.v(LOG_TAG, String.format("Build:%d [%s.%s(%d)]: %s", BUILD_NUMBER, callerClassName, callerMethodName, callerLineNumber, message));
	}
}
