/*
 * Stand-in for Google Play Billing (3.x API), with only the members that this project calls.
 * A purchase is read from its JSON: productId, purchaseToken, acknowledged and purchaseState, where
 * 0 is purchased and any other value is still pending.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;
    /**
     * Writable because the stub store marks the held object itself on acknowledge; a library
     * Purchase reflects only its JSON.
     */
    boolean mAcknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mJson = new JSONObject(jsonPurchaseInfo);
        mAcknowledged = mJson.optBoolean("acknowledged");
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    public int getPurchaseState() {
        return mJson.optInt("purchaseState") == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final List<Purchase> mPurchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            mPurchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }
}
