// Stand-in for com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager
// (Spyglass library, not served by any registry).
package com.linkedin.android.spyglass.suggestions.interfaces;

/**
 * Shows and hides the suggestions list; MentionsEditText hides it when no query is being typed.
 */
public interface SuggestionsVisibilityManager {

    void displaySuggestions(boolean display);

    boolean isDisplayingSuggestions();
}
