/*
 * Wraps one MaxInterstitialAd. The constructor registers a listener and starts the first load, and
 * every callback logs an AppSession event tagged with the current entrance, network and placement.
 * loadAd and the callbacks share the loading flag and retryCount, so only one request is in flight
 * and failed loads retry with growing delays. showAd checks a two-minute cooldown kept in
 * preferences, then shows a ready ad or starts a load. The listener passed to showAd gets
 * adClose(true) on hide and adClose(false) on display or load failure.
 */
package app.boot.ads.manager

import android.app.Activity
import android.os.Handler

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.lorvera.free.puzzle.multiplayer.base.ad.common.adListener.AdCloseListener
import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil

import app.boot.ads.applovin.AdUnitConfig
import app.boot.ads.applovin.AppLovinHelper
import app.boot.core.AppSession
import app.boot.core.prefs.PreferenceHelper

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.math.min
import kotlin.math.pow

class InterstitialAdManager(activity: Activity, adUnitId: String) {
    /**
     * A Double so it feeds 2.0.pow directly. It is reset to 0 on a successful load or a non-retry
     * loadAd.
     */
    private var retryCount: Double = 0.0
    /**
     * True from loadAd until onAdLoaded or onAdLoadFailed. While it is set, further loadAd calls
     * return without a request.
     */
    private var loading = false
    private val interstitialAd: MaxInterstitialAd = MaxInterstitialAd(adUnitId, activity)
    private var closeListener: AdCloseListener? = null
    /**
     * The last entrance passed to loadAd or showAd. Every logged event reads it, so later events
     * carry the entrance of the latest call.
     */
    private var entrance = AdUnitConfig.interEntrance // 入口
    /**
     * Entrances listed here skip the cooldown in canShowAd and do not update the stored last-show
     * time. Duplicates are ignored.
     */
    private val freeEntrances = ArrayList<String>()
    fun addFreeEntrance(entrance: String) {
        if (!this.freeEntrances.contains(entrance)) {
            this.freeEntrances.add(entrance)
        }
    }

