/*
 * Abstract base for purchasable items. It maps the JSON keys id, code, storageId, price,
 * previousPrice and externalId onto fields and exposes them through getters. Subclasses supply the
 * GA name and GA category strings. Of these fields, only externalId can be changed after reading,
 * through its setter.
 */
package gs.kama.myfriends.app.api.model.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public abstract class PurchaseItem implements Serializable {
	@JsonProperty("id")
	protected long mId;
	@JsonProperty("code")
	protected String mCode;
	@JsonProperty("storageId")
	protected long mStorageId;
	@JsonProperty("price")
	protected double mPrice;
	@JsonProperty("previousPrice")
	protected double mPricePrevious;
	@JsonProperty("externalId")
	public String mExternalId;

	public long getId() {
		return mId;
	}

	public String getCode() {
		return mCode;
	}

	public long getStorageId() {
		return mStorageId;
	}

	public double getPrice() {
		return mPrice;
	}

	public double getPricePrevious() {
		return mPricePrevious;
	}

	public String getExternalId() {
		return mExternalId;

	}

	public void setExternalId(String externalId) {
		mExternalId = externalId;
	}

	@Override
	public String toString() {
		return "id=" + mId +
				", code='" + mCode + '\'' +
				", storageId='" + mStorageId + '\'' +
				", price='" + mPrice + '\'' +
				", previousPrice='" + mPricePrevious + '\'' +
				", externalId='" + mExternalId + '\'';
	}

	/**
	 * Subclasses mark both overrides JsonIgnore, so neither label is written as a JSON property.
	 */
	public abstract String getGAName();

	public abstract String getGACategory();
}
