/*
 * Checked exception with no fields, recognised by its type alone.
 */
package gs.kama.myfriends.app.api.exception;

public class LanguageNotSupportedException extends Exception {

    private static final long serialVersionUID = -5366872884576852119L;

}
