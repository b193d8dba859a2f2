/*
 * Wraps the MaxRewardedAd for one ad unit, the same way as the interstitial manager. The
 * constructor sets a listener and starts loading, callbacks log AppSession events with the current
 * entrance, and loadAd with the loading flag and retryCount keeps one request in flight with
 * backoff on failure. Unlike the interstitial manager, showAd has no cooldown. The listener tracks
 * the video start, completion and reward callbacks to work out the count that onAdHidden passes to
 * adClose(true, count). Display and load failures report adClose(false, 0).
 */
package app.boot.ads.manager

import android.app.Activity
import android.os.Handler

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.lorvera.free.puzzle.multiplayer.base.ad.common.adListener.RewardAdCloseListener
import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil

import app.boot.ads.applovin.AdUnitConfig
import app.boot.ads.applovin.AppLovinHelper
import app.boot.core.AppSession

import java.util.concurrent.TimeUnit

import kotlin.math.min
import kotlin.math.pow

class RewardAdManager(activity: Activity, adUnitId: String) {
    private var retryCount: Double = 0.0
    private var loading = false
    private val rewardedAd: MaxRewardedAd
    private var closeListener: RewardAdCloseListener? = null
    private var entrance = AdUnitConfig.rewardEntrance // 入口

    init {
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity)
        rewardedAd.setListener(object : MaxRewardedAdListener {
            private var adNetwork: String? = null
            private var thirdPartyAdPlacementId: String? = null
            // The reward value handed to adClose on hide. It is cleared on each load and set by
            // onUserRewarded.
            private var rewardCount = 0
            // Set by onRewardedVideoCompleted. It is cleared on video start, on load, or when
            // onUserRewarded uses it to award 1.
            private var rewardCompleted = false
            override fun onAdLoaded(maxAd: MaxAd) {
                LogUtil.e("applovin_reward", "onRewardedVideoAdLoaded:" + maxAd.networkName)
                val originalNetworkName = maxAd.networkName
                adNetwork = AppLovinHelper.toNetworkName(originalNetworkName)
                thirdPartyAdPlacementId = AppLovinHelper.extractPlacementId(maxAd)
                AppSession.logAdEvent(
                    "ad_loaded",
                    entrance,
                    adNetwork,
                    AdUnitConfig.rewardMediaSource,
                    thirdPartyAdPlacementId
                )
                LogUtil.d(
                    "applovin_reward",
                    "onAdLoaded: adNetwork:$adNetwork; thirdPartyAdPlacementId:$thirdPartyAdPlacementId;"
                )
                // Resetting rewardCount here stops a reward from the previous ad from reaching the
                // next close.
                retryCount = 0.0
                rewardCount = 0
                rewardCompleted = false
                loading = false
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                LogUtil.e("applovin_reward", "onAdDisplayed:$adNetwork")
                AppSession.logAdEvent(
                    "ad_show",
                    entrance,
                    adNetwork,
                    AdUnitConfig.rewardMediaSource,
                    thirdPartyAdPlacementId
                )
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, errorCode: MaxError) {
                LogUtil.e("applovin_reward", "onAdDisplayFailed:errorCode:$errorCode \n $maxAd")
                AppSession.logAdEvent(
                    "ad_error",
                    entrance,
                    adNetwork,
                    AdUnitConfig.rewardMediaSource,
                    thirdPartyAdPlacementId
                )
                closeListener?.run {
                    // A display failure reports no reward, whatever rewardCount holds.
                    adClose(false, 0)
                }
                closeListener = null
                loadAd()
            }

            override fun onAdHidden(maxAd: MaxAd) {
                LogUtil.e("applovin_reward", "onRewardedVideoAdClosed:rewardCount:$rewardCount")
                AppSession.logAdEvent(
                    "ad_close",
                    entrance,
                    adNetwork,
                    AdUnitConfig.rewardMediaSource,
                    thirdPartyAdPlacementId
                )
                closeListener?.run {
                    // This is whatever onUserRewarded last set. If that callback did not run for
                    // this ad, it is still 0 from onAdLoaded.
                    adClose(true, rewardCount)
                }
                closeListener = null
                // Loads the next ad at once, using the current entrance.
                loadAd()
            }

            override fun onAdClicked(maxAd: MaxAd) {
                LogUtil.e("applovin_reward", "onAdClicked")
                AppSession.logAdEvent(
                    "ad_click",
                    entrance,
                    adNetwork,
                    AdUnitConfig.rewardMediaSource,
                    thirdPartyAdPlacementId
                )
            }

            override fun onAdLoadFailed(adUnitId: String, errorCode: MaxError) {
                LogUtil.e("applovin_reward", "onAdLoadFailed:errorCode:$errorCode")
                AppSession.logAdLoadEvent("ad_failed", entrance, null, AdUnitConfig.rewardMediaSource)
                // A load failure reports adClose(false, 0) to a listener whose showAd found no ad
                // ready.
                closeListener?.run {
                    adClose(false, 0)
                }
                // Exponentially backoff up to 64 seconds
                retryCount++
                loading = false
                // Same backoff as the interstitial manager: 2 s after the first failure, doubling
                // up to 64 s from the sixth failure on.
                val delayMillis =
                    TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryCount)).toLong())
                // isRetry = true keeps the count growing across the retry chain.
                Handler().postDelayed({ loadAd(isRetry = true) }, delayMillis)
            }

            override fun onUserRewarded(maxAd: MaxAd, reward: MaxReward) {
                LogUtil.e("applovin_reward", "onUserRewarded: amount:" + reward.amount)
                // A positive amount is used as is. An amount of 0 or less counts as 1 only if the
                // video completed, and otherwise as 0. For example, amount 0 after
                // onRewardedVideoCompleted gives 1.
                if (reward.amount > 0) {
                    rewardCount = reward.amount
                } else if (rewardCompleted) {
                    rewardCount = 1
                    // Clearing the flag makes one completion count for a single reward callback.
                    rewardCompleted = false
                } else {
                    rewardCount = 0
                }
            }

            override fun onRewardedVideoStarted(maxAd: MaxAd) {
                LogUtil.e("applovin_reward", "onRewardedVideoStarted:")
                // Clears any completion left over, so only this video's completion counts.
                rewardCompleted = false
            }

            override fun onRewardedVideoCompleted(maxAd: MaxAd) {
                LogUtil.e("applovin_reward", "onRewardedVideoCompleted:")
                rewardCompleted = true
            }
        })
        loadAd()
    }

    fun isReady(): Boolean {
        return rewardedAd.isReady
    }

    fun loadAd(entrance: String = this.entrance, isRetry: Boolean = false) {
        // applovin 加载中 直接返回 不用再开一个新的
        if (loading) {
            LogUtil.e("applovin_reward", "adLoading no request")
            return
        }
        // Only a fresh request resets backoff. Retries from onAdLoadFailed keep their count.
        if (!isRetry) retryCount = 0.0
        loading = true
        LogUtil.e("applovin_reward", "loadAd")
        this.entrance = entrance
        AppSession.logAdLoadEvent("ad_request", entrance, null, AdUnitConfig.rewardMediaSource)
        rewardedAd.loadAd()
    }

    fun showAd(
        activity: Activity,
        entrance: String,
        closeListener: RewardAdCloseListener?
    ): Boolean {
        // The entrance and listener are stored before the ready check, so both apply to this show
        // or to the load started when no ad is ready.
        this.entrance = entrance
        this.closeListener = closeListener
        if (isReady()) {
            // Points the rewarded ad at the activity given here before it is shown.
            MaxRewardedAd.updateActivity(activity)
            rewardedAd.showAd(entrance)
            return true
        } else {
            // Returns false after starting a load. The stored listener gets adClose(false, 0) if
            // that load fails.
            loadAd(entrance)
            return false
        }
    }
}
