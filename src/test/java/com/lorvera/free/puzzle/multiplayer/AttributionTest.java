/*
 * Robolectric test of attribution from three sources: the start's own data, deeplink data
 * collected through AttributionCollector, and install info polled by TenjinAttributionManager. The
 * results are read through UnityBaseTool's getters and through the attribution_collection events
 * at the test server. Each phase resets the stored flags it depends on and the in-memory campaign
 * data, then drives one path. The upload count must grow by one per path and not at all past the
 * retry deadline.
 */
package com.lorvera.free.puzzle.multiplayer;

import static com.lorvera.free.puzzle.multiplayer.TestSupport.await;
import static com.lorvera.free.puzzle.multiplayer.TestSupport.awaitAttribution;
import static com.lorvera.free.puzzle.multiplayer.TestSupport.awaitReceived;
import static com.lorvera.free.puzzle.multiplayer.TestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvera.free.puzzle.multiplayer.base.stat.bean.Mobile;
import com.lorvera.free.puzzle.multiplayer.base.unity.UnityBaseTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import app.attribution.AttributionCollector;
import app.attribution.TenjinAttributionManager;
import app.boot.core.AppSession;
import app.boot.core.prefs.PreferenceHelper;
import app.stats.MobileStats;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    private final PreferenceHelper prefs = PreferenceHelper.getInstance();

    @Test
    public void deeplinkAndPolledInstallInfoAreStoredForTheGameUntilTheDeadlineAndUploadedOnce() throws Exception {
        // The start's deeplink and server poll are over and have uploaded the campaign data once.
        awaitAttribution();
        // The v_id value opens a JSON object, so the campaign data is uploaded as serialized JSON.
        awaitReceived("v_class=attribution_collection", "v_type=tenjin", "v_id={\"");
        assertEquals(1, received("v_class=attribution_collection").size());

        // Deeplink data, with the fallback keys where the first ones are missing.
        AttributionCollector.INSTANCE.collectDeeplinkData(Map.of("ad_network", "tiktok",
                "remote_campaign_id", "c-77", "creative_name", "cr-5"));
        // Only fallback keys were given, so these getters show that the collector reads them when
        // the primary keys are absent.
        assertEquals("tiktok", UnityBaseTool.mediaSource());
        assertEquals("c-77", UnityBaseTool.adCampaign());
        assertEquals("cr-5", UnityBaseTool.adSet());
        // A map with a network is ready to upload; null is not.
        assertTrue(AttributionCollector.INSTANCE.isReadyToUpload(Map.of("ad_network", "tiktok")));
        assertFalse(AttributionCollector.INSTANCE.isReadyToUpload(null));

        // A reply that cannot be read is retried 5 s later; the server's install info then wins,
        // and with no deeplink data before it, it is what the upload carries.
        prefs.putBoolean("key_is_upload_attribution", true);
        // Clearing the in-memory campaign and the fetched flag lets handleInstallInfo run as on a
        // fresh install, with null standing for the unreadable reply.
        TenjinAttributionManager.setCampaignData(null);
        prefs.putBoolean("is_get_server_campaign", false);
        TenjinAttributionManager.handleInstallInfo(null);
        // Advancing 5 s fires the retry, and the wait then needs the background poll to set
        // is_get_server_campaign.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> prefs.getBoolean("is_get_server_campaign", false));
        assertEquals("facebook", UnityBaseTool.mediaSource());
        assertEquals("puzzle_us_install_spring", UnityBaseTool.adCampaign());
        assertEquals("site_4821", UnityBaseTool.adSet());
        Mobile mobile = AppSession.getInstance().getMobile();
        // fillCampaignInfo copies the stored campaign into the session's Mobile, so the media
        // source appears in its JSON.
        MobileStats.fillCampaignInfo(mobile);
        assertTrue(MobileStats.gson.toJson(mobile).contains("\"media_source\":\"facebook\""));
        // The second upload carries the server's install info, with bundle_id first and then
        // ad_network.
        await(() -> received("v_class=attribution_collection").size() == 2);
        assertTrue(received("v_class=attribution_collection").get(1)
                .contains("{\"bundle_id\":\"com.lorvera.free.puzzle.multiplayer\",\"ad_network\":\"facebook\""));

        // When the deeplink answers first, the upload carries the deeplink's data.
        prefs.putBoolean("key_is_upload_attribution", true);
        TenjinAttributionManager.setCampaignData(null);
        // Emptying shot_adc and clearing both answer flags resets the race. Idling the main looper
        // after initTenjin processes the deeplink answer before requestInstallInfo is issued.
        prefs.putString("shot_adc", "");
        prefs.putBoolean("is_get_tenjin_callback", false);
        prefs.putBoolean("is_get_server_campaign", false);
        TenjinAttributionManager.initTenjin();
        shadowOf(Looper.getMainLooper()).idle();
        TenjinAttributionManager.requestInstallInfo();
        await(() -> received("v_class=attribution_collection").size() == 3);
        // The third upload carries only ad_network organic, which is the deeplink's answer, not
        // the server's data.
        assertTrue(received("v_class=attribution_collection").get(2).contains("v_id={\"ad_network\":\"organic\"}"));

        // Past the one-minute deadline no more requests are made.
        prefs.putBoolean("is_get_server_campaign", false);
        // With the deadline 1 ms in the past, requestInstallInfo makes no request. The 300 ms
        // sleep gives a stray request time to arrive before the count is compared.
        TenjinAttributionManager.retryDeadlineMillis = System.currentTimeMillis() - 1;
        int polls = received("/rest/v1/tenjin/match").size();
        TenjinAttributionManager.requestInstallInfo();
        Thread.sleep(300);
        assertEquals(polls, received("/rest/v1/tenjin/match").size());
        assertEquals(3, received("v_class=attribution_collection").size());
    }
}
