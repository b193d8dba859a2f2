package com.lorvera.free.puzzle.multiplayer;

import static com.lorvera.free.puzzle.multiplayer.TestSupport.await;
import static com.lorvera.free.puzzle.multiplayer.TestSupport.awaitAttribution;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvera.free.puzzle.multiplayer.base.netConfig.AdConfigManager;
import com.lorvera.free.puzzle.multiplayer.base.unity.UnityBaseTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.boot.core.prefs.PreferenceHelper;

/**
 * The ad and bonus rules fetched at the start from the stand-in server (stubs/data). The rules of
 * inter_level_end and the first bonus rule leave the all-medium flag out.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    @Test
    public void adRulesDecideByMediaSource() {
        AdConfigManager config = AdConfigManager.getInstance();
        await(() -> !config.isConfigOpen("reward_off_test"));
        awaitAttribution();
        PreferenceHelper.getInstance().putString("shot_ms", "organic");
        // Organic: the first rule of reward_vip excludes it, the second switches it on.
        assertTrue(config.isConfigOpen("inter_level_end"));
        assertTrue(config.isConfigOpen("reward_vip"));
        assertTrue(config.isConfigOpen("entrance_without_rules"));

        PreferenceHelper.getInstance().putString("shot_ms", "Facebook");
        assertFalse(config.isConfigOpen("inter_level_end"));
        assertFalse(config.isConfigOpen("reward_vip"));
        assertTrue(config.isConfigOpen("reward_double_coin"));
    }

    @Test
    public void bonusSwitchFollowsRulesOnceFetched() {
        awaitAttribution();
        PreferenceHelper.getInstance().putString("shot_ms", "facebook");
        await(UnityBaseTool::isBonusShow);
        // The rules decide over the stored flag: the first rule switches organic off.
        PreferenceHelper.getInstance().putString("shot_ms", "organic");
        assertFalse(UnityBaseTool.isBonusShow());
        assertTrue(PreferenceHelper.getInstance().getBoolean("shot_bonus_show", false));
    }
}
