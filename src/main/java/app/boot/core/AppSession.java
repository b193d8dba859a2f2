/*
 * Holds one Mobile, built from the app context and the stored user country on the first
 * getInstance. The log methods map each event onto statEvent's six slots and fill unused ones with
 * null. statEvent builds a StatApi from the shared Retrofit, sends the event with MobileStats'
 * device JSON and, when the reply is refused or the call fails, only logs it. put writes straight
 * to preferences and touches no instance state.
 */
package app.boot.core;

import com.lorvera.free.puzzle.multiplayer.base.stat.bean.Mobile;
import com.lorvera.free.puzzle.multiplayer.base.stat.bean.ResponseDTO;
import com.lorvera.free.puzzle.multiplayer.base.util.AppUtils;
import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil;

import app.boot.core.prefs.PreferenceHelper;
import app.stats.MobileStats;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import sdk.kit.app.core.common.base.data.remote.RetrofitFactory;
import sdk.kit.app.core.common.base.data.remote.api.StatApi;

/**
 * The session's device info and the events it uploads to the stats server. Each event is one
 * record of up to six values, in the order given.
 */
public class AppSession {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile AppSession instance;

    private final Mobile mobile;

    private AppSession() {
        mobile = new Mobile(AppUtils.getAppContext());
        // An empty string when no country has been stored yet.
        mobile.setUserCountry(PreferenceHelper.getInstance().getString("key_user_country", ""));
    }

    public static AppSession getInstance() {
        if (instance == null) {
            synchronized (AppSession.class) {
                if (instance == null) {
                    instance = new AppSession();
                }
            }
        }
        return instance;
    }

    public Mobile getMobile() {
        return mobile;
    }

    public void setUserCountry(String userCountry) {
        // Changes only the in-memory Mobile; the stored preference is not written here.
        mobile.setUserCountry(userCountry);
    }

    public static void put(String key, int value) {
        PreferenceHelper.getInstance().putInt(key, value);
    }

    public static void logEvent(String event) {
        statEvent(event, null, null, null, null, null);
    }

    public static void logEventWithData(String event, String data) {
        statEvent(event, data, null, null, null, null);
    }

    public static void logEventWithParams(String event, String type, String areas, String id,
                                          String value, String extra) {
        statEvent(event, type, areas, id, value, extra);
    }

    public static void logAdEvent(String event, String entrance, String adNetwork,
                                  String mediaSource, String placementId) {
        // The entrance, network, media source and placement fill the type, areas, id and value
        // slots.
        statEvent(event, entrance, adNetwork, mediaSource, placementId, null);
    }

    public static void logAdLoadEvent(String event, String entrance, String adNetwork,
                                      String mediaSource) {
        // Same slots as logAdEvent, with no placement.
        statEvent(event, entrance, adNetwork, mediaSource, null, null);
    }

    public static void statEvent(String vClass, String vType, String vAreas, String vId,
                                 String vValue, String vExtra) {
        // A new StatApi is created for each event.
        StatApi statApi = RetrofitFactory.getRetrofit().create(StatApi.class);
        // enqueue sends asynchronously and returns at once; the callbacks run later.
        statApi.sendEvent(MobileStats.buildMobileJson(), vClass, vType, vAreas, vId, vValue, vExtra)
                .enqueue(new Callback<ResponseDTO>() {
                    @Override
                    public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {
                        ResponseDTO responseDTO = response.body();
                        // Refused means a non-200 status, an empty body or a server code other
                        // than ResponseDTO's success code; nothing is retried.
                        if (response.code() != 200 || responseDTO == null || !responseDTO.isSuccess()) {
                            LogUtil.d("AppSession", "event " + vClass + " not accepted: " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseDTO> call, Throwable t) {
                        LogUtil.d("AppSession", "event " + vClass + " failed: " + t);
                    }
                });
    }
}
