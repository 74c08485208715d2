/*
 * Returns true only when the Base64 key decodes to an RSA public key and the SHA1withRSA signature
 * verifies over the UTF-8 bytes of signedData. Every failure is logged and reported as false
 * rather than thrown: empty input, bad Base64, a malformed key or a mismatched signature.
 */
package gs.kama.myfriends.app.util.purchase;

import android.text.TextUtils;
import android.util.Base64;

import gs.kama.myfriends.app.util.L;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store: an RSA (SHA1withRSA) signature over the
 * purchase JSON, checked with the app's Base64-encoded public key. Anything missing fails.
 */
class Security {

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty treats null and "" alike, so a null argument also counts as missing
        // data.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            L.w("Purchase verification failed: missing data.");
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                L.w("Signature verification failed.");
                return false;
            }
            return true;
        } catch (Exception e) {
            L.w("Purchase verification failed.", e);
            return false;
        }
    }
}
