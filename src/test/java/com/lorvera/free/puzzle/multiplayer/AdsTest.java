/*
 * Robolectric tests that drive UnityTool's rewarded and interstitial ad calls and record each
 * close callback as a string in closes. Before each test, the static ad tools and the click time
 * are cleared, a fresh activity initialises the ad units, and the test waits until the server's ad
 * config and the attribution data have arrived, so the rules under test are in force. Assertions
 * then wait on closes and on the requests the test server received.
 */
package com.lorvera.free.puzzle.multiplayer;

import static com.lorvera.free.puzzle.multiplayer.TestSupport.await;
import static com.lorvera.free.puzzle.multiplayer.TestSupport.awaitAttribution;
import static com.lorvera.free.puzzle.multiplayer.TestSupport.awaitReceived;
import static com.lorvera.free.puzzle.multiplayer.TestSupport.field;
import static com.lorvera.free.puzzle.multiplayer.TestSupport.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.lorvera.free.puzzle.multiplayer.base.ad.common.adListener.RewardAdCloseListener;
import com.lorvera.free.puzzle.multiplayer.base.netConfig.AdConfigManager;
import com.lorvera.free.puzzle.multiplayer.base.unity.UnityTool;
import com.lorvera.free.puzzle.multiplayer.base.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.billing.ProductIds;
import app.boot.ads.manager.InterstitialAdManager;
import app.boot.ads.manager.RewardAdManager;
import app.boot.core.prefs.PreferenceHelper;
import app.ui.dialog.LoadingDialog;

