/*
 * A named list of tag strings, usable as a concrete type.
 */
package gs.kama.myfriends.app.api.model;

import java.util.ArrayList;

public class Tags extends ArrayList<String> { }
