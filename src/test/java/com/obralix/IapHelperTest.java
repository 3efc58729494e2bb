/*
 * Robolectric tests of IapHelper's static billing API, run against the stub BillingClient store,
 * with its answers read from the native* calls that NativeSide records. Each test resets two
 * statics of IapHelper, empties the stub store, builds a GameActivity and clears CALLS, so no
 * purchase, cached details or pending pack carries over between tests. Ownership and paid answers
 * are set up through the store's own static test calls before the helper acts on them. Every SKU
 * passed to init carries a dash suffix, and only the part before it reaches the store.
 */
package com.obralix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obralix.example.GameActivity;
import com.obralix.example.NativeSide;
import com.obralix.iap.Security;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IapHelperTest {
    /** The game's licence key, not the store's: no paid purchase passes its check. */
    private static final String LICENCE_KEY = "the game's licence key";
    private static final String[] SKUS = {"coins_100-0", "no_ads-1"};
    /**
     * The exact text NativeSide records for a details answer: code 0, then each product's JSON as
     * the stub store builds it, in the order given to init.
     */
    private static final String DETAILS = "nativeOnSkuDetailsResponse(0, [{\"productId\":\"coins_100\",\"type\":\"inapp\"}, "
            + "{\"productId\":\"no_ads\",\"type\":\"inapp\"}])";

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(IapHelper.class, "sBillingManager", null);
        ReflectionHelpers.setStaticField(IapHelper.class, "pendingPack", null);
        BillingClient.clearStore();
        Robolectric.buildActivity(GameActivity.class).setup();
        NativeSide.CALLS.clear();
    }

    /**
     * purchaseState 0 reads as PURCHASED in the stub, and the token "token-" + sku is what the
     * store later matches on. The signature is not a valid one, so no paid purchase passes the
     * licence check.
     */
    private static Purchase purchase(String sku, boolean acknowledged) throws JSONException {
        return new Purchase(new JSONObject().put("productId", sku).put("purchaseToken", "token-" + sku)
                .put("purchaseState", 0).put("acknowledged", acknowledged).toString(), "signature-" + sku);
    }

    private static void startBilling() {
        IapHelper.init(LICENCE_KEY, SKUS);
        NativeSide.await(DETAILS);
        // One more idle runs the answers posted after the details, such as the consume of an owned
        // purchase, before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void initLoadsDetailsAndConsumesAnUnfinishedConsumable() throws Exception {
        BillingClient.addOwnedPurchase(purchase("coins_100", false));
        startBilling();
        // A second client only reads the store, which is shared statically; an empty list shows
        // that the unacknowledged coins_100 was consumed during init.
        BillingClient store = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build();
        assertTrue(store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test
    public void requestProductsAnswersOnlyUntilDetailsAreCached() {
        IapHelper.init(LICENCE_KEY, SKUS);
        IapHelper.requestProducts();
        ShadowLooper.idleMainLooper();
        // Two answers: one from init, and one from requestProducts made before the first had been
        // cached.
        assertEquals(2, Collections.frequency(NativeSide.CALLS, DETAILS));

        IapHelper.requestProducts();
        ShadowLooper.idleMainLooper();
        // Once the details are cached, a further call adds no answer.
        assertEquals(2, Collections.frequency(NativeSide.CALLS, DETAILS));
    }

    @Test
    public void purchaseReportsEachOutcome() throws Exception {
        BillingClient.addOwnedPurchase(purchase("no_ads", true));
        startBilling();
        IapHelper.purchase("coins_100");
        // The stub answers an unpaid flow with USER_CANCELED (1); an unknown product such as
        // gems_500 gives ITEM_UNAVAILABLE (4); a product the store already owns gives 9.
        NativeSide.await("nativeOnPurchaseUpdated(1)");
        IapHelper.purchase("gems_500");
        NativeSide.await("nativeOnPurchaseUpdated(4)");
        IapHelper.purchase("no_ads");
        NativeSide.await("nativeOnPurchaseUpdated(9)");

        // The next flow is paid, but the paid purchase fails the licence check and is reported as
        // DEVELOPER_ERROR (5), never as OK (0).
        BillingClient.setPaidAnswer(purchase("coins_100", false));
        IapHelper.purchase("coins_100");
        NativeSide.await("nativeOnPurchaseUpdated(5)");
        assertFalse(NativeSide.CALLS.contains("nativeOnPurchaseUpdated(0)"));
    }

    @Test
    public void pendingPackReachesNativeSideOnce() throws Exception {
        BillingClient.addOwnedPurchase(purchase("coins_100", false));
        startBilling();
        // The consumable consumed at start is handed to the native side by the first CheckPending
        // only; the second finds nothing left to report.
        IapHelper.CheckPending();
        NativeSide.await("nativeOnPurchasePending(coins_100)");
        IapHelper.CheckPending();
        ShadowLooper.idleMainLooper();
        assertEquals(1, Collections.frequency(NativeSide.CALLS, "nativeOnPurchasePending(coins_100)"));
    }

    @Test
    public void resumeSettlesAFlowWhoseAnswerHasNotCome() throws Exception {
        startBilling();
        IapHelper.purchase("coins_100");
        IapHelper.resume();
        ShadowLooper.idleMainLooper();
        // One from resume(), one from the store's own answer that follows.
        assertEquals(2, Collections.frequency(NativeSide.CALLS, "nativeOnPurchaseUpdated(1)"));

        IapHelper.purchase("no_ads");
        BillingClient.addOwnedPurchase(purchase("no_ads", false));
        // The owned no_ads is added after the flow began, so resume() finds it, and it fails the
        // licence check with the same 5.
        IapHelper.resume();
        NativeSide.await("nativeOnPurchaseUpdated(5)");
    }

    @Test
    public void purchaseAfterDestroyIsUnavailable() {
        startBilling();
        // After destroy(), a purchase is reported as unavailable (4) rather than being sent to a
        // closed client.
        IapHelper.destroy();
        IapHelper.purchase("coins_100");
        NativeSide.await("nativeOnPurchaseUpdated(4)");
    }

    @Test
    public void skuOfAnotherShapeIsDropped() {
        // "coins-100-0" is dropped, while "no_ads-1" is still asked for and answered.
        IapHelper.init(LICENCE_KEY, new String[] {"coins-100-0", "no_ads-1"});
        NativeSide.await("nativeOnSkuDetailsResponse(0, [{\"productId\":\"no_ads\",\"type\":\"inapp\"}])");
    }

    @Test
    public void securityRefusesEmptyInputAndAKeyThatIsNotOne() throws IOException {
        assertFalse(Security.verifyPurchase("", "{}", "c2lnbmF0dXJl"));
        // Empty input is caught before the key is decoded, so these give false even with a key
        // that throws below.
        assertFalse(Security.verifyPurchase(LICENCE_KEY, "", "c2lnbmF0dXJl"));
        assertFalse(Security.verifyPurchase(LICENCE_KEY, "{}", ""));
        // Neither the game's key text nor this Base64 string decodes to an RSA public key, so both
        // throw rather than give false.
        assertThrows(IOException.class, () -> Security.verifyPurchase(LICENCE_KEY, "{}", "c2lnbmF0dXJl"));
        assertThrows(IOException.class, () -> Security.verifyPurchase("bm90IGEga2V5", "{}", "c2lnbmF0dXJl"));
    }
}