/**
 * Rewarded and interstitial ads as the game calls them, through the AppLovin stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Close callbacks in arrival order, written as shown:count for rewarded ads and entrance:shown
     * for interstitials, so that a test can compare the whole list.
     */
    private final List<String> closes = new ArrayList<>();

    @Before
    public void initAds() throws Exception {
        // Resets statics that an earlier test in the same JVM may have set, before initAdUnit runs
        // again on the new activity.
        setStatic(UnityTool.class, "mApplovinRewardTool", null);
        setStatic(UnityTool.class, "sApplovinInterTool", null);
        setStatic(AppUtils.class, "lastClickTime", 0L);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityTool.initAdUnit(activity);
        // The ad rules arrive from the stand-in server: reward_off_test is switched off.
        await(() -> !AdConfigManager.getInstance().isConfigOpen("reward_off_test"));
        awaitAttribution();
    }

    /**
     * Waits 600 ms before each show so that consecutive calls are spaced apart. The listener
     * records whether the ad was shown and the reward count.
     */
    private void showReward(String entrance) throws InterruptedException {
        Thread.sleep(600);
        UnityTool.showRewardAD(true, entrance, (shown, count) -> closes.add(shown + ":" + count));
    }

    /**
     * Uses the same 600 ms spacing, and the record includes the entrance so that closes from
     * different entrances can be told apart.
     */
    private void showInter(String entrance) throws InterruptedException {
        Thread.sleep(600);
        UnityTool.showFullVideoAD(true, entrance, shown -> closes.add(entrance + ":" + shown));
    }

    @Test
    public void rewardedAdPaysOnCloseAndRetriesOnceBehindTheLoadingDialog() throws Exception {
        // The first show pays a count of 1 on close, and the server gets an ad_close event whose
        // v_type is the entrance and whose value starts with placement_.
        showReward("reward_double_coin");
        await(() -> closes.contains("true:1"));
        awaitReceived("v_class=ad_close", "v_type=reward_double_coin", "v_value=placement_");

        // The second ad is asked for while the replacement is still loading.
        showReward("reward_double_coin");
        showReward("reward_double_coin");
        // Only one of the two new shows closes at first; the other is left waiting behind a
        // LoadingDialog that is still showing.
        await(() -> closes.size() == 2);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        // Advancing the main looper by 5 s lets the waiting show finish. All three closes report
        // shown with count 1, and the dialog is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> closes.size() == 3);
        assertEquals(List.of("true:1", "true:1", "true:1"), closes);
        assertFalse(loading.isShowing());

        // The manager's own listener: an amount above 0 as it is, 0 before the video completed as 0.
        Object tool = field(UnityTool.class, null, "mApplovinRewardTool");
        // Reads, by reflection, the listener the manager registered on its rewarded ad, so that
        // AppLovin callbacks can be fed to it directly.
        MaxRewardedAdListener listener = (MaxRewardedAdListener) field(Class.forName("com.applovin.mediation.ads.FullscreenAd"),
                field(RewardAdManager.class, tool, "rewardedAd"), "listener");
        // closeListener is set by reflection before each onAdHidden so that the game listener
        // receives that particular close.
        Field closeListener = RewardAdManager.class.getDeclaredField("closeListener");
        closeListener.setAccessible(true);
        RewardAdCloseListener game = (shown, count) -> closes.add(shown + ":" + count);
        MaxAd ad = new MaxAd("unit", "AppLovin", "placement_unit");
        // First sequence: the ad loads and then rewards 3 before it is hidden, so the close
        // reports true:3.
        listener.onAdLoaded(ad);
        listener.onUserRewarded(ad, new MaxReward(3));
        closeListener.set(tool, game);
        listener.onAdHidden(ad);
        // Second sequence: the video starts and rewards 0, so the close reports true:0 unchanged.
        listener.onAdLoaded(ad);
        listener.onRewardedVideoStarted(ad);
        listener.onUserRewarded(ad, new MaxReward(0));
        closeListener.set(tool, game);
        listener.onAdHidden(ad);
        assertEquals(List.of("true:1", "true:1", "true:1", "true:3", "true:0"), closes);
    }

    @Test
    public void switchedOffRewardEntranceClosesAtOnce() throws Exception {
        // The entrance is switched off, so the listener hears false:0 without any ad being shown.
        showReward("reward_off_test");
        await(() -> closes.contains("false:0"));
    }

    @Test
    public void interstitialCapFreeEntrancesRulesAndAdRemoval() throws Exception {
        // The first interstitial shows, and this show starts the interval that the next call runs
        // into.
        showInter("inter_level_start");
        await(() -> closes.contains("inter_level_start:true"));
        // A reload that fails after the close tells the closed show nothing more.
        MaxAdListener listener = (MaxAdListener) field(Class.forName("com.applovin.mediation.ads.FullscreenAd"),
                field(InterstitialAdManager.class, field(UnityTool.class, null, "sApplovinInterTool"), "interstitialAd"), "listener");
        // Simulates a no-fill reload failure straight on the manager's listener; closes must still
        // hold only the one earlier entry.
        listener.onAdLoadFailed("unit", new MaxError(-1, "No fill"));
        assertEquals(List.of("inter_level_start:true"), closes);
        // Within two minutes of the last show only a free entrance shows.
        showInter("inter_level_start");
        await(() -> closes.contains("inter_level_start:false"));
        // Registering inter_free as exempt from the interval lets it show even though the last
        // show was moments ago.
        UnityTool.addFullVideoNoShowIntervalEntrance("inter_free");
        showInter("inter_free");
        await(() -> closes.contains("inter_free:true"));

        // No show for two minutes would pass the cap: the rule alone refuses facebook installs.
        PreferenceHelper.getInstance().putString("shot_ms", "facebook");
        // Zeroing the stored last-show time puts it well outside the two-minute interval.
        PreferenceHelper.getInstance().putLong("key_last_show_inter_timemillis", 0L);
        showInter("inter_level_end");
        await(() -> closes.contains("inter_level_end:false"));

        // Owning the ad-removal product refuses even a free entrance. The assertion has no wait,
        // so this false close is expected on the calling thread.
        PreferenceHelper.getInstance().putBoolean(ProductIds.INSTANCE.getAdRemoveSku(), true);
        showInter("inter_free");
        assertTrue(closes.contains("inter_free:false"));
    }
}
