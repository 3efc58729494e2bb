package com.obralix.example;

import com.obralix.AdmobHelper;
import com.obralix.IapHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game's native side, as the example and the tests stand it in: Robolectric shadows of the
 * native* methods of AdmobHelper and IapHelper, registered in robolectric.properties, which print
 * each call with its arguments and keep it in CALLS.
 */
public class NativeSide {
    /**
     * A static list shared by every test and the example; the tests clear it in setUp and before
     * each check that a call is absent.
     */
    public static final List<String> CALLS = new ArrayList<>();

    /**
     * Builds "name(a, b)" with ", " between arguments and prints arrays with Arrays.toString. For
     * example, nativeOnInterstitialLoaded with 0 and true becomes "nativeOnInterstitialLoaded(0,
     * true)", which is exactly the text the tests await.
     */
    private static void record(String method, Object... args) {
        StringBuilder call = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "");
            call.append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : args[i]);
        }
        String text = call.append(')').toString();
        System.out.println("native <- " + text);
        CALLS.add(text);
    }

    /**
     * Runs the main looper, where the SDKs answer and the GL thread's work is posted, until the
     * call has reached the native side; fails after ten seconds.
     */
    public static void await(String call) {
        long deadline = System.currentTimeMillis() + 10000;
        // contains() compares whole strings, so an awaited call must match the recorded text
        // exactly, spaces and brackets included.
        while (!CALLS.contains(call)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no native call " + call + " in " + CALLS);
            }
            // Idling runs every task posted to the main looper so far; yield gives other threads
            // time to post their next answer.
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }

    /**
     * Robolectric swaps these bodies in for the helpers' native methods, so calls record text
     * instead of going through JNI.
     */
    @Implements(AdmobHelper.class)
    public static class Admob {
        @Implementation
        protected static void nativeOnInitialized() {
            record("nativeOnInitialized");
        }

        @Implementation
        protected static void nativeOnBannerLoaded(boolean result) {
            record("nativeOnBannerLoaded", result);
        }

        @Implementation
        protected static void nativeOnInterstitialLoaded(int index, boolean result) {
            record("nativeOnInterstitialLoaded", index, result);
        }

        @Implementation
        protected static void nativeOnInterstitialClosed(int index) {
            record("nativeOnInterstitialClosed", index);
        }

        @Implementation
        protected static void nativeOnRewardedLoaded(int index, boolean result) {
            record("nativeOnRewardedLoaded", index, result);
        }

        @Implementation
        protected static void nativeOnRewardedClosed(int index, int amount) {
            record("nativeOnRewardedClosed", index, amount);
        }
    }

    @Implements(IapHelper.class)
    public static class Iap {
        @Implementation
        protected static void nativeOnSkuDetailsResponse(int code, String[] pricesStr) {
            // The string array is printed as "[a, b]", which is how DETAILS in the tests gets its
            // bracketed list.
            record("nativeOnSkuDetailsResponse", code, pricesStr);
        }

        @Implementation
        protected static void nativeOnPurchasePending(String inAppId) {
            record("nativeOnPurchasePending", inAppId);
        }

        @Implementation
        protected static void nativeOnPurchaseUpdated(int code) {
            record("nativeOnPurchaseUpdated", code);
        }
    }
}
