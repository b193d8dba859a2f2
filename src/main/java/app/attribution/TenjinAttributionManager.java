/*
 * Gathers install attribution from two sources and logs one "attribution_collection" event once
 * the collected data is ready. initTenjin connects the Tenjin SDK, and its deeplink callback
 * stores the campaign data map and the time elapsed since init. requestInstallInfo polls the
 * server match endpoint, retrying every 5 seconds on failure until one minute after the first
 * request. Each server result goes through handleInstallInfo and then to uploadAttribution. All
 * state is held in static fields shared by both paths, and preference flags stop the SDK init, the
 * polling and the upload from repeating once they are set.
 */
package app.attribution;

import android.text.TextUtils;

import com.lorvera.free.puzzle.multiplayer.base.stat.bean.ResponseDTO;
import com.lorvera.free.puzzle.multiplayer.base.stat.util.ResponseUtil;
import com.lorvera.free.puzzle.multiplayer.base.util.AppUtils;
import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil;
import com.lorvera.free.puzzle.multiplayer.base.util.TaskManager;
import com.tenjin.android.TenjinSDK;

import app.attribution.api.TenjinApi;
import app.attribution.api.TenjinInstallDto;
import app.boot.core.AppSession;
import sdk.kit.app.core.common.base.data.remote.RetrofitFactory;
import app.boot.core.prefs.PreferenceHelper;
import app.stats.MobileStats;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TenjinAttributionManager {

    /**
     * Set only in initViews's sibling initTenjin; while it is still 0, calcElapsedMillis returns
     * the full epoch time rather than a duration.
     */
    public static long startMillis = 0;

    /**
     * Captured once in the deeplink callback and sent as a string in the upload event.
     */
    public static long elapsedMillis;

    /**
     * Deeplink data from the SDK callback; null until that callback runs, and passed as-is to
     * isReadyToUpload.
     */
    public static Map<String, String> campaignData;

    /**
     * Zero means no server request has been made yet in this process.
     */
    public static long lastRequestMillis;

    /**
     * Fixed once, 60 000 ms after the first request, and never moved by later retries.
     */
    public static long retryDeadlineMillis;

    public static long calcElapsedMillis() {
        return System.currentTimeMillis() - startMillis;
    }

    public static void onInstallInfoReceived(TenjinInstallDto dto) {
        handleInstallInfo(dto);
    }

    /**
     * A null info, for example when the response content could not be turned into a DTO, schedules
     * another poll instead of collecting anything.
     */
    public static void handleInstallInfo(TenjinInstallDto info) {

        if (info == null) {
            scheduleRetry();
            return;
        }
        LogUtil.e("tenjin",info.toString());

        AttributionCollector.INSTANCE.collectInstallInfo(info);
        uploadAttribution();

    }

    public static void scheduleRetry() {

        // Waits 1000 * 5 = 5000 ms, then runs requestInstallInfo again on a background task, where
        // the deadline and the stop flag are checked afresh.
        TaskManager.execAsynTaskDelay(TenjinAttributionManager::requestInstallInfo, 1000 * 5);
    }

    public static void requestInstallInfo() {
        // This flag is only read here; while it is true, polling and the deadline upload both
        // stop.
        if (PreferenceHelper.getInstance().getBoolean("is_get_server_campaign", false)) {
            return;
        }

        // Polling the server stops one minute after the first request
        if (lastRequestMillis == 0) {
            lastRequestMillis = System.currentTimeMillis();
            retryDeadlineMillis = lastRequestMillis + 60 * 1000;
        } else {
            lastRequestMillis = System.currentTimeMillis();
        }

        // Example: first call at t=0 sets the deadline to 60 000; retries come about every 5 s
        // plus network time, and the first call starting at or after 60 000 sends no request and
        // only tries the upload.
        if (lastRequestMillis >= retryDeadlineMillis) {
            uploadAttribution();
            return;
        }

        Retrofit retrofit = RetrofitFactory.getRetrofit();

        TenjinApi api = retrofit.create(TenjinApi.class);

        // An empty string is sent when no advertising id has been stored.
        String gaid = PreferenceHelper.getInstance().getString("shot_gaid", "");

        Call<ResponseDTO> call = api.fetchTenjinMatch(MobileStats.buildMobileJson(), gaid);
        call.enqueue(new Callback<ResponseDTO>() {
            @Override
            public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {

                // Only HTTP 200 is examined further; a 200 with a null body returns here with no
                // retry and no upload attempt.
                if (response.code() == 200) {
                    LogUtil.e("tenjin", "onResponse success");
                    ResponseDTO responseDTO = response.body();
                    if (responseDTO == null) {
                        return;
                    }
                    if (responseDTO.isSuccess()) {
                        LogUtil.e("tenjin", "onResponse phare success :20000");
                        LogUtil.e("tenjin", responseDTO.getContent());
                        // The parsed DTO, null or not, goes through handleInstallInfo, so a null
                        // result still leads to a retry.
                        TenjinInstallDto tenjinInstallDto = ResponseUtil.getTenjinConfig(responseDTO.getContent());
                        onInstallInfoReceived(tenjinInstallDto);
                    } else {
                        scheduleRetry();
                        LogUtil.e("tenjin", "onResponse phare failure:" + responseDTO.getCode());
                    }

                } else {
                    LogUtil.e("tenjin", "onResponse fail");
                    scheduleRetry();
                }


            }

            @Override
            public void onFailure(Call<ResponseDTO> call, Throwable t) {
                LogUtil.e("attribution_collection", "fail");
                // Network errors retry on the same 5-second schedule as bad responses.
                scheduleRetry();
            }
        });
    }

    public static void initTenjin() {

        // A stored "shot_adc" value skips the SDK entirely; the callback checks it again in case
        // it was stored while waiting.
        if (!TextUtils.isEmpty(PreferenceHelper.getInstance().getString("shot_adc", ""))) return;

        if (PreferenceHelper.getInstance().getBoolean("is_get_tenjin_callback", false)) {
            return;
        }

        // Taken before connect, so the elapsed time covers both the connection and the wait for
        // the deeplink.
        startMillis = System.currentTimeMillis();

        TenjinSDK instance = TenjinSDK.getInstance(AppUtils.getAppContext(), "YOUR_TENJIN_API_KEY");
        instance.connect();
        AppSession.logEvent("tenjin_init");
        instance.getDeeplink((clickedTenjinLink, isFirstSession, data) -> {
            // Set before the "shot_adc" check, so even a callback that returns early stops
            // initTenjin from running in later sessions.
            PreferenceHelper.getInstance().putBoolean("is_get_tenjin_callback", true);
            if (!TextUtils.isEmpty(PreferenceHelper.getInstance().getString("shot_adc", ""))) {
                return;
            }
            AttributionCollector.INSTANCE.collectDeeplinkData(data);
            // Recomputed at callback time: init at 1 000 and callback at 3 500 gives 2 500 ms.
            setElapsedMillis(getElapsedMillis());
            setCampaignData(data);

            // The data map is serialised with gson and logged 100 ms later on a background task,
            // off the callback.
            TaskManager.execAsynTaskDelay(() -> {
                AppSession.logEventWithData("tenjin_get_deeplink_success", "clickedTenjinLink:" + clickedTenjinLink + "  " +
                        "isFirstSeession:" + isFirstSession + "  " +
                        "data:" + MobileStats.gson.toJson(data)
                );
            }, 100);
        });
    }

    /**
     * Synchronized so that the read and the clearing of the preference flag cannot both pass for
     * two callers at once, such as the network callback and the deadline path.
     */
    public static synchronized void uploadAttribution() {
        if (AttributionCollector.INSTANCE.isReadyToUpload(campaignData) && PreferenceHelper.getInstance().getBoolean("key_is_upload_attribution", true)) {
            // The flag defaults to true and is cleared before logging, so an event that fails to
            // log is not sent again.
            PreferenceHelper.getInstance().putBoolean("key_is_upload_attribution", false);
            AppSession.logEventWithParams("attribution_collection", "tenjin", null
                    , MobileStats.gson.toJson(campaignData), elapsedMillis + "", null);
        }
    }

    public static long setElapsedMillis(long elapsedMillis) {
        return TenjinAttributionManager.elapsedMillis = elapsedMillis;
    }

    /**
     * Returns a fresh calculation from startMillis, not the stored elapsedMillis field.
     */
    public static long getElapsedMillis() {
        return calcElapsedMillis();
    }

    public static Map setCampaignData(Map campaignData) {
        return TenjinAttributionManager.campaignData = campaignData;
    }
}
