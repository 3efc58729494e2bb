/*
 * Stand-in for the Google Mobile Ads SDK (19.x API), with only the members that this project calls.
 * A banner that has nothing to draw: a plain view of the ad size, so that it can be laid out,
 * shown and hidden. A destroyed AdView loads no more.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoading;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.mWidthDp * density));
        setMinimumHeight((int) (adSize.mHeightDp * density));
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * A null listener throws here when the load answers, while the SDK loads without one.
     */
    public void loadAd(AdRequest request) {
        if (mDestroyed) {
            return;
        }
        mLoading = true;
        request.load(mAdUnitId, error -> {
            mLoading = false;
            if (error == null) {
                mAdListener.onAdLoaded();
            } else {
                mAdListener.onAdFailedToLoad(error);
            }
        });
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * Empty here, unlike the SDK, which pauses the view's extra processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
        mLoading = false;
    }
}
