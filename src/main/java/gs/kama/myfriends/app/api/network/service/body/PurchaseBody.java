/*
 * Builds the JSON body that reports a purchase result. Values carries the completion time, a
 * success flag and a ReceiptData sent as transactionData. ReceiptData holds an optional error code
 * and a receipt that is converted to Base64 when the object is created.
 */
package gs.kama.myfriends.app.api.network.service.body;

import android.text.TextUtils;
import android.util.Base64;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.UnsupportedEncodingException;

import org.joda.time.Instant;

public interface PurchaseBody {

    class Values {

        private ReceiptData mReceiptData;

        /**
         * Milliseconds since the epoch. It stays 0 until setCompleted is called, and 0 is still
         * written out as a timestamp.
         */
        private long mCompleted;

        private Boolean mSuccess;

        public Values(ReceiptData receiptData) {
            mReceiptData = receiptData;
        }

        /**
         * Wraps the millisecond value in a Joda Instant and writes its ISO-8601 text in UTC, so
         * the raw long never appears in the JSON.
         */
        @JsonProperty(value = "completed")
        public String getCompletedString() {
            Instant timestamp = new Instant(mCompleted);
            return timestamp.toString();
        }

        @JsonIgnore
        public long getCompleted() {
            return mCompleted;
        }

        public void setCompleted(long completed) {
            mCompleted = completed;
        }

        @JsonProperty(value = "success")
        public Boolean getSuccess() {
            return mSuccess;
        }

        public void setSuccess(Boolean success) {
            mSuccess = success;
        }

        @JsonProperty(value = "transactionData")
        public ReceiptData getReceiptData() {
            return mReceiptData;
        }

        public void setReceiptData(ReceiptData receiptData) {
            mReceiptData = receiptData;
        }
    }

    class ReceiptData {
        private String mReceipt;
        private Integer mError;

        public ReceiptData(Integer error, String receipt) throws UnsupportedEncodingException {
            if (error != null) mError = error;
            // Encodes the receipt's UTF-8 bytes as single-line Base64, so "ab" becomes "YWI="; a
            // null or empty receipt leaves mReceipt null. The declared exception comes from
            // getBytes taking a charset name.
            if (!TextUtils.isEmpty(receipt)) setReceipt(Base64.encodeToString(receipt.getBytes("UTF-8"), Base64.NO_WRAP));
        }

        @JsonProperty(value = "receipt")
        public String getReceipt() {
            return mReceipt;
        }

        @JsonProperty(value = "error")
        public Integer getError() {
            return mError;
        }

        public void setReceipt(String receipt) {
            mReceipt = receipt;
        }

        public void setError(Integer error) {
            mError = error;
        }
    }

}
