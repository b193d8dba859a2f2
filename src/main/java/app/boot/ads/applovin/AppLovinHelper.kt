/*
 * Helpers for AppLovin MAX. Two of them turn a loaded ad into the network name and placement ID
 * used for event logging. initApplovin starts the SDK, and its completion callback passes the
 * activity to UnityTool.initAdUnit.
 */
package app.boot.ads.applovin

import android.app.Activity

import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.lorvera.free.puzzle.multiplayer.base.unity.UnityTool
import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil

import java.util.Locale

object AppLovinHelper {
    /**
     * Lowercases with the default locale, except for two names mapped by hand: "Unity Ads" becomes
     * "unity" rather than "unity ads", and "MINTEGRAL_BIDDING" becomes "mintegral".
     */
    fun toNetworkName(originalNetworkName: String): String {
        var adNetwork = originalNetworkName.lowercase(Locale.getDefault())
        if (originalNetworkName == "Unity Ads") {
            adNetwork = "unity"
        } else if (originalNetworkName == "MINTEGRAL_BIDDING") {
            adNetwork = "mintegral"
        }
        return adNetwork
    }

    /**
     * Parses the ad's toString text. For "...thirdPartyAdPlacementId=abc, ..." it returns "abc".
     * Without that key it returns an empty string.
     */
    fun extractPlacementId(maxAd: MaxAd): String {
        return maxAd.toString().substringAfter("thirdPartyAdPlacementId=", "").substringBefore(',')
    }

    // 初始化
    fun initApplovin(activity: Activity) {
        AppLovinSdk.getInstance(activity).mediationProvider = "max"
        AppLovinSdk.getInstance(activity)
            .initializeSdk(InitListener(activity))
        AppLovinSdk.getInstance(activity).settings.setVerboseLogging(false)
    }

    class InitListener(private val activity: Activity) : AppLovinSdk.SdkInitializationListener {
        override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
            LogUtil.e("applovin", "init success")
            UnityTool.initAdUnit(activity)
        }
    }
}
