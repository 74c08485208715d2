/*
 * An expiration option that reuses WishType's fields and its key lookup. It builds two display
 * strings by appending a suffix to its code and looking up the resulting "$"-prefixed key.
 */
package gs.kama.myfriends.app.api.model.wish;

import gs.kama.myfriends.app.util.UIUtils;

import java.util.ArrayList;

public class WishExpiration extends WishType {

	private static final long serialVersionUID = 7065822869754378256L;

	public WishExpiration() {
	}

	public WishExpiration(String code) {
		mCode = code;
	}

	public String getWishExpirationInSentenceLocalized() {
		// For the code "x", this looks up "$x.inSentence", capitalizes the first letter and trims
		// the result. The filter-tab method below trims but does not capitalize.
		return UIUtils.capitalizeFirstLetter(getLocalizedCode(String.format("%s.inSentence", getCode()))).trim();
	}

	public String getWishExpirationFilterTabLocalized() {
		return getLocalizedCode(String.format("%s.filterTab", getCode())).trim();
	}

	public static class List extends ArrayList<WishExpiration> {
	}
}
