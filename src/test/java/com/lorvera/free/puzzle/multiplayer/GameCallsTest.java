/*
 * Robolectric tests of the calls the game makes on UnityTool and UnityBaseTool: email, device and
 * app info, stats events and timing, the IP country lookup, push messages and the token upload,
 * the ad debug screen and vibration. Network results are checked either through requests recorded
 * by the test server or through listener callbacks. One test swaps EmailManager's Retrofit for a
 * small local HTTP server and restores it afterwards. Device state is set through Robolectric
 * shadows and Settings before the getters are read.
 */
package com.lorvera.free.puzzle.multiplayer;

import static com.lorvera.free.puzzle.multiplayer.TestSupport.await;
import static com.lorvera.free.puzzle.multiplayer.TestSupport.awaitReceived;
import static com.lorvera.free.puzzle.multiplayer.TestSupport.received;
import static com.lorvera.free.puzzle.multiplayer.TestSupport.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lorvera.free.puzzle.multiplayer.base.firebase.MyFirebaseMessagingService;
import com.lorvera.free.puzzle.multiplayer.base.netConfig.EmailManager;
import com.lorvera.free.puzzle.multiplayer.base.unity.UnityBaseTool;
import com.lorvera.free.puzzle.multiplayer.base.unity.UnityTool;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import app.boot.core.AppSession;
import app.boot.core.prefs.PreferenceHelper;
import app.stats.MobileStats;
import app.stats.ip.IpLocator;
import scheduler.task.StatCheckTask;
import sdk.kit.app.core.common.base.data.remote.RetrofitFactory;

