/*
 * The constructor fills the device and package fields once; user country, ad campaign, media
 * source and CPI price start null and are set afterwards through the setters. Gson writes each
 * field under its SerializedName key.
 */
package com.lorvera.free.puzzle.multiplayer.base.stat.bean;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.lorvera.free.puzzle.multiplayer.base.stat.util.Machine;
import com.lorvera.free.puzzle.multiplayer.base.stat.util.StatAppUtil;

/**
 * Device and session info sent, encrypted, with every stats request.
 */
public class Mobile {

    /**
     * The JSON keys come from these annotations, not the field names, so renaming a field leaves
     * the sent keys unchanged.
     */
    @SerializedName("mobile_id")
    private String mobileId;
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("version_name")
    private String versionName;
    @SerializedName("version_code")
    private int versionCode;
    @SerializedName("lang")
    private String lang;
    @SerializedName("country")
    private String country;
    @SerializedName("user_country")
    private String userCountry;
    @SerializedName("install_days")
    private int installDays;
    @SerializedName("os_version")
    private int osVersion;
    @SerializedName("model")
    private String model;
    @SerializedName("ad_campaign")
    private String adCampaign;
    @SerializedName("media_source")
    private String mediaSource;
    @SerializedName("cpi_price")
    private String cpiPrice;

    public Mobile(Context context) {
        // Read through the app context, not the one passed in.
        mobileId = Machine.getRawAndroidId();
        packageName = context.getPackageName();
        versionName = StatAppUtil.getVersionName(context);
        versionCode = StatAppUtil.getVersionCode(context);
        lang = Machine.getLanguage(context);
        // The SIM's country in lower case, or empty without SIM info; user_country is kept apart.
        country = StatAppUtil.getSimCountry(context);
        // Counted once here, so a long-lived instance keeps the day count of its creation.
        installDays = StatAppUtil.getInstallDays();
        // The API level as an int, e.g. 33.
        osVersion = Build.VERSION.SDK_INT;
        model = Build.MODEL;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public void setAdCampaign(String adCampaign) {
        this.adCampaign = adCampaign;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void setCpiPrice(String cpiPrice) {
        this.cpiPrice = cpiPrice;
    }
}
