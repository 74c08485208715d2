package gs.kama.myfriends.app.adapter;

/**
 * An entry of a reasons spinner: it names the localization key shown for it.
 */
public interface IReasonName {

    String getLocaleKey();
}
