/*
 * Static entry points for ads, billing, rating, email and vibration. initAdUnit lazily creates one
 * reward manager and one interstitial manager and keeps them in static fields. Each show method
 * hops to the UI thread, resolves an activity, checks the entrance's config and reports failure
 * through the listener's adClose. If a manager is still null when a show is requested, the call
 * only runs initAdUnit and the listener gets no callback. A reward ad that fails to show gets one
 * retry behind a 5-second loading dialog, and a purchase restore reports its result after a fixed
 * 3-second dialog.
 */
package com.lorvera.free.puzzle.multiplayer.base.unity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;

import androidx.annotation.Keep;

import app.boot.ads.applovin.AdUnitConfig;
import app.boot.ads.manager.InterstitialAdManager;
import app.boot.ads.manager.RewardAdManager;
import app.billing.BillingManager;
import app.billing.ProductIds;
import app.stats.rate.RateDialogHelper;
import app.boot.core.prefs.PreferenceHelper;
import app.ui.dialog.LoadingDialog;

import com.lorvera.free.puzzle.multiplayer.LorveRaApp;
import com.lorvera.free.puzzle.multiplayer.base.ad.common.adListener.AdCloseListener;
import com.lorvera.free.puzzle.multiplayer.base.ad.common.adListener.RewardAdCloseListener;
import com.lorvera.free.puzzle.multiplayer.base.billingrepo.BillRestoreListener;
import com.lorvera.free.puzzle.multiplayer.base.listener.LoadingDialogListener;
import com.lorvera.free.puzzle.multiplayer.base.listener.RateDialogListener;
import com.lorvera.free.puzzle.multiplayer.base.netConfig.AdConfigManager;
import com.lorvera.free.puzzle.multiplayer.base.netConfig.EmailManager;
import com.lorvera.free.puzzle.multiplayer.base.util.AppUtils;
import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil;
import com.lorvera.free.puzzle.multiplayer.base.util.TaskManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class UnityTool {

    private static InterstitialAdManager sApplovinInterTool;

    private static RewardAdManager mApplovinRewardTool;

    private static long firstInitAdUnitTime;

    @Keep
    public static void addFullVideoNoShowIntervalEntrance(String noShowIntervalEntrance) {
        // Does nothing until initAdUnit has created the interstitial manager.
        if (sApplovinInterTool != null)
            sApplovinInterTool.addFreeEntrance(noShowIntervalEntrance);
    }

    @Keep
    public static void email(String fromEmail, EmailManager.EmailResponseListener emailListener) {
        EmailManager.getInstance().email(fromEmail, emailListener);
    }

    /**
     * Moves the saved server time forward by the local time elapsed since it was saved. For
     * example, a saved net time of 1000000 and local time of 900000, with now at 905000, gives
     * 1005000. If neither key is stored, both read as -1, so the result equals the current time.
     */
    public static long getNetTimeStamp() {
        long netTime = PreferenceHelper.getInstance().getLong("key_net_timestamp", -1L);
        long savedLocalTime = PreferenceHelper.getInstance().getLong("key_local_timestamp", -1L);
        long elapsedLocalTime = System.currentTimeMillis() - savedLocalTime;
        netTime += elapsedLocalTime;
        LogUtil.e("cqw", "elapsedLocalTime:" + elapsedLocalTime + " netTime:" + netTime);
        return netTime;
    }

    @Keep
    public static void initAdUnit(Activity activity) {
        LogUtil.e("applovin", "initAdUnit");
        // Keeps the time of the first call only; later calls leave it unchanged.
        if (firstInitAdUnitTime == 0) {
            firstInitAdUnitTime = System.currentTimeMillis();
        }
        AdUnitConfig adUnitConfig = AdUnitConfig.INSTANCE;
        // The reward manager is created before the interstitial one. Each init helper skips
        // creation when its field is already set, so repeated calls keep the first activity and
        // unit id.
        initRewardAd(activity, adUnitConfig.getRewardUnitId());

        initInterAd(activity, adUnitConfig.getInterUnitId());
    }

    private static void initInterAd(Activity activity, String interUnitId) {
        if (sApplovinInterTool == null) {
            sApplovinInterTool = new InterstitialAdManager(activity, interUnitId);
        }
    }

    private static void initRewardAd(Activity activity, String rewardUnitId) {
        if (mApplovinRewardTool == null) {
            mApplovinRewardTool = new RewardAdManager(activity, rewardUnitId);
        }
    }

    public static boolean isPushUser() {
        return PreferenceHelper.getInstance().getBoolean("key_firebase_cloud_messaging", false);
    }

    public static boolean isSkuOwn(String sku) {
        return BillingManager.INSTANCE.hasPurchased(sku);
    }

    public static void launchBillingFlow(String sku) {
        // The billing flow is launched on whatever activity the app reports as current.
        BillingManager.INSTANCE.launchBillingFlow(sku, LorveRaApp.getCurrentActivity());
    }


    //region 恢复购买 3 秒延迟
    public static void restorePurchaseAsync(BillRestoreListener listener) {
        // On the UI thread, the billing connection is checked on a pool thread while a loading
        // dialog shows. After 3 s the listener gets whatever the flag holds at that moment, so a
        // check still running counts as false. The result only says whether BillingManager reports
        // being connected.
        TaskManager.execTaskOnUIThread(() -> {
            // 异步查询商品是否拥有
            AtomicBoolean isRefreshSuccess = new AtomicBoolean(false);
            // The AtomicBoolean carries the pool thread's result to the delayed UI task.
            TaskManager.execThreadPoolTask(() -> isRefreshSuccess.set(BillingManager.INSTANCE.isConnected()));

            final Activity weakActivity = AppUtils.getWeakActivity(true);
            Dialog dialog = new LoadingDialog(weakActivity, new LoadingDialogListener() {
                @Override
                public void finish() {

                }
            });
            dialog.show();

            TaskManager.execTaskOnUIThreadDelay(() -> {
                // The listener fires only if the dialog is still showing at 3 s; if it was
                // dismissed earlier, no result is reported.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onRestoreResult(isRefreshSuccess.get());
                    }
                }
            }, 3000);

        });
    }
    //endregion

    //region 激励广告 五秒延迟
    private static void rewardAdDelayLoading(Activity activity, String entrance, RewardAdCloseListener listener) {

        // The dialog is built on the caller's thread but shown through a UI-thread task.
        Dialog dialog = new LoadingDialog(activity, new LoadingDialogListener() {
            @Override
            public void finish() {

            }
        });

        TaskManager.execTaskOnUIThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });

        TaskManager.execTaskOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                // After 5 s the ad is tried once more. A second failure reports adClose(false, 0),
                // while a missing manager only re-runs initAdUnit.
                if (dialog != null) {
                    dialog.dismiss();
                    if (mApplovinRewardTool != null) {
                        if (!mApplovinRewardTool.showAd(activity, entrance, listener)) {
                            if (listener != null) {
                                listener.adClose(false, 0);
                            }
                        }
                    } else {
                        initAdUnit(activity);
                    }
                }
            }
        }, 5000);
    }

    //region 激励广告
    @Keep
    public static void showRewardAD(boolean isFromUnity,
                                    String entrance, RewardAdCloseListener listener) {

        // A rapid repeat call is dropped without any listener callback.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        TaskManager.execTaskOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity weakActivity = AppUtils.getWeakActivity(isFromUnity);
                if (weakActivity == null) {
                    if (listener != null) {
                        listener.adClose(false, 0);
                    }
                    return;
                }
                // An entrance switched off in AdConfigManager reports adClose(false, 0) at once.
                if (!AdConfigManager.getInstance().isConfigOpen(entrance)) {
                    if (listener != null) {
                        listener.adClose(false, 0);
                    }
                    return;
                }
                if (mApplovinRewardTool != null) {
                    //播放失败时显示加载框，延迟后再尝试播放
                    if (!mApplovinRewardTool.showAd(weakActivity, entrance, listener)) {
                        rewardAdDelayLoading(weakActivity, entrance, listener);
                    }
                } else {
                    initAdUnit(weakActivity);
                }
            }
        });
    }

    //endregion

    //region 插屏
    @Keep
    public static void showFullVideoAD(boolean isFromUnity,
                                       String entrance, AdCloseListener listener) {
        //已购买去广告时不展示插屏
        if (BillingManager.INSTANCE.hasPurchased(ProductIds.INSTANCE.getAdRemoveSku())) {
            // Owners of the ad-removal product are answered before the double-click check, so this
            // path always reaches the listener.
            if (listener != null) listener.adClose(false);
            return;
        }
        if (AppUtils.isFastDoubleClick()) {  //防重复点击
            return;
        }
        LogUtil.e("applovin_inter", "showInterAD: " + entrance);
        TaskManager.execTaskOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity weakActivity = AppUtils.getWeakActivity(isFromUnity);
                if (weakActivity == null) {
                    if (listener != null) {
                        listener.adClose(false);
                    }
                    return;
                }
                if (!AdConfigManager.getInstance().isConfigOpen(entrance)) {
                    if( listener!=null)
                        listener.adClose(false);
                    return;
                }
                if (sApplovinInterTool != null) {
                    // Unlike reward ads, a failed interstitial is not retried; the listener is
                    // told at once.
                    if (!sApplovinInterTool.showAd(entrance, listener)) {
                        if (listener != null) {
                            listener.adClose(false);
                        }
                    }
                } else {
                    initAdUnit(weakActivity);
                }
            }
        });
    }

    //endregion

    //region 评价

    @Keep
    public static void showRateDialog(Activity activity, RateDialogListener rateDialogListener) {
        // This overload calls the lenient helper directly, on the caller's thread, with the given
        // activity. The overload below finds the activity on the UI thread and reports
        // finish(false) when there is none.
        RateDialogHelper.showRateDialogLenient(activity, rateDialogListener);
    }

    public static void showRateDialog(RateDialogListener rateDialogListener) {
        TaskManager.execTaskOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity weakActivity = AppUtils.getWeakActivity(true);
                if (weakActivity == null) {
                    if (rateDialogListener != null)
                        rateDialogListener.finish(false);
                    return;
                }
                RateDialogHelper.showRateDialog(weakActivity,rateDialogListener);
            }
        });
    }

    //endregion

    //region vibrate
    public static void vibrate() {
        Vibrator vibrator = (Vibrator) LorveRaApp.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // Gives a short 30 ms pulse, skipped on devices without a vibrator.
            vibrator.vibrate(30);
        }
    }
    //endregion

}
