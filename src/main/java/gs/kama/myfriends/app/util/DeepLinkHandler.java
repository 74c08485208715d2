/*
 * Turns an incoming link into an event on the default EventBus: the URL is tried against the
 * profile, post and photo patterns in that order, and the first full match posts its event. The
 * return value tells the caller whether the link was consumed; any exception, such as a null url
 * or a numeric group too long for a long, is logged and reported as false.
 */
package gs.kama.myfriends.app.util;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.event.DeepLinkEvent;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepLinkHandler {

    /**
     * Any host prefix is allowed before the domain, and matches() needs the whole URL to fit, so a
     * link ending in "/users/12/feed/34" fails here because of its trailing path and falls through
     * to the post pattern.
     */
    private static final Pattern URL_USER_PROFILE =
            Pattern.compile("https?://.*social-app.example/users/([0-9]+)");
    private static final Pattern URL_USER_POST =
            Pattern.compile("https?://.*social-app.example/users/([0-9]+)/feed/([0-9]+)");
    /**
     * Group 1 is the profile id, group 2 the album segment, which is parsed as a long below, and
     * the photo id is read from group 5, the last of the three dash-separated numbers.
     */
    private static final Pattern URL_USER_PHOTO =
            Pattern.compile("https?://.*social-app.example/users/([0-9]+)/albums/(.+)/photos/([0-9]+)-([0-9]+)-([0-9]+)");

    /**
     * Dispatches deep link events according to given URL.
     *
     * @param url incoming url
     * @return true if the link was recognized and an event was posted, false otherwise.
     */
    public static boolean handleUrl(String url) {
        boolean result = false;
        L.i("Link: " + url);
        try {
            String profileId, set, photoId;
            long actionId, photoSetId;
            Matcher m = URL_USER_PROFILE.matcher(url);
            if (m.matches() && m.groupCount() == 1) {
                result = true;
                profileId = m.group(1);
                EventBus.getDefault().post(new DeepLinkEvent.ProfileClickedEvent(
                                profileId,
                                AbstractProfileFragment.ProfileViewSource.link
                        )
                );
            } else {
                m = URL_USER_POST.matcher(url);
                if (m.matches() && m.groupCount() == 2) {
                    result = true;
                    actionId = Long.parseLong(m.group(2));
                    EventBus.getDefault()
                            .post(new DeepLinkEvent.PostClickedEvent(actionId));
                } else {
                    m = URL_USER_PHOTO.matcher(url);
                    if (m.matches() && m.groupCount() == 5) {
                        result = true;
                        profileId = m.group(1);
                        set = m.group(2);
                        // The album group accepts any characters, so a non-numeric album throws
                        // NumberFormatException here; the catch then resets result to false and no
                        // event is posted.
                        photoSetId = Long.parseLong(set);
                        photoId = m.group(5);
                        EventBus.getDefault().post(new DeepLinkEvent.PhotoClickedEvent(
                                        profileId,
                                        photoSetId,
                                        Long.parseLong(photoId)
                                )
                        );
                    }
                }
            }
        } catch (Exception error) {
            L.e("Error handling deep link", error);
            result = false;
        }
        return result;
    }

}
