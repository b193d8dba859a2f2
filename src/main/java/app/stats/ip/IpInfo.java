/*
 * Gson-mapped holder for an IP lookup response, where each field is filled from the JSON property
 * named in its SerializedName. Only status and countryCode have getters, and IpLocator uses them
 * to decide whether the lookup succeeded. The other fields appear only through toString, for
 * logging.
 */
package app.stats.ip;

import com.google.gson.annotations.SerializedName;

public class IpInfo {

        @SerializedName("status")
        private String status;

        @SerializedName("country")
        private String country;

        @SerializedName("countryCode")
        private String countryCode;

        @SerializedName("region")
        private String region;

        @SerializedName("regionName")
        private String regionName;

        @SerializedName("city")
        private String city;

        public String getStatus() {
                return status;
        }

        public String getCountryCode() {
                return countryCode;
        }

        @Override
        public String toString() {
                return "IPBean{" +
                "status='" + status + '\'' +
                ", country='" + country + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", region='" + region + '\'' +
                ", regionName='" + regionName + '\'' +
                ", city='" + city + '\'' +
                '}';
        }
}
