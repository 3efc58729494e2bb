/*
 * Static bridge between native game code and a BillingManager for in-app purchases. init builds
 * the manager from the key and product ids and must run before the other calls, which are skipped
 * while it is null. Billing results, and a pack name stored for later, are delivered back to
 * native code on the Cocos2d-x GL thread.
 */
package com.obralix;

import android.util.Log;

import com.obralix.iap.BillingManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;

public class IapHelper {
    private static BillingManager sBillingManager;
    private static Cocos2dxActivity sActivity;
    /**
     * Product id saved by setPendingPack and handed to native code by CheckPending; null means
     * nothing is waiting.
     */
    private static String pendingPack = null;

    public static void init(String key, String[] skuIdsArr) {
        sActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        // Wraps the array in a growable ArrayList before passing it to BillingManager; a null
        // array would throw here.
        ArrayList<String> skuIds = new ArrayList<>(Arrays.asList(skuIdsArr));
        sBillingManager = new BillingManager(sActivity, key, skuIds);
    }

    public static void requestProducts() {
        if (sBillingManager != null) {
            sBillingManager.querySkuDetails();
        }
    }

    public static void purchase(String sku) {
        if (sBillingManager != null) {
            sBillingManager.initiatePurchaseFlow(sku);
        }
    }

    public static void resume() {
        if (sBillingManager != null) {
            sBillingManager.resume();
        }
    }

    public static void destroy() {
        if (sBillingManager != null) {
            sBillingManager.destroy();
        }
    }

    /*
     * callback functions
     */
    public static void onSkuDetailsResponse(int code, String[] skus) {
        // The response code and the skus array go to native code unchanged, on the GL thread.
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnSkuDetailsResponse(code, skus);
            }
        });
    }

    public static void onPurchaseUpdated(int code) {
        Log.i("DevTag", "IAPHelper onPurchaseUpdated ITEM_UNAVAILABLE");
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPurchaseUpdated(code);
            }
        });
    }

    public static void setPendingPack(String packName) {
        Log.i("DevTag", "IAPHelper setPendingPack");
        pendingPack = packName;
    }

    /**
     * Does nothing unless setPendingPack stored a name. The field is read and cleared inside the
     * GL-thread runnable, not at the time CheckPending is called.
     */
    public static void CheckPending() {
        Log.i("DevTag", "IAPHelper CheckPending111111");
            if (pendingPack != null) {
                Log.i("DevTag", "IAPHelper CheckPending 22222");
                sActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("DevTag", "IAPHelper CheckPending 33333");
                        nativeOnPurchasePending(pendingPack);
                        pendingPack = null;
                    }
                });
            }
    }
    /*
     * native functions
     */
    private static native void nativeOnSkuDetailsResponse(int code, String[] pricesStr);
    /**
     * Receives the stored pack name; called only from the runnable in CheckPending.
     */
    private static native void nativeOnPurchasePending(String InAppID );
    private static native void nativeOnPurchaseUpdated(int code);
}
