/*
 * Robolectric tests drive AdmobHelper's static API from the test thread and check what it does
 * through two things: the native* calls that NativeSide records, and the views placed beside the
 * Cocos2dx GL surface. Each test begins with no helper manager, a freshly set-up GameActivity
 * whose lifecycle is forwarded to the helper, and an empty CALLS list. Most tests first run
 * startAds, so later ad calls come only after the SDK's initialization has reached the native
 * side. Answers arrive on the main looper, so a test either awaits the exact call text or idles
 * the looper before it asserts that a call is absent.
 */
package com.obralix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.obralix.example.GameActivity;
import com.obralix.example.NativeSide;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdmobHelperTest {
    private ActivityController<GameActivity> mGame;

    @Before
    public void setUp() {
        // The static manager outlives the activity, so it is cleared before the activity is built.
        // The lifecycle calls forwarded during setup() then find nothing left over from an earlier
        // test.
        ReflectionHelpers.setStaticField(AdmobHelper.class, "sAdmobManager", null);
        mGame = Robolectric.buildActivity(GameActivity.class).setup();
        // Cleared after setup(), so calls made while the activity comes up are not counted by the
        // test.
        NativeSide.CALLS.clear();
    }

    private static void startAds() {
        AdmobHelper.init();
        // await pumps the main looper until the init answer has been recorded; the ad calls that
        // follow in each test rely on it.
        NativeSide.await("nativeOnInitialized()");
    }

    private static View banner() {
        // The ad root layout is taken to be the last child of the GL surface's parent frame, and
        // the banner to be that layout's first child. Any view added to the frame after the ad
        // layout would break this lookup.
        FrameLayout adParent = (FrameLayout) Cocos2dxGLSurfaceView.getInstance().getParent();
        RelativeLayout adRootLayout = (RelativeLayout) adParent.getChildAt(adParent.getChildCount() - 1);
        return adRootLayout.getChildAt(0);
    }

    @Test
    public void initReachesNativeSideOnceTheSdkIsSetUp() {
        startAds();
    }

    @Test
    public void memoryIsTotalRamInMegabytes() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4294967296 bytes is 2^32, and 2^32 / 2^20 = 4096, so the check below expects megabytes
        // of 1024 × 1024 bytes.
        memoryInfo.totalMem = 4294967296L;
        // Set before startAds, so the fake value is already in place whenever the helper reads it.
        shadowOf((ActivityManager) mGame.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        startAds();
        assertEquals(4096, AdmobHelper.getMemoryInMb());
    }

    @Test
    public void bannerLoadsThenShowsAtTheBottomCentreAndHides() {
        startAds();
        AdmobHelper.initBanner("banner-unit");
        NativeSide.await("nativeOnBannerLoaded(true)");
        // A loaded banner stays hidden (GONE) until showBanner is called.
        assertEquals(View.GONE, banner().getVisibility());

        AdmobHelper.showBanner();
        assertEquals(View.VISIBLE, banner().getVisibility());
        int[] rules = ((RelativeLayout.LayoutParams) banner().getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);

        AdmobHelper.hideBanner();
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void interstitialsLoadByIndexAndReportTheirClose() {
        startAds();
        AdmobHelper.initInterstitials(new String[] {"interstitial-unit-0", "interstitial-unit-1"});
        // Each index reports its own load, with the index as the first argument.
        NativeSide.await("nativeOnInterstitialLoaded(0, true)");
        NativeSide.await("nativeOnInterstitialLoaded(1, true)");
        AdmobHelper.showInterstitial(0);
        NativeSide.await("nativeOnInterstitialClosed(0)");
        // Closing index 0 must not produce a close report for index 1.
        assertFalse(NativeSide.CALLS.contains("nativeOnInterstitialClosed(1)"));
    }

    @Test
    public void rewardedReportsItsRewardOnceThenLoadsANewAd() {
        startAds();
        AdmobHelper.initRewardeds(new String[] {"rewarded-unit-0"});
        NativeSide.await("nativeOnRewardedLoaded(0, true)");
        AdmobHelper.showRewarded(0);
        NativeSide.await("nativeOnRewardedClosed(0, " + RewardedAd.REWARD_AMOUNT + ")");

        // Once shown, the ad at index 0 is used up. Showing it again before a new load must report
        // nothing, and only loadRewarded brings a fresh load answer.
        NativeSide.CALLS.clear();
        AdmobHelper.showRewarded(0);
        ShadowLooper.idleMainLooper();
        assertTrue(NativeSide.CALLS.isEmpty());

        AdmobHelper.loadRewarded(0);
        NativeSide.await("nativeOnRewardedLoaded(0, true)");
    }

    @Test
    public void bannerFollowsTheActivityAndLoadsNoMoreOnceDestroyed() {
        startAds();
        AdmobHelper.initBanner("banner-unit");
        NativeSide.await("nativeOnBannerLoaded(true)");
        // The activity's lifecycle reaches AdmobHelper through GameActivity; after destroy() the
        // helper must not load a banner any more.
        mGame.pause().resume().destroy();

        NativeSide.CALLS.clear();
        AdmobHelper.loadBanner();
        // Runs any posted SDK answer first, so an absent call really means that no load happened.
        ShadowLooper.idleMainLooper();
        assertFalse(NativeSide.CALLS.contains("nativeOnBannerLoaded(true)"));
    }

    @Test
    public void callsBeforeInitAreDropped() {
        AdmobHelper.initBanner("banner-unit");
        AdmobHelper.initInterstitials(new String[] {"interstitial-unit-0"});
        AdmobHelper.initRewardeds(new String[] {"rewarded-unit-0"});
        // Without init, these calls, pause included, neither report anything nor throw.
        AdmobHelper.pause();
        ShadowLooper.idleMainLooper();
        assertTrue(NativeSide.CALLS.isEmpty());
    }

    @Test
    public void emptyAdUnitIdReportsAFailedLoad() {
        startAds();
        // An empty unit id ends in a failed-load report (false) rather than an exception or
        // silence.
        AdmobHelper.initBanner("");
        NativeSide.await("nativeOnBannerLoaded(false)");
        AdmobHelper.initInterstitials(new String[] {""});
        NativeSide.await("nativeOnInterstitialLoaded(0, false)");
    }

    @Test
    public void indexOutOfRangeIsDropped() {
        startAds();
        AdmobHelper.initInterstitials(new String[] {"interstitial-unit-0"});
        AdmobHelper.initRewardeds(new String[] {"rewarded-unit-0"});
        NativeSide.await("nativeOnInterstitialLoaded(0, true)");
        NativeSide.await("nativeOnRewardedLoaded(0, true)");

        NativeSide.CALLS.clear();
        // Index 1 is past the end of the one-element arrays and -1 is before the start; both are
        // dropped without a report or an exception.
        AdmobHelper.showInterstitial(1);
        AdmobHelper.loadInterstitial(-1);
        AdmobHelper.showRewarded(1);
        AdmobHelper.loadRewarded(1);
        ShadowLooper.idleMainLooper();
        assertTrue(NativeSide.CALLS.isEmpty());
    }
}
