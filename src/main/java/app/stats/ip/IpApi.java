/*
 * Retrofit endpoint that fetches IP geolocation JSON as IpInfo, sending key as a query parameter.
 */
package app.stats.ip;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IpApi {

    @GET("json")
    Call<IpInfo> queryIp(@Query("key") String key);

}
