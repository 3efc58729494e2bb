/*
 * Wraps the Play Billing client for one-time in-app products and reports every outcome to
 * IapHelper through static calls. The constructor parses product ids with their types and
 * connects. On success it loads product details and finishes purchases left unconsumed or
 * unacknowledged by earlier sessions. Purchase results arrive either in onPurchasesUpdated or,
 * after a launched flow, through resume querying owned purchases; both paths go to handlePurchase,
 * which checks the signature and then consumes or acknowledges through ackPurchase. The maps and
 * lists below are shared by these paths. Detail queries, flow launches, consumes and
 * acknowledgements go through executeServiceRequest, so they run only once the connection is up.
 */
package com.obralix.iap;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obralix.IapHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /**
     * Type codes expected after the dash in each constructor id: consumables are consumed after
     * purchase so they can be bought again, while every other type is acknowledged.
     */
    private static final int CONSUMABLE = 0;
    private static final int NON_CONSUMABLE = 1;

    /**
     * Maps a product id to the purchase token still waiting to be consumed or acknowledged; an
     * entry is removed only when that billing call reports OK.
     */
    private Map<String, String> mUnAckPurchases;
    private BillingClient mBillingClient;
    /**
     * mAckSkuIds holds ids of acknowledged, non-consumable purchases found at startup; mSkuIds
     * holds the parsed ids sent to the details query.
     */
    private List<String> mAckSkuIds, mSkuIds;
    /**
     * Filled by the details query and keyed by product id; initiatePurchaseFlow refuses any
     * product missing here.
     */
    private Map<String, SkuDetails> mSkuDetails;
    private Activity mActivity;

    private String mLicenseKey;
    /**
     * Set after a billing flow is launched and cleared once onPurchasesUpdated or resume handles a
     * result.
     */
    private String mPurchasingSkuId;
    private Map<String, Integer> mSkuTypes;
    /**
     * Set and cleared by the connection listener; executeServiceRequest reconnects while it is
     * false.
     */
    private boolean mIsServiceConnected;


    public BillingManager(Activity activity, String licenseKey, List<String> skuIds) {
        mSkuDetails = new HashMap<>();
        mSkuTypes = new HashMap<>();
        mUnAckPurchases = new HashMap<>();
        mAckSkuIds = new ArrayList<>();
        mSkuIds = new ArrayList<>();
        mActivity = activity;
        mLicenseKey = licenseKey;
        // This object is the purchase listener, so every purchase result from a launched flow
        // arrives in onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        for (String skuId : skuIds) {
            // Each entry is id-type: "coins-0" gives id coins as consumable and "pro-1" gives pro
            // as non-consumable. Entries that do not split into exactly two parts are dropped, and
            // a non-numeric type makes Integer.valueOf throw.
            String[] tokens = skuId.split("-");

            if (tokens.length == 2) {
                mSkuIds.add(tokens[0]);
                mSkuTypes.put(tokens[0], Integer.valueOf(tokens[1]));
            }
        }

        // Runs only after setup returns OK, so the details query and the recovery of old purchases
        // wait for a live connection.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                querySkuDetails();

                // Reads the purchases the client reports as owned, which is how purchases left
                // unfinished in earlier sessions are found.
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

                if (result.getPurchasesList() != null) {
                    for (Purchase purchase : result.getPurchasesList()) {
                        if (!purchase.isAcknowledged()) {
                            Log.d(TAG, "UnAck: " + purchase.getSku());
                            mUnAckPurchases.put(purchase.getSku(), purchase.getPurchaseToken());
                        } else {
                            Log.d(TAG, "Ack: " + purchase.getSku());

                            // For an id not given to the constructor the type is null, so such a
                            // purchase lands in mAckSkuIds rather than the consume queue.
                            Integer type = mSkuTypes.get(purchase.getSku());
                            if (type != null && type == CONSUMABLE) {
                                // Consumable products are consumed again, so treat as an un-ack purchase.
                                Log.d(TAG, "Kelvo here 89898989");
                                mUnAckPurchases.put(purchase.getSku(), purchase.getPurchaseToken());
                            } else {
                                Log.d(TAG, "Kelvo here 909090909090");
                                mAckSkuIds.add(purchase.getSku());
                            }
                        }
                    }
                    //Ack or Consume lost Purchase
                    for (String key : mUnAckPurchases.keySet()) {
                        Log.d(TAG, "BillingManager inti");
                        // IapHelper is told about each pending product before its consume or
                        // acknowledge starts; the map entry is removed later, in the async
                        // listener.
                        IapHelper.setPendingPack(key);
                        ackPurchase(key);
                    }
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Log.d(TAG, "Purchases updated: " + billingResult.getResponseCode());

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null
                && list.size() == 1) {
            handlePurchase(list.get(0));
        } else {
            Log.i("Kelvo", "BillingManager handlePurchase ITEM_UNAVAILABLE 55555");
            IapHelper.onPurchaseUpdated(billingResult.getResponseCode());
        }

        // Clearing this stops resume from querying and reporting the same flow a second time.
        mPurchasingSkuId = null;
    }

    public void querySkuDetails() {
        // Returns early after destroy or once details are loaded, so repeated calls issue at most
        // one successful query.
        if (mBillingClient == null || mSkuDetails.size() > 0) return;

        querySkuDetailsAsync(mSkuIds, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                Log.d(TAG, "SkuDetails response: " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // results holds each detail's raw JSON in list order for IapHelper, while the
                    // map keeps the objects needed to launch flows.
                    String[] results = new String[skuDetailsList.size()];
                    for (int i = 0; i < results.length; i++) {
                        results[i] = skuDetailsList.get(i).getOriginalJson();
                        mSkuDetails.put(skuDetailsList.get(i).getSku(), skuDetailsList.get(i));
                    }
                    IapHelper.onSkuDetailsResponse(billingResult.getResponseCode(), results);
                } else {
                    IapHelper.onSkuDetailsResponse(billingResult.getResponseCode(), null);
                }
            }
        });
    }

    /**
     * The checks run in order, and each failure reports to IapHelper and returns: no client, a
     * product with no loaded details, a product with an unfinished purchase (whose consume or
     * acknowledge is retried first), and an already owned non-consumable, which reports code 9.
     * Otherwise the flow is launched, after reconnecting if needed.
     */
    public void initiatePurchaseFlow(final String skuId) {
        if (mBillingClient == null) {
            Log.i("Kelvo", "BillingManager handlePurchase ITEM_UNAVAILABLE 4444");
            IapHelper.onPurchaseUpdated(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }
        if (!mSkuDetails.containsKey(skuId)) {
            Log.i("Kelvo", "BillingManager handlePurchase ITEM_UNAVAILABLE 33333");
            IapHelper.onPurchaseUpdated(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }

        if (mUnAckPurchases.containsKey(skuId)) {
            ackPurchase(skuId);
            Log.i("Kelvo", "BillingManager handlePurchase ITEM_UNAVAILABLE 2222");
            IapHelper.onPurchaseUpdated(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }


        if (mAckSkuIds.contains(skuId)) {
            Integer type = mSkuTypes.get(skuId);
            if (type != null && type == NON_CONSUMABLE) {
                IapHelper.onPurchaseUpdated(9);
                return;
            }
        }

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(mSkuDetails.get(skuId))
                        .build();

                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);

                // Set only after the launch so that resume knows a flow was started.
                mPurchasingSkuId = skuId;
            }
        });

        // When disconnected, the launch above waits on the reconnect started by
        // executeServiceRequest and runs only if that setup succeeds.
        if(!mIsServiceConnected){
            Log.i("Kelvo", "BillingManager handlePurchase ITEM_UNAVAILABLE");
        }

    }

    /**
     * If a flow was launched and no result has cleared mPurchasingSkuId, the first unacknowledged
     * owned purchase of that product is handled; if none is found, cancellation is reported.
     * Either way the pending id is cleared.
     */
    public void resume() {
        if (mPurchasingSkuId != null) {
            Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

            Purchase suitablePurchase = null;

            if (result.getPurchasesList() != null) {
                for (Purchase purchase : result.getPurchasesList()) {
                    if (purchase.getSku().equals(mPurchasingSkuId) && !purchase.isAcknowledged()) {
                        suitablePurchase = purchase;
                        break;
                    }
                }
            }

            if (suitablePurchase != null) {
                handlePurchase(suitablePurchase);
            } else {
                IapHelper.onPurchaseUpdated(BillingClient.BillingResponseCode.USER_CANCELED);
            }

            mPurchasingSkuId = null;
        }
    }

    /**
     * Ends the connection only when the client is ready, and only then drops it. querySkuDetails
     * and initiatePurchaseFlow check for the null client afterwards.
     */
    public void destroy() {
        if (mBillingClient != null &&
                mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * A successful setup marks the service connected and runs the waiting request once. A
     * disconnect only clears the flag, so the next request triggers a new connection.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Billing setup finished: " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;

                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing disconnected");
                mIsServiceConnected = false;
            }
        });
    }

    private void querySkuDetailsAsync(final List<String> skuList, final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                mBillingClient.querySkuDetailsAsync(skuDetailsParams, listener);
            }
        });
    }

    private void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        Log.d(TAG, "SkuDetails consumeAsync");
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(consumeParams, listener);
            }
        });
    }

    private void acknowledgePurchase(final String purchaseToken, final AcknowledgePurchaseResponseListener listener) {
        Log.d(TAG, "SkuDetails acknowledgePurchase");
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.acknowledgePurchase(params, listener);
            }
        });
    }

    /**
     * Runs the request now if connected. Otherwise it becomes the success action of a new
     * connection attempt, so it runs only if that setup returns OK.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Does nothing for a product with no known type or no stored token. Consumables are consumed
     * and all others acknowledged; the entry leaves mUnAckPurchases only on an OK response, so
     * after a failed call it stays for initiatePurchaseFlow or the next startup to retry.
     */
    private void ackPurchase(final String skuId) {
        Integer type = mSkuTypes.get(skuId);
        final String token = mUnAckPurchases.get(skuId);

        if (type == null || token == null) {
            return;
        }

        if (type == CONSUMABLE) {
            Log.d(TAG, "SkuDetails ackPurchase");
            consumeAsync(token, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "SkuDetails Fuckkkkkk");
                        mUnAckPurchases.remove(skuId);
                    }
                }
            });
        } else {
            acknowledgePurchase(token, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mUnAckPurchases.remove(skuId);
                    }
                }
            });
        }
    }

    /**
     * Only a PURCHASED purchase with a valid signature is finished, and any other state, such as
     * pending, reports ERROR. OK is reported as soon as the consume or acknowledge is started,
     * before its response arrives; an already acknowledged purchase reports OK without a new
     * billing call.
     */
    private void handlePurchase(Purchase purchase) {
        Log.i("Kelvo", "BillingManager handlePurchase 99999999");
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            //Validate signature
            if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                IapHelper.onPurchaseUpdated(BillingClient.BillingResponseCode.DEVELOPER_ERROR);
                return;
            }

            if (!purchase.isAcknowledged()) {
                mUnAckPurchases.put(purchase.getSku(), purchase.getPurchaseToken());
                ackPurchase(purchase.getSku());
            }

            Log.i("Kelvo", "BillingManager handlePurchase");
            IapHelper.onPurchaseUpdated(BillingClient.BillingResponseCode.OK);
        } else {
            IapHelper.onPurchaseUpdated(BillingClient.BillingResponseCode.ERROR);
        }
    }

    /**
     * An IOException from the check counts as an invalid signature, so handlePurchase then reports
     * DEVELOPER_ERROR.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(mLicenseKey, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Validate signature exception: " + e);
            return false;
        }
    }
}
