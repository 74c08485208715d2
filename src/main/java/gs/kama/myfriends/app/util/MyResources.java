/*
 * Reads strings and string arrays in a locale other than the app's current one. The constructor
 * keeps a copy of the context's configuration together with its assets and display metrics. From
 * API 17 on, each lookup sets the target locale on that copy and reads the resource through a new
 * configuration context. Older versions build a ResourceManager over the same assets with the
 * target locale, read from it, then set the copy back to the default locale.
 */
package gs.kama.myfriends.app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Класс по возврату ресурсов на языке, отличающемся от текущего в приложении
 */
public class MyResources
{
	private final Context mContext;
	private final AssetManager assetManager;
	private final DisplayMetrics metrics;
	private final Configuration configuration;
	private final Locale targetLocale;
	private final Locale defaultLocale;

	public MyResources(@NonNull Context context, @NonNull Locale defaultLocale, @NonNull Locale needLocale)
	{
		this.mContext = context;
		Resources resources = mContext.getResources();
		assetManager = resources.getAssets();
		metrics = resources.getDisplayMetrics();
		// Working on a copy means setting the locale here does not change the configuration the
		// context itself uses.
		configuration = new Configuration(resources.getConfiguration());
		targetLocale = needLocale;
		this.defaultLocale = defaultLocale;
	}

	public String[] getStringArray(int resId)
	{
		String[] result;
		// Context.createConfigurationContext and Configuration.setLocale are available only from
		// API 17, so older devices take the ResourceManager path.
		if (Build.VERSION.SDK_INT >= 17)
		{
			configuration.setLocale(targetLocale);
			// A new localized context is created on every call; nothing is cached between lookups.
			Context localizedContext = mContext.createConfigurationContext(configuration);
			result = localizedContext.getResources().getStringArray(resId);
		}
		else
		{
			configuration.locale = targetLocale;
			Resources resources = new ResourceManager(assetManager, metrics, configuration);
			result = resources.getStringArray(resId);

			// After the lookup, the shared configuration copy is left on the default locale
			// instead of the target one.
			configuration.locale = defaultLocale;
			resources = new ResourceManager(assetManager, metrics, configuration);
		}
		return result;
	}

	public String getString(int resId)
	{
		String result;
		if (Build.VERSION.SDK_INT >= 17)
		{
			configuration.setLocale(targetLocale);
			Context localizedContext = mContext.createConfigurationContext(configuration);
			result = localizedContext.getResources().getString(resId);
		}
		else
		{
			configuration.locale = targetLocale;
			Resources resources = new ResourceManager(assetManager, metrics, configuration);
			result = resources.getString(resId);

			configuration.locale = defaultLocale;
			resources = new ResourceManager(assetManager, metrics, configuration);
		}
		return result;
	}

	/**
	 * Each override only forwards to Resources, so lookups behave exactly like Resources built
	 * from the given assets, metrics and configuration. As an inner class, it also holds a
	 * reference to the enclosing MyResources.
	 */
	private final class ResourceManager extends Resources
	{
		public ResourceManager(AssetManager assets, DisplayMetrics metrics, Configuration config)
		{
			super(assets, metrics, config);
		}

		@Override
		public String[] getStringArray(int id) throws NotFoundException
		{
			return super.getStringArray(id);
		}

		@Override
		@NonNull
		public String getString(int id, Object... formatArgs) throws NotFoundException
		{
			return super.getString(id, formatArgs);
		}

		@Override
		@NonNull
		public String getString(int id) throws NotFoundException
		{
			return super.getString(id);
		}
	}
}
