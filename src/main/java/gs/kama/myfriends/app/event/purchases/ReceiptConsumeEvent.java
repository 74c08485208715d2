/*
 * Reports a failed receipt send, carrying the preference key string given at construction.
 */
package gs.kama.myfriends.app.event.purchases;

public interface ReceiptConsumeEvent {
    class ReceiptSendErrorEvent {
        private String mPrefKey;

        public ReceiptSendErrorEvent(String prefKey) {
            mPrefKey = prefKey;
        }

        public String getPrefKey() {
            return mPrefKey;
        }
    }
}
