package com.lorvera.free.puzzle.multiplayer.base.util;

import java.io.IOException;
import java.util.Date;

import app.boot.core.prefs.PreferenceHelper;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import sdk.kit.app.core.common.base.data.remote.RetrofitFactory;

public class ToolUtil {

    /**
     * Reads the network time from the stats server's Date header and stores it with the local
     * time it was read at; runs the request on the calling thread.
     */
    public static void getNetTime() {
        Retrofit retrofit = RetrofitFactory.getRetrofit();
        Request request = new Request.Builder().url(retrofit.baseUrl()).head().build();
        try (Response response = retrofit.callFactory().newCall(request).execute()) {
            Date date = response.headers().getDate("Date");
            if (date == null) {
                LogUtil.w("net_time", "no Date header");
                return;
            }
            PreferenceHelper.getInstance().putLong("key_net_timestamp", date.getTime());
            PreferenceHelper.getInstance().putLong("key_local_timestamp", System.currentTimeMillis());
        } catch (IOException e) {
            LogUtil.w("net_time", "getNetTime failed: " + e);
        }
    }
}
