// Stand-in for com.linkedin.android.spyglass.tokenization.QueryToken (Spyglass library, not
// served by any registry).
package com.linkedin.android.spyglass.tokenization;

/**
 * The word being typed that a mention is searched for. An explicit token starts with one of the
 * tokenizer's explicit characters (such as '@'), which is not part of its keywords.
 */
public class QueryToken {

    private static final char NO_EXPLICIT_CHAR = (char) 0;

    private final String mTokenString;
    private final char mExplicitChar;

    public QueryToken(String tokenString) {
        this(tokenString, NO_EXPLICIT_CHAR);
    }

    public QueryToken(String tokenString, char explicitChar) {
        mTokenString = tokenString;
        mExplicitChar = explicitChar;
    }

    /**
     * @return the token as typed, explicit character included
     */
    public String getTokenString() {
        return mTokenString;
    }

    /**
     * @return the token without its explicit character
     */
    public String getKeywords() {
        return isExplicit() && mTokenString.length() > 0 && mTokenString.charAt(0) == mExplicitChar
                ? mTokenString.substring(1)
                : mTokenString;
    }

    public boolean isExplicit() {
        return mExplicitChar != NO_EXPLICIT_CHAR;
    }

    public char getExplicitChar() {
        return mExplicitChar;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QueryToken)) return false;
        QueryToken that = (QueryToken) o;
        return mExplicitChar == that.mExplicitChar && mTokenString.equals(that.mTokenString);
    }

    @Override
    public int hashCode() {
        return mTokenString.hashCode() * 31 + mExplicitChar;
    }

    @Override
    public String toString() {
        return mTokenString;
    }
}