    init {
        interstitialAd.setListener(object : MaxAdListener {
            // Set in onAdLoaded and reused by the show, click, error and close events that follow.
            // Null until the first load succeeds.
            private var adNetwork: String? = null
            private var thirdPartyAdPlacementId: String? = null
            override fun onAdLoaded(maxAd: MaxAd) {
                LogUtil.e("applovin_inter", "onAdLoaded:" + maxAd.networkName)
                val originalNetworkName = maxAd.networkName
                adNetwork = AppLovinHelper.toNetworkName(originalNetworkName)
                thirdPartyAdPlacementId = AppLovinHelper.extractPlacementId(maxAd)
                AppSession.logAdEvent(
                    "ad_loaded",
                    entrance,
                    adNetwork,
                    AdUnitConfig.interMediaSource,
                    thirdPartyAdPlacementId
                )
                LogUtil.d(
                    "applovin_inter",
                    "onAdLoaded: adNetwork:$adNetwork; thirdPartyAdPlacementId:$thirdPartyAdPlacementId;"
                )
                // Clearing both lets the next failure start backoff again at 2 s and lets loadAd
                // send a new request.
                retryCount = 0.0
                loading = false
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                LogUtil.e("applovin_inter", "onAdDisplayed")
                AppSession.logAdEvent(
                    "ad_show",
                    entrance,
                    adNetwork,
                    AdUnitConfig.interMediaSource,
                    thirdPartyAdPlacementId
                )
            }

            override fun onAdDisplayFailed(
                maxAd: MaxAd,
                errorCode: MaxError
            ) {
                LogUtil.e("applovin_inter", "onAdDisplayFailed:errorCode:$errorCode \n $maxAd")
                AppSession.logAdEvent(
                    "ad_error",
                    entrance,
                    adNetwork,
                    AdUnitConfig.interMediaSource,
                    thirdPartyAdPlacementId
                )
                // closeListener is set by the last showAd; a display failure reports adClose(false)
                // to it once.
                closeListener?.apply {
                    adClose(false)
                }
                closeListener = null
                loadAd()
            }

            override fun onAdHidden(maxAd: MaxAd) {
                LogUtil.e("applovin_inter", "onInterstitialVideoAdClosed:")
                AppSession.logAdEvent(
                    "ad_close",
                    entrance,
                    adNetwork,
                    AdUnitConfig.interMediaSource,
                    thirdPartyAdPlacementId
                )
                closeListener?.apply {
                    adClose(true)
                }
                closeListener = null
                // Loads the next ad right after a close, so a later showAd can find one ready. The
                // current entrance is reused.
                loadAd()
            }

            override fun onAdClicked(maxAd: MaxAd) {
                LogUtil.e("applovin_inter", "onInterstitialVideoAdPlayClicked")
                AppSession.logAdEvent(
                    "ad_click", entrance, adNetwork,
                    AdUnitConfig.interMediaSource, thirdPartyAdPlacementId
                )
            }

            override fun onAdLoadFailed(adUnitId: String, errorCode: MaxError) {
                LogUtil.e("applovin_inter", "onAdLoadFailed:errorCode:$errorCode")
                AppSession.logAdLoadEvent("ad_failed", entrance, null, AdUnitConfig.interMediaSource)
                // A load failure reports adClose(false) to a listener whose showAd found no ad
                // ready.
                closeListener?.apply {
                    adClose(false)
                }
                // Exponentially backoff up to 64 seconds
                retryCount++
                loading = false
                // retryCount is incremented before this, so the delays run 2, 4, 8, 16 and 32 s,
                // then 64 s from the sixth failure on. For example, the third failure waits 2^3 =
                // 8 s.
                val delayMillis =
                    TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryCount)).toLong())
                // isRetry = true makes loadAd keep retryCount instead of resetting it.
                Handler().postDelayed({ loadAd(isRetry = true) }, delayMillis)
            }
        })
        loadAd()
    }

    fun isReady(): Boolean {
        return interstitialAd.isReady
    }


    /**
     * Internal reloads use the default and keep the last entrance. A caller's argument replaces it
     * for later events.
     */
    fun loadAd(entrance: String = this.entrance, isRetry: Boolean = false) {
        // applovin 加载中 直接返回 不用再开一个新的
        if (loading) {
            LogUtil.e("applovin_inter", "adLoading no request")
            return
        }
        if (!isRetry) retryCount = 0.0
        loading = true
        LogUtil.e("applovin_inter", "loadAd")
        this.entrance = entrance
        AppSession.logAdLoadEvent("ad_request", entrance, null, AdUnitConfig.interMediaSource)
        interstitialAd.loadAd()
    }

    fun canShowAd(entrance: String): Boolean {
        if (freeEntrances.contains(entrance)) return true
        val lastShowTimeMillis =
            PreferenceHelper.getInstance()
                .getLong("key_last_show_inter_timemillis", 0L)
        // Allowed only when more than 120000 ms have passed since the stored time. With no stored
        // value the time reads 0, so the first show passes. A show 90 s ago gives false.
        return System.currentTimeMillis() - lastShowTimeMillis > 2 * 60 * 1000
    }

    fun showAd(entrance: String, closeListener: AdCloseListener?): Boolean {
        // Returns before storing this listener, so a blocked call gets no adClose.
        if (!canShowAd(entrance)) return false
        this.entrance = entrance
        this.closeListener = closeListener
        if (isReady()) {
            interstitialAd.showAd(entrance)
            if (!freeEntrances.contains(this.entrance)) {
                // The cooldown time is written when the show is requested, not when the ad is
                // hidden.
                PreferenceHelper.getInstance()
                    .putLong("key_last_show_inter_timemillis", System.currentTimeMillis())
            }
            return true
        } else {
            // With no ad ready, a load starts (or is skipped if one is running) and the caller
            // gets false. The stored listener gets adClose(false) if that load fails.
            loadAd(entrance)
            return false
        }
    }
}
