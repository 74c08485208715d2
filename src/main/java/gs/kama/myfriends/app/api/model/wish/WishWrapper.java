/*
 * Wraps a Wish read by Jackson with a banned flag and a distance, and formats the distance into a
 * localized sentence. Equality and hash code depend only on the wrapped Wish. Two wrappers are
 * equal exactly when their wishes share an id or both are null, whatever their flags or distances.
 */
package gs.kama.myfriends.app.api.model.wish;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.locale.Localization;

import java.io.Serializable;
import java.util.ArrayList;

public class WishWrapper implements Serializable {
	@JsonProperty("wish")
	private Wish mWish;

	@JsonProperty("banned")
	private boolean mBanned;

	@JsonProperty("distance")
	private double mDistance;

	/**
	 * The getter carries the same JSON name as the field, so Jackson treats both as the single
	 * "wish" property.
	 */
	@JsonProperty("wish")
	public Wish get() {
		return mWish;
	}

	public boolean isBanned() {
		return mBanned;
	}

	public double getDistance() {
		return mDistance;
	}

	@SuppressLint("DefaultLocale")
	public String getLocalizedDistance() {
		String dist = Localization.getString("$profileHeader.textDistance");
		// Replaces each "{dist}" in the localized template with the distance to two decimals, so
		// 1.234 becomes "1.23". The format uses the default locale, so the decimal separator may
		// be a comma.
		return dist.replace("{dist}", String.format("%.2f", getDistance()));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		WishWrapper that = (WishWrapper) o;

		return mWish != null ? mWish.equals(that.mWish) : that.mWish == null;

	}

	@Override
	public int hashCode() {
		return mWish != null ? mWish.hashCode() : 0;
	}

	public static class List extends ArrayList<WishWrapper> {
	}

	@Override
	public String toString() {
		return "WishWrapper{" +
				"wish=" + mWish +
				", banned=" + mBanned +
				", distance=" + mDistance +
				'}';
	}
}
