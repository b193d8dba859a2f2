/*
 * Gson-mapped rule of the ad configuration. It names an ad entrance and the action applied to it,
 * and uses an all-media flag with include and exclude lists to say which install media the rule
 * covers. AdConfigManager tries these rules in order and applies the first one whose media match.
 * Both lists start as empty lists, so a rule built without them can still be scanned by
 * checkListContains; a setter given null would undo that.
 */
package com.lorvera.free.puzzle.multiplayer.base.netConfig;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdConfigDTO {

    /**
     * AdConfigManager compares this with off, ignoring case; any other value, including null,
     * leaves the entrance open.
     */
    private String action;
    @SerializedName("ad_entrance")
    private String adEntrance;
    /**
     * Boxed, so it may be null; the managers test it with Boolean.TRUE.equals, which treats null
     * as false.
     */
    @SerializedName("all_medium_activated")
    private Boolean allMediumActivated;
    @SerializedName("include_medium_activated")
    private List<String> includeMediumActivated = new ArrayList();
    @SerializedName("exclude_medium_activated")
    private List<String> excludeMediumActivated = new ArrayList();

    public String getAction() {
        return action;
    }

    public String getAdEntrance() {
        return adEntrance;
    }

    public Boolean getAllMediumActivated() {
        return allMediumActivated;
    }

    public List<String> getExcludeMediumActivated() {
        return excludeMediumActivated;
    }

    public List<String> getIncludeMediumActivated() {
        return includeMediumActivated;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAdEntrance(String adEntrance) {
        this.adEntrance = adEntrance;
    }

    public void setAllMediumActivated(Boolean allMediumActivated) {
        this.allMediumActivated = allMediumActivated;
    }

    public void setExcludeMediumActivated(List<String> excludeMediumActivated) {
        this.excludeMediumActivated = excludeMediumActivated;
    }

    public void setIncludeMediumActivated(List<String> includeMediumActivated) {
        this.includeMediumActivated = includeMediumActivated;
    }
}
