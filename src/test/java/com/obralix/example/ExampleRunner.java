/*
 * Runs the whole example as one Robolectric test. It brings up the game's activity, then calls the
 * ads helper and the billing helper in the order the native code would. After each call it blocks
 * on the exact native answer, which pumps the main looper where the stubbed SDKs reply. Billing
 * starts only after the ad part has finished, and the last step sends the activity through pause,
 * resume and destroy, so both helpers see the lifecycle end.
 */
package com.obralix.example;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.obralix.AdmobHelper;
import com.obralix.IapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The example: builds the game's activity, then calls what the game's native code calls, waiting
 * for each answer to reach the native side, which prints it. Started by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    @Test
    public void run() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();

        // Every later ad call depends on the init answer having reached the native side first.
        AdmobHelper.init();
        NativeSide.await("nativeOnInitialized()");
        System.out.println("getMemoryInMb() = " + AdmobHelper.getMemoryInMb());
        AdmobHelper.initBanner("banner-unit");
        NativeSide.await("nativeOnBannerLoaded(true)");
        AdmobHelper.showBanner();
        AdmobHelper.initInterstitials(new String[] {"interstitial-unit-0", "interstitial-unit-1"});
        NativeSide.await("nativeOnInterstitialLoaded(1, true)");
        AdmobHelper.showInterstitial(0);
        NativeSide.await("nativeOnInterstitialClosed(0)");
        AdmobHelper.initRewardeds(new String[] {"rewarded-unit-0"});
        NativeSide.await("nativeOnRewardedLoaded(0, true)");
        AdmobHelper.showRewarded(0);
        NativeSide.await("nativeOnRewardedClosed(0, " + RewardedAd.REWARD_AMOUNT + ")");

        // The key is not a real RSA key, so a paid purchase could not pass its check; this run
        // only makes unpaid and unknown-product purchases.
        IapHelper.init("the game's licence key", new String[] {"coins_100-0", "no_ads-1"});
        NativeSide.await("nativeOnSkuDetailsResponse(0, [{\"productId\":\"coins_100\",\"type\":\"inapp\"}, "
                + "{\"productId\":\"no_ads\",\"type\":\"inapp\"}])");
        IapHelper.purchase("coins_100");
        NativeSide.await("nativeOnPurchaseUpdated(1)");
        IapHelper.purchase("gems_500");
        NativeSide.await("nativeOnPurchaseUpdated(4)");
        // Nothing is awaited: the store holds no purchase here, so there may be no pending pack to
        // report.
        IapHelper.CheckPending();

        // GameActivity forwards each step to both helpers, so this ends the ads and the billing
        // connection.
        game.pause().resume().destroy();
        System.out.println("paused, resumed and destroyed; the example is done");
    }
}
