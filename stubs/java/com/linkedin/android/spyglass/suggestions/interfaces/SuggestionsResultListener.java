// Stand-in for com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener
// (Spyglass library, not served by any registry).
package com.linkedin.android.spyglass.suggestions.interfaces;

import com.linkedin.android.spyglass.suggestions.SuggestionsResult;

/**
 * Receives the suggestions found for a query, under the bucket they were searched in.
 */
public interface SuggestionsResultListener {

    void onReceiveSuggestionsResult(SuggestionsResult result, String bucket);
}
