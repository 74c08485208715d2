// Stand-in for com.linkedin.android.spyglass.suggestions.SuggestionsResult (Spyglass library, not
// served by any registry).
package com.linkedin.android.spyglass.suggestions;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.List;

/**
 * The suggestions found for one query; the list may be null.
 */
public class SuggestionsResult {

    private final QueryToken mQueryToken;
    private final List<? extends Suggestible> mSuggestions;

    public SuggestionsResult(QueryToken queryToken, List<? extends Suggestible> suggestions) {
        mQueryToken = queryToken;
        mSuggestions = suggestions;
    }

    public QueryToken getQueryToken() {
        return mQueryToken;
    }

    public List<? extends Suggestible> getSuggestions() {
        return mSuggestions;
    }
}
