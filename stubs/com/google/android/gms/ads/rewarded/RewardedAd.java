/*
 * Stand-in for the Google Mobile Ads SDK (19.x API), with only the members that this project calls.
 * It has nothing to draw: a loaded ad grants the stand-in's fixed reward and closes; one that isn't
 * loaded fails to show.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    public static final int REWARD_AMOUNT = 10;
    private static final int ERROR_CODE_NOT_READY = 4;

    private final String mAdUnitId;
    private boolean mLoaded;

    public RewardedAd(Context context, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        request.load(mAdUnitId, error -> {
            mLoaded = error == null;
            if (mLoaded) {
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(error);
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * The activity goes unused here, while the SDK shows the ad over it.
     */
    public void show(Activity activity, RewardedAdCallback callback) {
        final boolean shown = mLoaded;
        mLoaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shown) {
                callback.onUserEarnedReward(() -> REWARD_AMOUNT);
                callback.onRewardedAdClosed();
            } else {
                callback.onRewardedAdFailedToShow(new AdError(ERROR_CODE_NOT_READY, "The ad is not loaded"));
            }
        });
    }
}
