/*
 * Sends an email request to the stat server and reports the outcome through EmailResponseListener.
 * email stores the listener, then posts the MobileStats JSON together with the sender address.
 * responseSucc is called only for an HTTP 200 whose body reports success. A non-200 status, a null
 * or unsuccessful body, or a transport failure each call responseFail. The call is asynchronous,
 * and the listener is read from a shared field when the response arrives.
 */
package com.lorvera.free.puzzle.multiplayer.base.netConfig;

import com.lorvera.free.puzzle.multiplayer.base.stat.bean.ResponseDTO;
import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil;

import sdk.kit.app.core.common.base.data.remote.RetrofitFactory;
import sdk.kit.app.core.common.base.data.remote.api.StatApi;
import app.stats.MobileStats;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class EmailManager {
    private static EmailManager mInstance;
    private static Retrofit mStatRetrofit;

    /**
     * This field is read when a response arrives, not when the request is sent. A later email call
     * replaces it, so the results of overlapping requests all go to the most recently passed
     * listener.
     */
    private EmailResponseListener mListener;

    private EmailManager() {
        mStatRetrofit = RetrofitFactory.getRetrofit();
    }

    public static EmailManager getInstance() {
        if (mInstance == null) {
            synchronized (EmailManager.class) {
                if (mInstance == null) {
                    mInstance = new EmailManager();
                }
            }
        }
        return mInstance;
    }

    public void email(String fromEmail, EmailResponseListener listener) {
        mListener = listener;
        StatApi statApi = mStatRetrofit.create(StatApi.class);
        String jsonData = MobileStats.buildMobileJson();
        statApi.sendEmail(jsonData, fromEmail).enqueue(new Callback<ResponseDTO>() {
            @Override
            public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {
                // A non-200 status counts as failure without reading the body; a null listener is
                // allowed, in which case results are only logged.
                if (response.code() != 200) {
                    LogUtil.d("shot", "onResponse fail");
                    if (mListener != null) {
                        mListener.responseFail();
                    }
                    return;
                }
                LogUtil.d("shot", "onResponse success");
                ResponseDTO responseDTO = response.body();
                if (responseDTO != null && responseDTO.isSuccess()) {
                    if (mListener != null) {
                        mListener.responseSucc();
                    }
                    LogUtil.d("shot", "onResponse phare success :20000");
                } else {
                    LogUtil.d("shot", "onResponse phare failure:" + (responseDTO == null ? null : responseDTO.getCode()));
                    if (mListener != null) {
                        mListener.responseFail();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseDTO> call, Throwable t) {
                if (mListener != null) {
                    mListener.responseFail();
                }
            }
        });
    }

    /**
     * Per request, at most one of these methods is called, and only when a listener is set.
     */
    public interface EmailResponseListener{
        public void responseSucc();
        public void responseFail();
    }
}
