/*
 * Ad unit IDs and the default entrance and media-source labels that the ad managers attach to
 * events.
 */
package app.boot.ads.applovin

object AdUnitConfig {
    //广告单元id
    val interUnitId = "YOUR_INTER_AD_UNIT_ID"
    val rewardUnitId = "YOUR_REWARD_AD_UNIT_ID"
    var rewardEntrance = "reward_entrance_global"
    var interEntrance = "inter_entrance_global"
    var interMediaSource = "mobpub_media_screen"
    var rewardMediaSource = "mobpub_media_reward"
}
