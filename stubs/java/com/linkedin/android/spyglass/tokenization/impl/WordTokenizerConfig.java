// Stand-in for com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig (Spyglass
// library, not served by any registry).
package com.linkedin.android.spyglass.tokenization.impl;

/**
 * Settings of a {@link WordTokenizer}.
 */
public class WordTokenizerConfig {

    /** Characters that start an explicit mention, such as "@". */
    public final String EXPLICIT_CHARS;
    /** Characters that end a word. */
    public final String WORD_BREAK_CHARS;
    /** Number of characters a word needs before it is queried without an explicit character. */
    public final int THRESHOLD;

    private WordTokenizerConfig(String explicitChars, String wordBreakChars, int threshold) {
        EXPLICIT_CHARS = explicitChars;
        WORD_BREAK_CHARS = wordBreakChars;
        THRESHOLD = threshold;
    }

    public static class Builder {

        private String mExplicitChars = "@";
        private String mWordBreakChars = " .\n";
        private int mThreshold = 4;

        public Builder setExplicitChars(String explicitChars) {
            mExplicitChars = explicitChars;
            return this;
        }

        public Builder setThreshold(int threshold) {
            mThreshold = threshold;
            return this;
        }

        public WordTokenizerConfig build() {
            return new WordTokenizerConfig(mExplicitChars, mWordBreakChars, mThreshold);
        }
    }
}
