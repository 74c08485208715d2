/*
 * Models a purchasable credit pack read by Jackson. It adds an integer amount to the shared
 * PurchaseItem fields and builds its GA name from that amount, while the GA category is a fixed
 * label.
 */
package gs.kama.myfriends.app.api.model.purchase;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class GoldPack extends PurchaseItem {

	@JsonProperty("amount")
	private int mAmount;

	public int getAmount() {
		return mAmount;
	}

	public static class List extends ArrayList<GoldPack> {
	}

	@JsonIgnore
	@Override
	@SuppressLint("DefaultLocale")
	public String getGAName() {
		// The amount follows the fixed label after a no-break space, so an amount of 100 gives the
		// label, a no-break space, then "100", and the two stay together when the text wraps.
		return String.format("Кредиты\u00a0%d", mAmount);
	}

	@JsonIgnore
	@Override
	public String getGACategory() {
		return "Кредиты";
	}

	@Override
	public String toString() {
		return "GoldPack{" + super.toString() +
				", amount='" + mAmount + "}";
	}
}
