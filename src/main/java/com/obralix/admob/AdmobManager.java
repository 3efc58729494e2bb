/*
 * Owns the Google Mobile Ads objects the game uses: one banner, a list of interstitials and an
 * array of rewarded ads, each addressed by the index of its ad unit id. The init, load and show
 * methods post their view and ad work to the UI thread with runOnUiThread, and results go back
 * through the static AdmobHelper callbacks. The constructor starts SDK setup on a new thread and
 * reports completion through AdmobHelper.onInitialized. initBanner, initInterstitials and
 * initRewardeds must have run before the matching load and show calls, which otherwise return
 * early or ignore the index.
 */
package com.obralix.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.obralix.AdmobHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdmobManager {
    private static final String TAG = "AdmobManager";
    private Activity mActivity;
    private FrameLayout mAdParent;
    private AdView mBanner;
    /**
     * Filled in order by initInterstitials, so a list position equals the index that the listener
     * for that ad reports.
     */
    private List<InterstitialAd> mInterstitialAds = new ArrayList<>();
    /**
     * Parallel to mRewardedAds and of the same length; an id stays fixed while its ad slot is
     * replaced.
     */
    private String[] mRewardedIds;
    /**
     * Each slot is null until loadRewarded creates its ad, and is set back to null after that ad
     * closes or fails to show.
     */
    private RewardedAd[] mRewardedAds;
    /**
     * Reward earned during the ad currently showing; reset to 0 before each show and read when it
     * closes.
     */
    private int mRewardedAmount;

    public AdmobManager(Activity activity, FrameLayout adParent) {
        mActivity = activity;
        mAdParent = adParent;

        // Init AdMob SDK
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Context context = mActivity.getApplicationContext();
                AppLovinSdk.initializeSdk(context);
                // Both AppLovin privacy flags are set to true for every user before
                // MobileAds.initialize runs.
                AppLovinPrivacySettings.setHasUserConsent(true, context);
                AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
                MobileAds.initialize(context, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus status) {
                        // Logs each mediation adapter's description and start-up latency, skipping
                        // null statuses, then tells native code that the SDK is ready.
                        Map<String, AdapterStatus> statusMap = status.getAdapterStatusMap();
                        for (String key : statusMap.keySet()) {
                            AdapterStatus adapterStatus = statusMap.get(key);
                            if (adapterStatus != null) {
                                Log.d(TAG, String.format("Adapter name: %s, Description: %s, Latency: %d", key, adapterStatus.getDescription(), adapterStatus.getLatency()));
                            }
                        }
                        AdmobHelper.onInitialized();
                    }
                });
            }
        };
        // Setup runs on a plain background thread, so the constructor returns before
        // initialization completes and before any onInitialized callback.
        new Thread(task).start();
    }

    public void pause() {
        // IronSource receives lifecycle events even when no banner exists.
        IronSource.onPause(mActivity);
        if (mBanner != null) {
            mBanner.pause();
        }
    }

    public void resume() {
        IronSource.onResume(mActivity);
        if (mBanner != null) {
            mBanner.resume();
        }
    }

    /**
     * Only the banner is destroyed; interstitial and rewarded objects are left as they are.
     */
    public void destroy() {
        if (mBanner != null) {
            mBanner.destroy();
        }
    }

    /**
     * Fresh params on each call: the ad sits at the bottom of its parent, centred horizontally,
     * and sized to its content.
     */
    private RelativeLayout.LayoutParams getBannerLayout() {
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        return adParams;
    }

    /**
     * Builds the banner hidden on the UI thread, inside a new full-size RelativeLayout added to
     * the ad parent so the bottom and centre rules have a RelativeLayout to apply to, then starts
     * the first load.
     */
    public void initBanner(String adUnitId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Create new ad view
                mBanner = new AdView(mActivity);
                mBanner.setAdUnitId(adUnitId);
                mBanner.setAdSize(AdSize.BANNER);
                // GONE keeps the banner out of layout until showBanner makes it visible.
                mBanner.setVisibility(View.GONE);

                RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
                RelativeLayout adRootLayout = new RelativeLayout(mActivity);
                adRootLayout.setLayoutParams(rootParams);
                mAdParent.addView(adRootLayout);
                adRootLayout.addView(mBanner);
                mBanner.setLayoutParams(getBannerLayout());
                mBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Re-applies the layout so a banner already on screen is laid out again
                        // around the freshly loaded content.
                        if (mBanner.getVisibility() == View.VISIBLE) { // if show banner
                            mBanner.setLayoutParams(getBannerLayout());
                        }
                        // Callback on UI thread
                        AdmobHelper.onBannerLoaded(true);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError err) {
                        // Callback on UI thread
                        AdmobHelper.onBannerLoaded(false);
                    }
                });
                // Runs inside this UI-thread task after mBanner is assigned, so the null check in
                // loadBanner passes.
                loadBanner();
            }
        });
    }

    public void loadBanner() {
        // Until the UI task from initBanner has run, mBanner is still null and the call is
        // dropped.
        if (mActivity == null || mBanner == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A request already in flight is not repeated; the call only logs.
                if (mBanner.isLoading()) {
                    Log.d(TAG, "load banner: the ad is loading");
                } else {
                    mBanner.loadAd(new AdRequest.Builder().build());
                }
            }
        });
    }

    public void showBanner() {
        // Calls made before initBanner's UI task has run are dropped here.
        if (mActivity == null || mBanner == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBanner.setVisibility(View.VISIBLE);
                // The layout is re-applied on each show so the banner keeps its bottom-centre
                // position.
                mBanner.setLayoutParams(getBannerLayout());
            }
        });
    }

    public void hideBanner() {
        if (mActivity == null || mBanner == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBanner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each id gets its own InterstitialAd and listener, and the ad is loaded as soon as it is
     * created.
     */
    public void initInterstitials(String[] adUnitIds) {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Load ads
                for (int i = 0; i < adUnitIds.length; i++) {
                    // Create interstitial ad
                    InterstitialAd ad = new InterstitialAd(mActivity);
                    ad.setAdUnitId(adUnitIds[i]);
                    mInterstitialAds.add(ad);

                    // A final copy is needed because the anonymous listener cannot capture the
                    // changing loop variable i.
                    final int index = i;
                    ad.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Callback on UI thread
                            AdmobHelper.onInterstitialLoaded(index, true);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError err) {
                            // Callback on UI thread
                            AdmobHelper.onInterstitialLoaded(index, false);
                        }

                        @Override
                        public void onAdClosed() {
                            // Callback on UI thread
                            AdmobHelper.onInterstitialClosed(index);
                        }
                    });

                    // Load interstitial ad
                    loadInterstitial(i);
                }
            }
        });
    }

    /**
     * The size check runs on the calling thread, so ads that a pending initInterstitials task has
     * not yet added are not counted and the call returns.
     */
    public void loadInterstitial(int index) {
        if (index < 0 || index >= mInterstitialAds.size()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No new request is made while one is loading.
                if (mInterstitialAds.get(index).isLoading()) {
                    Log.d(TAG, "load interstitial: the ad is loading");
                } else {
                    mInterstitialAds.get(index).loadAd(new AdRequest.Builder().build());
                }
            }
        });
    }

    public void showInterstitial(int index) {
        if (index < 0 || index >= mInterstitialAds.size()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a loaded ad is shown; otherwise the call only logs and no callback is sent.
                if (mInterstitialAds.get(index).isLoaded()) {
                    mInterstitialAds.get(index).show();
                } else {
                    Log.d(TAG, "show interstitial: the ad is not loaded");
                }
            }
        });
    }

    /**
     * Replaces both arrays with new ones sized to adUnitIds, leaves every ad slot empty, and
     * starts one load per slot.
     */
    public void initRewardeds(String[] adUnitIds) {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRewardedIds = new String[adUnitIds.length];
                mRewardedAds = new RewardedAd[adUnitIds.length];

                // Load ads
                for (int i = 0; i < adUnitIds.length; i++) {
                    mRewardedIds[i] = adUnitIds[i];
                    mRewardedAds[i] = null;

                    // Load rewarded ad
                    loadRewarded(i);
                }
            }
        });
    }

    public void loadRewarded(int index) {
        // mRewardedAds stays null until the UI task from initRewardeds runs, so earlier calls
        // return here.
        if (mRewardedAds == null || index < 0 || index >= mRewardedAds.length) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedAd ad = mRewardedAds[index];
                // A slot emptied after a close or a failed show gets a new RewardedAd here, built
                // from the stored id.
                if (ad == null) {
                    ad = new RewardedAd(mActivity, mRewardedIds[index]);
                    mRewardedAds[index] = ad;
                }
                // Each call issues a new load for the slot, and the result reaches
                // AdmobHelper.onRewardedLoaded with this index.
                ad.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                        // Callback on UI thread
                        AdmobHelper.onRewardedLoaded(index, true);
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError err) {
                        // Callback on UI thread
                        AdmobHelper.onRewardedLoaded(index, false);
                    }
                });
            }
        });
    }

    public void showRewarded(int index) {
        if (mRewardedAds == null || index < 0 || index >= mRewardedAds.length) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedAd ad = mRewardedAds[index];
                // A missing or unloaded ad only logs, and no closed callback is sent.
                if (ad != null && ad.isLoaded()) {
                    // Resetting keeps an earlier reward from being reported again: after a show
                    // that paid 50, the next ad closed without a reward reports 0.
                    mRewardedAmount = 0;
                    ad.show(mActivity, new RewardedAdCallback() {
                        @Override
                        public void onUserEarnedReward(RewardItem item) {
                            mRewardedAmount = item.getAmount();
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // Callback on UI thread
                            AdmobHelper.onRewardedClosed(index, mRewardedAmount);

                            // Reset instance after closed
                            mRewardedAds[index] = null;
                        }

                        @Override
                        public void onRewardedAdFailedToShow(AdError err) {
                            // Callback on UI thread
                            AdmobHelper.onRewardedClosed(index, 0);

                            // Reset instance after closed
                            mRewardedAds[index] = null;
                        }
                    });
                } else {
                    Log.d(TAG, "show rewarded: the ad is not loaded");
                }
            }
        });
    }

}
