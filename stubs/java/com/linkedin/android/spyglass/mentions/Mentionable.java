// Stand-in for com.linkedin.android.spyglass.mentions.Mentionable (Spyglass library, not served
// by any registry).
package com.linkedin.android.spyglass.mentions;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;

/**
 * Something that can be mentioned in a MentionsEditText.
 */
public interface Mentionable extends Suggestible {

    /**
     * How much of the mention's name is shown: all of it, part of it (after a first delete), or
     * nothing.
     */
    enum MentionDisplayMode {
        FULL, PARTIAL, NONE
    }

    /**
     * What deleting a character of a mention does: remove it whole, or first shrink it to its
     * partial name.
     */
    enum MentionDeleteStyle {
        FULL_DELETE, PARTIAL_NAME_DELETE
    }

    String getTextForDisplayMode(MentionDisplayMode mode);

    MentionDeleteStyle getDeleteStyle();
}
