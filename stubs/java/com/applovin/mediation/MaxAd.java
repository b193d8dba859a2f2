// Stand-in for an AppLovin MAX ad: a network name and a placement id shown in toString().
package com.applovin.mediation;

public class MaxAd {

    private final String adUnitId;
    private final String networkName;
    private final String placementId;

    public MaxAd(String adUnitId, String networkName, String placementId) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.placementId = placementId;
    }

    public String getNetworkName() {
        return networkName;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", networkName=" + networkName
                + ", thirdPartyAdPlacementId=" + placementId + ", }";
    }
}
