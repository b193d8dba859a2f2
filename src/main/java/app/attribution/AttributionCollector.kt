package app.attribution

import app.attribution.api.TenjinInstallDto
import app.boot.core.prefs.PreferenceHelper
import app.stats.MobileStats
import com.google.gson.reflect.TypeToken

/**
 * Stores the media source, campaign, ad set and advertising id that an install was attributed
 * to, from the stats server's install info or from the Tenjin deeplink's data.
 */
object AttributionCollector {

    fun collectInstallInfo(dto: TenjinInstallDto) {
        store(dto.adNetwork, firstOf(dto.campaignName, dto.remoteCampaignId),
            firstOf(dto.siteId, dto.creativeName), dto.advertisingId)
        // The install info is what the one upload carries, unless the deeplink's data came first.
        if (TenjinAttributionManager.campaignData == null) {
            TenjinAttributionManager.setElapsedMillis(TenjinAttributionManager.getElapsedMillis())
            TenjinAttributionManager.setCampaignData(MobileStats.gson.fromJson<Map<String, String>>(
                MobileStats.gson.toJsonTree(dto), object : TypeToken<Map<String, String>>() {}.type))
        }
        // Stops the server poll, on this launch and every later one.
        PreferenceHelper.getInstance().putBoolean("is_get_server_campaign", true)
    }

    fun collectDeeplinkData(data: Map<String, String>?) {
        if (data == null) return
        store(data["ad_network"], firstOf(data["campaign_name"], data["remote_campaign_id"]),
            firstOf(data["site_id"], data["creative_name"]), data["advertising_id"])
    }

    /**
     * True once the deeplink's data or the server's install info has given campaign data to send.
     */
    fun isReadyToUpload(campaignData: Map<String, String>?): Boolean {
        return !campaignData.isNullOrEmpty()
    }

    private fun firstOf(value: String?, fallback: String?) = if (value.isNullOrEmpty()) fallback else value

    private fun store(mediaSource: String?, campaign: String?, adSet: String?, gaid: String?) {
        val values = mapOf("shot_ms" to mediaSource, "shot_adc" to campaign,
            "shot_ad_set_id" to adSet, "shot_gaid" to gaid)
        for ((key, value) in values) {
            if (!value.isNullOrEmpty()) PreferenceHelper.getInstance().putString(key, value)
        }
    }
}