/**
 * The game's calls on UnityTool and UnityBaseTool, and the parts they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    /**
     * The Robolectric application, used for system services, settings and the package manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void emailSuccessOrFailureReachesTheListener() throws Exception {
        List<String> results = new ArrayList<>();
        EmailManager.EmailResponseListener listener = new EmailManager.EmailResponseListener() {
            public void responseSucc() {
                results.add("sent");
            }

            public void responseFail() {
                results.add("failed");
            }
        };
        // A valid address leads to sent and an empty one to failed. Each await waits for one more
        // callback, which fixes the order the list is compared in.
        UnityTool.email("player@example.com", listener);
        await(() -> results.size() == 1);
        UnityTool.email("", listener);
        await(() -> results.size() == 2);
        assertEquals(List.of("sent", "failed"), results);
        awaitReceived("/rest/v1/email", "email=player@example.com");

        // A 200 reply whose body is null fails too.
        HttpServer nullReply = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        nullReply.createContext("/", exchange -> {
            // Declares exactly 4 body bytes, the JSON literal null, so the call succeeds with HTTP
            // 200 but yields a null body.
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("null".getBytes());
            exchange.close();
        });
        nullReply.start();
        // EmailManager keeps its own static Retrofit, so it is swapped by reflection for one
        // pointing at this server. It is put back before the server stops so that later calls use
        // the normal server.
        setStatic(EmailManager.class, "mStatRetrofit", RetrofitFactory.getRetrofit().newBuilder()
                .baseUrl("http://127.0.0.1:" + nullReply.getAddress().getPort() + "/").build());
        UnityTool.email("player@example.com", listener);
        await(() -> results.size() == 3);
        setStatic(EmailManager.class, "mStatRetrofit", RetrofitFactory.getRetrofit());
        // stop(0) closes the server at once without waiting for open exchanges.
        nullReply.stop(0);
        assertEquals("failed", results.get(2));
    }

    @Test
    public void deviceInfoForTheGame() throws Exception {
        // Values of the test build: version name 1.0, version code 1, English, not debug.
        assertEquals("1.0", UnityBaseTool.appVersionName());
        assertEquals("1.0", UnityBaseTool.getVersionName());
        assertEquals(1, UnityBaseTool.appVersion());
        assertEquals("en", UnityBaseTool.lang());
        assertFalse(UnityBaseTool.isDebug());

        // The country comes lower-cased from the SIM's ISO code, so DE gives de.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("DE");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Installed 3 days and 1 minute ago. installDays counts whole days, so the extra minute
        // still gives 3.
        info.firstInstallTime = System.currentTimeMillis() - 3 * 86_400_000L - 60_000;
        // installPackage replaces the stored package info so that the new first-install time is
        // the one read.
        shadowOf(app.getPackageManager()).installPackage(info);
        assertEquals("de", UnityBaseTool.country());
        assertEquals("a1b2c3d4", UnityBaseTool.mobileId());
        assertEquals(3, UnityBaseTool.installDays());
    }

    @Test
    public void eventsReachTheStatsServerAndTheDailyTaskKeepsItsValue() {
        // statEvent's arguments arrive as v_class, v_areas, v_id and v_value.
        UnityBaseTool.statEvent("level_end", "area_3", "id_7", "42");
        awaitReceived("v_class=level_end", "v_areas=area_3", "v_id=id_7", "v_value=42");
        // Showing the loading page must set the app's needShowLoadingAd flag.
        UnityBaseTool.whenShowPageLoading();
        assertTrue(LorveRaApp.getInstance().needShowLoadingAd);
        // Unity entered 5.5 s before the loading page, shown 2.5 s ago: whole seconds 5 and 2.
        UnityBaseTool.showPageLoadingTimeMillis -= 2_500;
        UnityBaseTool.startUnityTimeMillis = UnityBaseTool.showPageLoadingTimeMillis - 5_500;
        UnityBaseTool.whenShowPageHome();
        awaitReceived("v_class=unity_start_time v_id=5 v_value=2");

        // Running the daily stat check must leave one_day_inter_keep at 2 once the main looper has
        // idled.
        new StatCheckTask(app).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PreferenceHelper.getInstance().getInt("one_day_inter_keep", 0));
    }

    @Test
    public void countryByIpIsStoredOnceThenSkipped() throws Exception {
        // The lookup at the start stores gb from the server's /json reply, and the session's
        // mobile record must carry it as user_country.
        await(() -> "gb".equals(PreferenceHelper.getInstance().getString("key_user_country", "")));
        assertTrue(MobileStats.gson.toJson(AppSession.getInstance().getMobile()).contains("\"user_country\":\"gb\""));
        // Once a country is stored, fetchCountry makes no request, so the count of GET /json is
        // the same after 300 ms.
        int lookups = received("GET /json").size();
        IpLocator.getInstance().fetchCountry();
        Thread.sleep(300);
        assertEquals(lookups, received("GET /json").size());
    }

    @Test
    public void pushMessageMarksThePushUserAndTheTokenGoesToTheServer() {
        // The flag starts false. A message with level and notification_body extras marks the
        // player as a push user and logs the body.
        assertFalse(UnityTool.isPushUser());
        Intent message = new Intent().putExtra("level", "5").putExtra("notification_body", "Daily puzzle ready");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        assertTrue(UnityTool.isPushUser());
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMessagingService").stream()
                .anyMatch(item -> item.msg.endsWith("Daily puzzle ready")));

        // An intent with only a token extra is sent on as a firebase_token event whose v_type is
        // the token.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("token", "tok-9"))
                .create().startCommand(0, 1);
        awaitReceived("v_class=firebase_token", "v_type=tok-9");
    }

    @Test
    public void adDebugScreenInitialisesAppLovinAndOpensTheMediationDebugger() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The debug label must have text. Once AppLovin initialisation is logged, a click must
        // open the mediation debugger as a showing alert dialog.
        TextView label = activity.findViewById(R.id.tv_ad_debugger);
        assertFalse(label.getText().toString().isEmpty());
        await(() -> ShadowLog.getLogsForTag("applovin").stream().anyMatch(item -> item.msg.equals("initAdUnit")));
        label.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void vibratesThirtyMilliseconds() {
        // The shadow vibrator records the duration of the last vibration, which must be 30 ms.
        UnityTool.vibrate();
        assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
