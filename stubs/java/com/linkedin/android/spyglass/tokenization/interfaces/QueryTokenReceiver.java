// Stand-in for com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver (Spyglass
// library, not served by any registry).
package com.linkedin.android.spyglass.tokenization.interfaces;

import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.List;

/**
 * Receives each query typed in a MentionsEditText.
 */
public interface QueryTokenReceiver {

    /**
     * @return the names of the buckets the query's suggestions will be delivered under
     */
    List<String> onQueryReceived(QueryToken queryToken);
}
