package gs.kama.myfriends.app;

import java.util.regex.Pattern;

/**
 * Text patterns shared by the app.
 */
public final class Constants {

    private Constants() {
    }

    /**
     * A whole e-mail address, e.g. "ann.lee@example.com".
     */
    public static final Pattern PATTERN_EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}" +
                    "@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+");

    /**
     * A hashtag typed in text: '#' and letters, digits or '_', at the start or after a white
     * space, which the match includes, e.g. " #fun".
     */
    public static final Pattern PATTERN_HASHTAG = Pattern.compile("(?:^|\\s)#[\\p{L}\\p{N}_]+");

    /**
     * A mention stored in a comment: "${reply:<profileId>:<name>}"; group 1 is the profile id,
     * group 2 the shown name.
     */
    public static final Pattern PATTERN_COMMENT_REPLY = Pattern.compile("\\$\\{reply:([^:}]+):([^}]+)\\}");

    /**
     * A hashtag stored in a comment: "${hashtag:<name>}"; group 1 is the tag name.
     */
    public static final Pattern PATTERN_COMMENT_HASHTAG = Pattern.compile("\\$\\{hashtag:([^}]+)\\}");
}
