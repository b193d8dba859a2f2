/*
 * Robolectric test of the whole start. Building TestActivity must stamp the Unity start time, send
 * the IP lookup, the ad and shot configs, the match request and the init event to the test server,
 * and connect billing. The test then advances the main looper to reach MainServer, starts that
 * service by hand, and checks the two alarms it schedules and what the earlier alarm stores.
 */
package com.lorvera.free.puzzle.multiplayer;

import static com.lorvera.free.puzzle.multiplayer.TestSupport.await;
import static com.lorvera.free.puzzle.multiplayer.TestSupport.awaitReceived;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorvera.free.puzzle.multiplayer.base.MainServer;
import com.lorvera.free.puzzle.multiplayer.base.unity.UnityBaseTool;
import com.lorvera.free.puzzle.multiplayer.base.unity.UnityTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import app.billing.BillingManager;
import app.boot.core.prefs.PreferenceHelper;

/**
 * The start as the host runs it; with -Dapp.log=true it prints the app's log and what the
 * stand-in server received (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsServicesThenMainServerSchedulesItsTasks() {
        Robolectric.buildActivity(TestActivity.class).setup();
        assertTrue(UnityBaseTool.startUnityTimeMillis > 0);
        awaitReceived("/json");
        awaitReceived("/rest/v1/ad/config");
        awaitReceived("/rest/v1/shot/config");
        awaitReceived("/rest/v1/tenjin/match");
        awaitReceived("v_class=tenjin_init");
        await(BillingManager.INSTANCE::isConnected);

        // MainServer 3 s after the start, then its two tasks 1 s after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Robolectric records startService calls instead of running them, so the test takes the
        // recorded intent and creates the service itself.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainServer.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(MainServer.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        await(() -> alarms.getScheduledAlarms().size() == 2);

        // The earlier alarm is the network-time task: it stores the server's time, then repeats a minute on.
        ShadowAlarmManager.ScheduledAlarm netTime = alarms.peekNextScheduledAlarm();
        // The later alarm is the daily stat task, which must lie more than 23 hours after the
        // network-time alarm.
        long stat = alarms.getScheduledAlarms().stream().mapToLong(a -> a.triggerAtTime).max().getAsLong();
        assertTrue(stat - netTime.triggerAtTime > 23 * 3600_000L);
        // The time is captured before firing so that the wait only accepts a local timestamp
        // written by this firing.
        long fired = System.currentTimeMillis();
        alarms.fireAlarm(netTime);
        await(() -> PreferenceHelper.getInstance().getLong("key_local_timestamp", -1L) >= fired);
        long net = PreferenceHelper.getInstance().getLong("key_net_timestamp", -1L);
        // HTTP Date headers have one-second resolution, so the stored network time is a whole
        // number of seconds, and it falls within 5 s of the local server's clock.
        assertEquals(0, net % 1_000);
        assertTrue(Math.abs(net - fired) < 5_000);
        // getNetTimeStamp is derived from the stored pair, so it must track the current time.
        assertTrue(Math.abs(UnityTool.getNetTimeStamp() - System.currentTimeMillis()) < 5_000);
        // An alarm 50 to 60 s ahead shows that the task rescheduled itself after storing.
        await(() -> alarms.getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime - System.currentTimeMillis() > 50_000
                && a.triggerAtTime - System.currentTimeMillis() <= 60_000));

        // Boolean.getBoolean reads the JVM system property app.log, so normal runs print nothing.
        if (Boolean.getBoolean("app.log")) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                System.out.println("[app] " + item.tag + ": " + item.msg);
            }
            List<String> lines = TestLorveRaApp.server.received();
            System.out.println("[stat-server] received " + lines.size() + " requests, as printed above");
        }
    }
}
