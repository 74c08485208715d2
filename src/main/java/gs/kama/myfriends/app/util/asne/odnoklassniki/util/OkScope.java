/*
 * Holds string constants naming the permission scopes that can be requested from Odnoklassniki;
 * each constant's value is identical to its own name.
 */
package gs.kama.myfriends.app.util.asne.odnoklassniki.util;

/**
 * Entity containing possible scopes for Odnoklassniki.
 */
public class OkScope
{
  public static final String VALUABLE_ACCESS = "VALUABLE_ACCESS";
  public static final String LONG_ACCESS_TOKEN = "LONG_ACCESS_TOKEN";
  public static final String PHOTO_CONTENT = "PHOTO_CONTENT";
  public static final String VIDEO_CONTENT = "VIDEO_CONTENT";
  public static final String SET_STATUS = "SET_STATUS";
  public static final String GROUP_CONTENT = "GROUP_CONTENT";
  public static final String APP_INVITE = "APP_INVITE";
}
