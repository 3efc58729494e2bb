/* Stand-in for the Google Mobile Ads SDK (19.x API), with only the members that this project calls. */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem item);

    public void onRewardedAdClosed() {
    }

    public void onRewardedAdFailedToShow(AdError error) {
    }
}
