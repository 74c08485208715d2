/*
 * Empty class with no fields or methods, usable only as a type.
 */
package gs.kama.myfriends.app.model;

public class FooterLoading {
}
