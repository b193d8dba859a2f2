// Stand-in for the Tenjin attribution SDK: records the connection and answers deeplink requests
// as for an organic install, on the main looper.
package com.tenjin.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TenjinSDK {

    private static TenjinSDK instance;

    private final Context context;
    private final String apiKey;
    private boolean connected;

    private TenjinSDK(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new TenjinSDK(context, apiKey);
        }
        return instance;
    }

    /**
     * Only sets a flag, unlike Tenjin, which sends an open event to its servers.
     */
    public void connect() {
        connected = true;
    }

    public void getDeeplink(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = new HashMap<>();
                data.put("ad_network", "organic");
                callback.onSuccess(false, true, data);
            }
        });
    }
}
