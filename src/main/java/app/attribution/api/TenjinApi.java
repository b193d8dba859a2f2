/*
 * Retrofit GET to rest/v1/tenjin/match that sends the mobile JSON and advertising id as query
 * parameters and returns a ResponseDTO, which TenjinAttributionManager enqueues while polling.
 */
package app.attribution.api;

import com.lorvera.free.puzzle.multiplayer.base.stat.bean.ResponseDTO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TenjinApi {
    @GET("rest/v1/tenjin/match")
    Call<ResponseDTO> fetchTenjinMatch(@Query("mobile") String mobile,
                                       @Query("advertising_id") String advertisingId);
}
