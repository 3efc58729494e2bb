/*
 * Stand-in for Google Play Billing (3.x API), with only the members that this project calls.
 * It is a store on this device alone, and every answer comes on the main looper:
 * - it lists every product that is asked for, of type "inapp";
 * - it answers unpaid: a billing flow ends in USER_CANCELED;
 * - it holds no purchases. Only a test's own call to the static members at the end may put one into
 *   it, owned or as the paid answer of the next billing flow, or empty it again.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final List<Purchase> sPurchases = new ArrayList<>();
    private static Purchase sPaidAnswer;

    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored in this stub, unlike the library, which binds its billing service
     * through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Does nothing here. In the library, build() throws IllegalArgumentException if this was
         * never called or if no listener was set.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    /**
     * Always reports OK on the next main-looper turn in this stub, with no service to bind, so
     * onBillingServiceDisconnected is never called.
     */
    public void startConnection(BillingClientStateListener listener) {
        mHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.mSkus) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.mType).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * The activity and params are ignored in this stub: no purchase screen opens, and the answer
     * does not depend on which product was asked for.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase paid = sPaidAnswer;
        sPaidAnswer = null;
        if (paid != null) {
            sPurchases.add(paid);
        }
        mHandler.post(() -> {
            if (paid != null) {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(paid);
                mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
            } else {
                mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * The type is ignored in this stub; every held purchase is listed.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(sPurchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = find(params.mPurchaseToken);
        sPurchases.remove(purchase);
        BillingResult result = answer(purchase);
        mHandler.post(() -> listener.onConsumeResponse(result, params.mPurchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = find(params.mPurchaseToken);
        if (purchase != null) {
            purchase.mAcknowledged = true;
        }
        BillingResult result = answer(purchase);
        mHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private static Purchase find(String purchaseToken) {
        for (Purchase purchase : sPurchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult answer(Purchase found) {
        return new BillingResult(found != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
    }

    /** For a test's own call only: the store now holds this purchase as owned. */
    public static void addOwnedPurchase(Purchase purchase) {
        sPurchases.add(purchase);
    }

    /** For a test's own call only: the next billing flow is paid with this purchase. */
    public static void setPaidAnswer(Purchase purchase) {
        sPaidAnswer = purchase;
    }

    /** For a test's own call only: the store holds no purchases and answers unpaid again. */
    public static void clearStore() {
        sPurchases.clear();
        sPaidAnswer = null;
    }
}
