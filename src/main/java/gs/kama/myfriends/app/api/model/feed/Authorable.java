package gs.kama.myfriends.app.api.model.feed;

import gs.kama.myfriends.app.api.model.profile.Profile;

/**
 * Represents an object that has an author.
 *
 * Mostly to represent a unified interface for actions
 * and comments.
 */
public interface Authorable {

	/**
	 * @return the author of this object
	 */
	Profile getAuthor();
}
