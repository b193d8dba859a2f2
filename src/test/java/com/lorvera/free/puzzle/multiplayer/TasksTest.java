/*
 * Tests the network-time task and TaskScheduler under Robolectric. The first test runs
 * NetTimeCheckTask against the test server and checks the two timestamps it stores, then sets them
 * by hand to show how UnityTool.getNetTimeStamp combines them. The second schedules two same-key
 * CountingTasks and fires the resulting alarm through ShadowAlarmManager.
 */
package com.lorvera.free.puzzle.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.lorvera.free.puzzle.multiplayer.base.unity.UnityTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.boot.core.base.common.module.scheduler.task.ScheduledTask;
import app.boot.core.base.common.module.scheduler.task.TaskScheduler;
import app.boot.core.prefs.PreferenceHelper;
import scheduler.task.NetTimeCheckTask;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Counts execute calls, so the test can tell which of two tasks with the same key actually
     * ran.
     */
    static class CountingTask extends ScheduledTask {
        int runs;

        @Override
        protected void execute() {
            runs++;
        }
    }

    @Test
    public void netTimeTaskStoresTheServerTimeThatTheGameReads() {
        long before = System.currentTimeMillis();
        // Called directly rather than through the scheduler; its result is handled after the main
        // looper idles.
        new NetTimeCheckTask(app).execute();
        shadowOf(Looper.getMainLooper()).idle();
        // The stand-in server's Date header, in whole seconds, and the local time it was read at.
        long net = PreferenceHelper.getInstance().getLong("key_net_timestamp", -1L);
        long local = PreferenceHelper.getInstance().getLong("key_local_timestamp", -1L);
        assertEquals(0, net % 1_000);
        // The server time lies within 3 s of the test start, and the local time was taken during
        // this test.
        assertTrue(Math.abs(net - before) < 3_000 && local >= before && local <= System.currentTimeMillis());
        assertTrue(Math.abs(UnityTool.getNetTimeStamp() - System.currentTimeMillis()) < 3_000);

        // The network time read earlier, plus the local time elapsed since.
        PreferenceHelper.getInstance().putLong("key_net_timestamp", 1_000L);
        PreferenceHelper.getInstance().putLong("key_local_timestamp", System.currentTimeMillis() - 500);
        long netTime = UnityTool.getNetTimeStamp();
        // 1000 ms of net time plus about 500 ms elapsed gives about 1500; the 1600 bound leaves
        // 100 ms for the test's own run time.
        assertTrue(netTime >= 1_500 && netTime < 1_600);
    }

    @Test
    public void schedulerRunsOneTaskPerKeyAtItsTimeThenEveryIntervalUntilReleased() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        TaskScheduler scheduler = TaskScheduler.create(app);
        long now = System.currentTimeMillis();
        CountingTask first = new CountingTask();
        CountingTask second = new CountingTask();
        // Both tasks share one key, trigger time and interval, so the second schedule replaces the
        // first and one alarm remains, at now + 1000.
        for (CountingTask task : new CountingTask[]{first, second}) {
            task.setKey("same_key");
            task.setInterval(60_000);
            task.setTriggerTime(now + 1_000);
            task.setAction("test_action");
            scheduler.schedule(task);
        }
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(now + 1_000, alarms.peekNextScheduledAlarm().triggerAtTime);

        // Firing that alarm runs only the task scheduled last, once, and re-arms the alarm at
        // least one 60 000 ms interval after now.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, first.runs);
        assertEquals(1, second.runs);
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime >= now + 60_000);

        // Releasing the scheduler must cancel every alarm it set.
        TaskScheduler.release();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
