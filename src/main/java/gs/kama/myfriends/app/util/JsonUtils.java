/*
 * Turns any object into indented JSON using the object mapper that NetworkService configures. When
 * Jackson cannot convert the object, the error is logged and null is returned.
 */
package gs.kama.myfriends.app.util;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.core.JsonProcessingException;

import gs.kama.myfriends.app.api.network.robospice.NetworkService;

public class JsonUtils
{
	@Nullable
	public static String writeValueAsString(Object object)
	{
		String result = null;
		try
		{
			result = NetworkService.createDefaultObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(object);
		}
		catch (JsonProcessingException e)
		{
			// Callers get null rather than an exception, so they must check the result.
			L.e("Error converting object to json", e);
		}
		return result;
	}
}
