/*
 * Holds one transaction id mapped from the JSON key transactionId. Jackson can fill it through the
 * empty constructor, and code can set it through the one-argument constructor.
 */
package gs.kama.myfriends.app.api.model.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GoldPackInitBuy {

	@JsonProperty("transactionId")
	public long mTransactionId;

	public GoldPackInitBuy() {
	}

	public GoldPackInitBuy(long transactionId) {
		mTransactionId = transactionId;
	}

	public long getTransactionId() {
		return mTransactionId;
	}

	@Override
	public String toString() {
		return "GoldPackInitBuy{" +
				"transactionId='" + mTransactionId + "}";
	}
}
