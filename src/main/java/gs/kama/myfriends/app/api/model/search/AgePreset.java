/*
 * Holds one age range as from and to integers, filled by Jackson from the keys of the same names.
 * Either value stays 0 when its key is absent.
 */
package gs.kama.myfriends.app.api.model.search;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AgePreset {

	@JsonProperty("from")
	private int mFrom;

	@JsonProperty("to")
	private int mTo;

	public AgePreset() {
	}

	public int getFrom() {
		return mFrom;
	}

	public int getTo() {
		return mTo;
	}

	@Override
	public String toString() {
		return "AgePreset{" +
				"mFrom=" + mFrom +
				", mTo=" + mTo +
				'}';
	}
}
