/*
 * Declares a single accessor returning a reflective Type for T.
 */
package gs.kama.myfriends.app.api.util;

import java.lang.reflect.Type;

public interface Typed<T> {

    Type getType();
}
