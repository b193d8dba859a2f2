/*
 * Retrofit interface for the stats server's REST endpoints. Each method returns an unexecuted Call
 * that the caller runs, and every reply is parsed as a ResponseDTO by the Retrofit instance's
 * converter.
 */
package sdk.kit.app.core.common.base.data.remote.api;

import com.lorvera.free.puzzle.multiplayer.base.stat.bean.ResponseDTO;

import app.boot.core.base.common.module.billing.db.PurchaseRecord;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The stats server. Every call carries the encrypted mobile JSON as mobile.
 */
public interface StatApi {

    @GET("rest/v1/ad/config")
    Call<ResponseDTO> getAdConfig(@Query("mobile") String mobile);

    @GET("rest/v1/shot/config")
    Call<ResponseDTO> getShotConfig(@Query("mobile") String mobile);

    /**
     * Despite the name, this is a GET, so the address travels as a query parameter in the URL.
     */
    @GET("rest/v1/email")
    Call<ResponseDTO> sendEmail(@Query("mobile") String mobile, @Query("email") String email);

    /**
     * The only POST: the PurchaseRecord is converted into the request body, while mobile stays in
     * the query string like every other call.
     */
    @POST("rest/v1/order")
    Call<ResponseDTO> postOrder(@Query("mobile") String mobile, @Body PurchaseRecord body);

    /**
     * One event record; values left null are not sent.
     */
    @GET("rest/v1/event")
    Call<ResponseDTO> sendEvent(@Query("mobile") String mobile,
                                @Query("v_class") String vClass,
                                @Query("v_type") String vType,
                                @Query("v_areas") String vAreas,
                                @Query("v_id") String vId,
                                @Query("v_value") String vValue,
                                @Query("v_extra") String vExtra);
}
