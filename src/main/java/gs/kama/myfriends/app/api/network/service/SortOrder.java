/*
 * Sort direction for the photo listings in PhotoApiService. Because toString is not overridden, it
 * reaches the query as the constant name, ASC or DESC.
 */
package gs.kama.myfriends.app.api.network.service;

public enum  SortOrder { ASC, DESC }
