package gs.kama.myfriends.app.util.purchase;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The billing client against the store's stand-in: nothing is ever paid, nothing is owned, and a
 * purchase whose signature the app's key does not verify is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    private static final String SKU = "gold.pack.100";

    private IabHelper mHelper;

    @Before
    public void setUp() throws Exception {
        // A key pair made at run time means no signature that was not made with it can verify.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // The public key is handed over as Base64 of its standard X.509 encoding, on one line.
        String publicKey = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        mHelper = new IabHelper(RuntimeEnvironment.getApplication(), publicKey);
        final AtomicReference<IabResult> setup = new AtomicReference<>();
        // The result reference itself serves as the setup listener.
        mHelper.startSetup(setup::set);
        await(setup);
        assertTrue(setup.get().isSuccess());
    }

    @After
    public void tearDown() {
        InAppBillingStandIn.resetForTest();
    }

    private static <T> T await(AtomicReference<T> reference) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; each round runs queued main-looper tasks,
        // where the client delivers its callbacks.
        for (int i = 0; i < 500 && reference.get() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A null after all rounds fails the test with this message instead of a later
        // NullPointerException.
        assertNotNull("No answer from the billing client", reference.get());
        return reference.get();
    }

    private Inventory queryInventory() throws InterruptedException {
        final AtomicReference<IabResult> result = new AtomicReference<>();
        final AtomicReference<Inventory> inventory = new AtomicReference<>();
        // true asks for SKU details as well as purchases, which inventoryOwnsNothingButKnowsTheSku
        // needs.
        mHelper.queryInventoryAsync(true, Collections.singletonList(SKU), (r, i) -> {
            // The inventory is stored before the result because await watches only the result, so
            // the inventory is set when await returns.
            inventory.set(i);
            result.set(r);
        });
        assertTrue(await(result).isSuccess());
        return inventory.get();
    }

    @Test
    public void purchaseEndsUnpaid() throws Exception {
        // The purchase flow needs a live Activity to start from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<IabResult> result = new AtomicReference<>();
        final AtomicReference<Purchase> purchase = new AtomicReference<>();
        mHelper.launchPurchaseFlow(activity, SKU, 1001, (r, p) -> {
            purchase.set(p);
            result.set(r);
        }, "payload");

        assertEquals(IabHelper.IABHELPER_USER_CANCELLED, await(result).getResponse());
        assertNull(purchase.get());
        assertTrue(queryInventory().getAllPurchases().isEmpty());
    }

    @Test
    public void inventoryOwnsNothingButKnowsTheSku() throws Exception {
        Inventory inventory = queryInventory();
        assertTrue(inventory.getAllPurchases().isEmpty());
        // Details for the SKU are present even though nothing is owned.
        assertNotNull(inventory.getSkuDetails(SKU));
    }

    @Test
    public void purchaseWithAForgedSignatureIsLeftOut() throws Exception {
        InAppBillingStandIn.addPurchaseForTest(IabHelper.ITEM_TYPE_INAPP, "{\"productId\":\"" + SKU
                + "\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}", "Zm9yZ2Vk");
        assertTrue(queryInventory().getAllPurchases().isEmpty());
    }
}
