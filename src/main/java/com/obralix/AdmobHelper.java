/*
 * Static bridge between native game code and the ad layer: calls from native code are forwarded to
 * one shared AdmobManager, and ad events come back through the on-prefixed methods, which move
 * onto the Cocos2d-x GL thread before calling the matching native function. init must run first
 * because it sets both static fields. Until then the forwarding methods do nothing because of
 * their null checks, while the callback methods and getMemoryInMb use sActivity directly.
 */
package com.obralix;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.FrameLayout;

import com.obralix.admob.AdmobManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AdmobHelper {
    /**
     * Single manager shared by every static method; null until init runs.
     */
    private static AdmobManager sAdmobManager;
    /**
     * Activity cached by init, used both for system services and for posting callbacks onto the GL
     * thread.
     */
    private static Cocos2dxActivity sActivity;

    public static void init() {
        // Cocos2dxActivity.getContext returns the running game activity; the cast makes
        // runOnGLThread reachable for the callbacks below.
        sActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        // Ad views are added to the view that holds the GL surface, so they draw over the game;
        // this cast requires that parent to be a FrameLayout.
        FrameLayout adParent = (FrameLayout) Cocos2dxGLSurfaceView.getInstance().getParent();
        sAdmobManager = new AdmobManager(sActivity, adParent);
    }

    /**
     * Reports total device RAM in whole megabytes, truncating: a totalMem of 3,000,000,000 bytes
     * divided by 1,048,576 gives 2861. Returns 0 when the activity service is unavailable.
     */
    public static int getMemoryInMb() {
        ActivityManager activityManager = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        long memMb = 0;
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
            memMb = memoryInfo.totalMem / 0x100000L;
        }
        return (int) memMb;
    }

    /**
     * This and every forwarding method below is ignored before init because of the null check.
     */
    public static void pause() {
        if (sAdmobManager != null) {
            sAdmobManager.pause();
        }
    }

    public static void resume() {
        if (sAdmobManager != null) {
            sAdmobManager.resume();
        }
    }

    public static void destroy() {
        if (sAdmobManager != null) {
            sAdmobManager.destroy();
        }
    }

    public static void initBanner(String adUnitId) {
        if (sAdmobManager != null) {
            sAdmobManager.initBanner(adUnitId);
        }
    }

    public static void loadBanner() {
        if (sAdmobManager != null) {
            sAdmobManager.loadBanner();
        }
    }

    public static void showBanner() {
        if (sAdmobManager != null) {
            sAdmobManager.showBanner();
        }
    }

    public static void hideBanner() {
        if (sAdmobManager != null) {
            sAdmobManager.hideBanner();
        }
    }

    /**
     * The position of each id in adUnitIds becomes the index used by loadInterstitial,
     * showInterstitial and the interstitial callbacks.
     */
    public static void initInterstitials(String[] adUnitIds) {
        if (sAdmobManager != null) {
            sAdmobManager.initInterstitials(adUnitIds);
        }
    }

    public static void loadInterstitial(int index) {
        if (sAdmobManager != null) {
            sAdmobManager.loadInterstitial(index);
        }
    }

    /**
     * The index must match the position of its id in the array given to initInterstitials;
     * AdmobManager ignores values out of range.
     */
    public static void showInterstitial(int index) {
        if (sAdmobManager != null) {
            sAdmobManager.showInterstitial(index);
        }
    }

    /**
     * As with interstitials, the position of each id here is the index used for loading, showing
     * and callbacks.
     */
    public static void initRewardeds(String[] adUnitIds) {
        if (sAdmobManager != null) {
            sAdmobManager.initRewardeds(adUnitIds);
        }
    }

    public static void loadRewarded(int index) {
        if (sAdmobManager != null) {
            sAdmobManager.loadRewarded(index);
        }
    }

    public static void showRewarded(int index) {
        if (sAdmobManager != null) {
            sAdmobManager.showRewarded(index);
        }
    }

    /*
     * callback functions
     */
    public static void onInitialized() {
        // Whichever thread reports the event, the native handler runs on the GL thread through
        // runOnGLThread.
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnInitialized();
            }
        });
    }

    public static void onBannerLoaded(boolean result) {
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnBannerLoaded(result);
            }
        });
    }

    public static void onInterstitialLoaded(int index, boolean result) {
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnInterstitialLoaded(index, result);
            }
        });
    }

    public static void onInterstitialClosed(int index) {
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnInterstitialClosed(index);
            }
        });
    }

    public static void onRewardedLoaded(int index, boolean result) {
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnRewardedLoaded(index, result);
            }
        });
    }

    /**
     * amount is the reward earned during the ad, or 0 when the user closed it without earning one
     * or it failed to show, as set by AdmobManager.showRewarded.
     */
    public static void onRewardedClosed(int index, int amount) {
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnRewardedClosed(index, amount);
            }
        });
    }

    /*
     * native functions
     */
    private static native void nativeOnInitialized();

    /**
     * These native handlers are called only from the GL-thread runnables above.
     */
    private static native void nativeOnBannerLoaded(boolean result);

    private static native void nativeOnInterstitialLoaded(int index, boolean result);

    private static native void nativeOnInterstitialClosed(int index);

    private static native void nativeOnRewardedLoaded(int index, boolean result);

    private static native void nativeOnRewardedClosed(int index, int amount);

}
