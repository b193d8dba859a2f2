/*
 * Static helpers give callers app-session values (version, language, SIM country, Android id,
 * install days) and attribution strings kept in preferences. They also forward stat events to
 * AppSession and time the loading-to-home transition. That timing rests on two shared static
 * fields: startUnityTimeMillis, which this class never assigns, and showPageLoadingTimeMillis,
 * which whenShowPageLoading sets. Both must hold real times before whenShowPageHome runs, or the
 * reported gaps are meaningless.
 */
package com.lorvera.free.puzzle.multiplayer.base.unity;

import androidx.annotation.Keep;

import com.lorvera.free.puzzle.multiplayer.LorveRaApp;
import com.lorvera.free.puzzle.multiplayer.base.netConfig.ShotConfigManager;
import com.lorvera.free.puzzle.multiplayer.base.stat.util.Machine;
import com.lorvera.free.puzzle.multiplayer.base.stat.util.StatAppUtil;
import com.lorvera.free.puzzle.multiplayer.base.util.AppUtils;
import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil;

import app.boot.core.AppSession;
import app.boot.core.prefs.PreferenceHelper;

public class UnityBaseTool {

    public static boolean isDebug() {
        return false;
    }

    //region appSession

    public static String appVersionName() {
        return StatAppUtil.getVersionName(AppUtils.getAppContext());
    }

    public static int appVersion() {
        return StatAppUtil.getVersionCode(AppUtils.getAppContext());
    }

    public static String lang() {
        return Machine.getLanguage(AppUtils.getAppContext());
    }

    public static String country() {
        return StatAppUtil.getSimCountry(AppUtils.getAppContext());
    }

    public static String mobileId() {
        return Machine.getRawAndroidId();
    }

    public static int installDays() {
        return StatAppUtil.getInstallDays();
    }

    //endregion

    //region 广告组公用参数

    public static String mediaSource() {
        // Attribution values are read from preferences by fixed keys and fall back to the empty
        // default when a key is absent.
        return PreferenceHelper.getInstance().getString("shot_ms", "");
    }

    public static String adCampaign() {
        return PreferenceHelper.getInstance().getString("shot_adc", "");
    }

    public static String adGroup() {
        return "";
    }

    public static String adSet() {
        return PreferenceHelper.getInstance().getString("shot_ad_set_id", "");
    }

    public static String getVersionName() {
        return AppUtils.getVersionName();
    }

    //endregion
    //region 加载页，首页  二段等待页的打点
    public static long startUnityTimeMillis;

    /**
     * Also tells the app instance to show a loading ad, then stamps the time that whenShowPageHome
     * later reads.
     */
    public static void whenShowPageLoading() {
        LorveRaApp.getInstance().needShowLoadingAd = true;
        showPageLoadingTimeMillis = System.currentTimeMillis();
    }

    public static long showPageLoadingTimeMillis;

    //是否有配置
    @Keep
    public static boolean isBonusShow() {
        boolean bonusShow = ShotConfigManager.getInstance().isBonusShow();
        LogUtil.e("cqw", "isBonusShow:" + bonusShow);
        return bonusShow;
    }

    public static void statEvent(String vClass,
                                 String vAreas, String vId, String vValue) {
        // Passes null for AppSession's second and last arguments, so only class, areas, id and
        // value are sent.
        AppSession.statEvent(vClass, null, vAreas, vId, vValue, null);
    }

    public static void whenShowPageHome() {
        long showHome = showPageLoadingTimeMillis;
        long enterUnity = startUnityTimeMillis;//进入unity
        // Both gaps use integer division, so they are whole seconds. For example, entering at
        // 10000 ms, loading at 14500 ms and calling now at 20900 ms gives an id of "4" and a value
        // of "6".
        statEvent("unity_start_time", null, "" + (showHome - enterUnity) / 1000,
                (System.currentTimeMillis() - showHome) / 1000 + "");
    }

    //endregion
}
