/*
 * Models a purchasable subscription read by Jackson. It adds a sale price and a month count to the
 * PurchaseItem fields. Its GA name is built from the month count, and its GA category is a fixed
 * label.
 */
package gs.kama.myfriends.app.api.model.purchase;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class SubscriptionPurchase extends PurchaseItem {

	@JsonProperty("salePrice")
	private int mSalePrice;

	@JsonProperty("months")
	private int mMonths;

	public int getSalePrice() {
		return mSalePrice;
	}

	public int getMonths() {
		return mMonths;
	}

	public static class List extends ArrayList<SubscriptionPurchase> {
	}

	@JsonIgnore
	@SuppressLint("DefaultLocale")
	@Override
	public String getGAName() {
		// For months equal to 3, this gives the fixed label, a no-break space, "3", then a fixed
		// suffix.
		return String.format("Премиум\u00a0%d мес.", mMonths);
	}

	@JsonIgnore
	@Override
	public String getGACategory() {
		return "Премиум";
	}

	@Override
	public String toString() {
		return "SubscriptionType{" + super.toString() +
				", salePrice='" + mSalePrice + "'" +
				", months='" + mMonths + "}";
	}
}
