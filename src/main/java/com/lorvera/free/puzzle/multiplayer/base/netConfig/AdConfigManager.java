/*
 * Holds the ad configuration fetched from the stat server and answers whether a given ad entrance
 * is switched on for the user's install medium. adConfig posts the JSON built by MobileStats. On
 * an HTTP 200 with a successful body, it replaces the map of entrance name to rule list with what
 * ResponseUtil parses from the content. isConfigOpen reads that map; until a fetch succeeds, the
 * map is the empty one from the constructor, so every entrance reports open. The request is
 * asynchronous, so a check made right after adConfig still sees the previous map.
 */
package com.lorvera.free.puzzle.multiplayer.base.netConfig;

import android.text.TextUtils;

import com.lorvera.free.puzzle.multiplayer.base.stat.bean.ResponseDTO;
import com.lorvera.free.puzzle.multiplayer.base.stat.util.ResponseUtil;
import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil;

import app.boot.core.prefs.PreferenceHelper;
import sdk.kit.app.core.common.base.data.remote.RetrofitFactory;
import sdk.kit.app.core.common.base.data.remote.api.StatApi;
import app.stats.MobileStats;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AdConfigManager {
    private static AdConfigManager mInstance;
    /**
     * Retrofit instance from RetrofitFactory, assigned in the constructor and used by adConfig to
     * create the StatApi.
     */
    private static Retrofit mStatRetrofit;
    /**
     * Keyed by ad entrance name, with rules tried in list order; it is replaced wholesale on each
     * successful fetch and never merged.
     */
    private HashMap<String, List<AdConfigDTO>> mAdConfigs;

    private AdConfigManager() {
        mStatRetrofit = RetrofitFactory.getRetrofit();
        mAdConfigs = new HashMap<>();
    }

    public static AdConfigManager getInstance() {
        if (mInstance == null) {
            synchronized (AdConfigManager.class) {
                if (mInstance == null) {
                    mInstance = new AdConfigManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Enqueues the request and returns at once; a non-200 status, an unsuccessful body or a
     * transport failure only logs and keeps the current map.
     */
    public void adConfig() {
        try {
            StatApi statApi = mStatRetrofit.create(StatApi.class);
            String jsonData = MobileStats.buildMobileJson();
            statApi.getAdConfig(jsonData).enqueue(new Callback<ResponseDTO>() {
                @Override
                public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {
                    if (response.code() != 200) {
                        LogUtil.d("shot", "onResponse success");
                        return;
                    }
                    LogUtil.d("shot", "onResponse success");
                    ResponseDTO responseDTO = response.body();
                    if (responseDTO != null && responseDTO.isSuccess()) {
                        LogUtil.d("shot", "onResponse phare success :20000");
                        // If ResponseUtil returns null here, isConfigOpen then reports every
                        // entrance as open.
                        mAdConfigs = ResponseUtil.getAdConfig(responseDTO.getContent());
                    } else {
                        LogUtil.d("shot", "onResponse phare failure:" + (responseDTO == null ? null : responseDTO.getCode()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseDTO> call, Throwable t) {
                    LogUtil.d("shot", "onResponse phare failure:" + t.toString());
                }
            });
        } catch (Exception e) {
        }
    }

    public boolean isConfigOpen(String adEntrance) {
        // The medium is uppercased, but checkListContains ignores case, so list entries may use
        // any case; Organic is used when shot_ms is absent or stored empty.
        String medium = PreferenceHelper.getInstance().getString("shot_ms", "Organic").toUpperCase();
        if (TextUtils.isEmpty(medium)) {
            medium = "Organic";
        }
        if (mAdConfigs == null) {
            return true;
        }
        List<AdConfigDTO> adConfigItems = mAdConfigs.get(adEntrance);
        if (adConfigItems != null && adConfigItems.size() > 0) {
            AdConfigDTO effectiveConfigItem = null;
            // The first matching rule wins. A rule matches when the medium is not in its exclude
            // list and either all_medium_activated is true or the medium is in its include list.
            // Example: for medium FACEBOOK with rules [exclude [facebook], off] then [all true,
            // on], the first rule is skipped and the second matches, so the entrance is open.
            for (AdConfigDTO adConfigDTO : adConfigItems) {
                List<String> excludeMediums = adConfigDTO.getExcludeMediumActivated();
                if (!checkListContains(excludeMediums, medium)) {
                    if (Boolean.TRUE.equals(adConfigDTO.getAllMediumActivated()) || checkListContains(adConfigDTO.getIncludeMediumActivated(), medium)) {
                        effectiveConfigItem = adConfigDTO;
                        break;
                    }
                }
            }
            // Only a matched rule whose action is off closes the entrance; no match, an empty rule
            // list or any other action leaves it open.
            if (effectiveConfigItem != null && "off".equalsIgnoreCase(effectiveConfigItem.getAction())) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Case-insensitive membership test; it expects a non-null list with non-null entries.
     */
    private boolean checkListContains(List<String> mediums, String medium) {
        for (int i = 0; i < mediums.size(); i++) {
            if (mediums.get(i).equalsIgnoreCase(medium)) {
                return true;
            }
        }
        return false;
    }
}
