/*
 * Stand-in for the Google Mobile Ads SDK (19.x API), with only the members that this project calls.
 * It has nothing to draw: a loaded ad is shown and at once closed, and is then no longer loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoading;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * A null listener throws here when the load answers, while the SDK loads without one.
     */
    public void loadAd(AdRequest request) {
        mLoading = true;
        request.load(mAdUnitId, error -> {
            mLoading = false;
            mLoaded = error == null;
            if (mLoaded) {
                mAdListener.onAdLoaded();
            } else {
                mAdListener.onAdFailedToLoad(error);
            }
        });
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (mLoaded) {
            mLoaded = false;
            new Handler(Looper.getMainLooper()).post(mAdListener::onAdClosed);
        }
    }
}
