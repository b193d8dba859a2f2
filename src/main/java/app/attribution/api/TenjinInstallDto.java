/*
 * Holds the attribution fields from the server match response; Gson fills the private fields
 * through the snake_case names in @SerializedName, so the JSON keys and not the field names must
 * match the payload. TenjinAttributionManager logs it with toString and passes it to
 * AttributionCollector. Six fields have getters; bundle id, hashed advertising id, developer
 * device id, country and the Tenjin parameter are visible only through toString.
 */
package app.attribution.api;

import com.google.gson.annotations.SerializedName;

public class TenjinInstallDto {
    /**
     * Renaming a Java field is safe; changing a serialized name stops that key from being read.
     */
    @SerializedName("bundle_id")
    private String bundleId;

    @SerializedName("ad_network")
    private String adNetwork;

    @SerializedName("remote_campaign_id")
    private String remoteCampaignId;

    @SerializedName("campaign_name")
    private String campaignName;

    @SerializedName("creative_name")
    private String creativeName;

    @SerializedName("site_id")
    private String siteId;

    @SerializedName("advertising_id")
    private String advertisingId;

    @SerializedName("md5_advertising_id")
    private String md5AdvertisingId;

    @SerializedName("developer_device_id")
    private String developerDeviceId;

    @SerializedName("country")
    private String country;

    @SerializedName("tenjin_parameter_0")
    private String tenjinParameter0;

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public String getCreativeName() {
        return creativeName;
    }

    public String getRemoteCampaignId() {
        return remoteCampaignId;
    }

    public String getSiteId() {
        return siteId;
    }

    /**
     * Covers all eleven fields, with each absent value printed as the text null, and is what the
     * "tenjin" log line shows.
     */
    @Override
    public String toString() {
        return "TenjinInstallDTO{" +
                "bundleId='" + bundleId + '\'' +
                ", adNetwork='" + adNetwork + '\'' +
                ", remoteCampaignId='" + remoteCampaignId + '\'' +
                ", campaignName='" + campaignName + '\'' +
                ", creativeName='" + creativeName + '\'' +
                ", siteId='" + siteId + '\'' +
                ", advertisingId='" + advertisingId + '\'' +
                ", md5AdvertisingId='" + md5AdvertisingId + '\'' +
                ", developerDeviceId='" + developerDeviceId + '\'' +
                ", country='" + country + '\'' +
                ", tenjinParameter0='" + tenjinParameter0 + '\'' +
                '}';
    }
}
