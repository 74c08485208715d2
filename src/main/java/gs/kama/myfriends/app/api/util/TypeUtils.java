package gs.kama.myfriends.app.api.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reflection type helpers for parsing generic server replies (e.g. Result&lt;Id&gt;).
 */
public class TypeUtils {

    /**
     * Builds the parameterized type raw&lt;typeArguments&gt;, e.g. parameterize(Result.class, Id.class)
     * gives Result&lt;Id&gt;.
     */
    public static ParameterizedType parameterize(Class<?> raw, Type... typeArguments) {
        return org.apache.commons.lang3.reflect.TypeUtils.parameterize(raw, typeArguments);
    }
}
