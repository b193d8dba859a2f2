/*
 * Fetches the shot configuration from the stat server and decides whether the bonus feature is
 * shown for the user's install medium. getShotConfigs posts the MobileStats JSON. On an HTTP 200
 * with a successful body, it replaces the map of feature name to rule list with what ResponseUtil
 * parses. isBonusShow looks up the bonus_switch rules; unlike AdConfigManager, it falls back to
 * the shot_bonus_show preference, which defaults to false, when no rules are available. Once a
 * matching rule turns the bonus on, that preference is set to true and is not cleared anywhere in
 * this class.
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

public class ShotConfigManager {
    private static ShotConfigManager mInstance;
    private static Retrofit mStatRetrofit;

    /**
     * Starts empty and is replaced wholesale on each successful fetch, so before the first fetch
     * isBonusShow answers from the saved preference.
     */
    private HashMap<String, List<ShotConfigDTO>> mShotConfigs;

    /**
     * The map key whose rules isBonusShow evaluates.
     */
    public static final String BONUS_SWITCH = "bonus_switch";

    private ShotConfigManager() {
        mStatRetrofit = RetrofitFactory.getRetrofit();
        mShotConfigs = new HashMap<>();
    }

    public static ShotConfigManager getInstance() {
        if (mInstance == null) {
            synchronized (ShotConfigManager.class) {
                if (mInstance == null) {
                    mInstance = new ShotConfigManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns at once; a non-200 status, an unsuccessful body or a transport error only logs and
     * keeps the current map.
     */
    public void getShotConfigs() {
        try {
            StatApi statApi = mStatRetrofit.create(StatApi.class);
            String jsonData = MobileStats.buildMobileJson();
            statApi.getShotConfig(jsonData).enqueue(new Callback<ResponseDTO>() {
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
                        mShotConfigs = ResponseUtil.getShotConfig(responseDTO.getContent());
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

    public boolean isBonusShow() {
        // Sticky flag: once written true below, it persists, and it is returned whenever no
        // bonus_switch rules are available.
        boolean bonusShown = PreferenceHelper.getInstance().getBoolean("shot_bonus_show", false);
        String medium = PreferenceHelper.getInstance().getString("shot_ms", "Organic").toUpperCase();
        if (TextUtils.isEmpty(medium)) {
            medium = "Organic";
        }
        // The map can be null only if ResponseUtil returned null; that case also falls back to the
        // saved flag.
        if (mShotConfigs == null) {
            return bonusShown;
        }
        List<ShotConfigDTO> shotConfigDTOS = mShotConfigs.get(BONUS_SWITCH);
        if (shotConfigDTOS != null && shotConfigDTOS.size() > 0) {
            ShotConfigDTO effectiveConfigItem = null;
            // The first matching rule wins, as in AdConfigManager. Example: for medium ORGANIC and
            // a rule [include [organic], on], the medium is not excluded and is included, and the
            // action is on, so the flag is saved and true is returned.
            for (ShotConfigDTO shotConfigDTO : shotConfigDTOS) {
                List<String> excludeMediums = shotConfigDTO.getExcludeMediumActivated();
                if (!checkListContains(excludeMediums, medium)) {
                    if (Boolean.TRUE.equals(shotConfigDTO.getAllMediumActivated()) || checkListContains(shotConfigDTO.getIncludeMediumActivated(), medium)) {
                        effectiveConfigItem = shotConfigDTO;
                        break;
                    }
                }
            }
            // When rules exist but none match, or the match's action is not on, the result is
            // false even if shot_bonus_show was saved as true earlier.
            if (effectiveConfigItem != null && "on".equalsIgnoreCase(effectiveConfigItem.getAction())) {
                PreferenceHelper.getInstance().putBoolean("shot_bonus_show", true);
                return true;
            }
            return false;
        }
        return bonusShown;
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
