/*
 * Keeps tasks by key and registers one runtime receiver per distinct alarm action; each alarm's
 * Intent names its task by key in an extra. When the receiver fires it looks the key up, runs the
 * task and, if interval is positive, sets another one-shot alarm interval ms later, so repeats are
 * chained alarms. create releases the previous scheduler first, cancelling its alarms and
 * unregistering its receiver, so the companion keeps one current instance.
 */
package app.boot.core.base.common.module.scheduler.task

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil

/**
 * Runs each task when its alarm goes off, then sets the alarm again one interval later; one task
 * per key, a later task replacing the earlier one.
 */
class TaskScheduler private constructor(context: Context) {
    /**
     * The application context outlives whatever context was given; the given one is used when it
     * is null.
     */
    private val context: Context = context.applicationContext ?: context
    private val alarmManager = this.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val tasks = HashMap<String, ScheduledTask>()
    /**
     * Actions already registered, so many tasks sharing one action register the receiver once.
     */
    private val actions = HashSet<String>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A key no longer in the map, such as one replaced or cleared, ends the broadcast with
            // nothing run.
            val task = synchronized(tasks) { tasks[intent.getStringExtra(EXTRA_KEY)] } ?: return
            LogUtil.d(TAG, "run ${task.key}")
            task.run()
            // Interval 0 makes a task one-shot; with 60000 the next alarm is set 60000 ms after
            // the run returns.
            if (task.interval > 0) {
                setAlarm(task, System.currentTimeMillis() + task.interval)
            }
        }
    }

    fun schedule(task: ScheduledTask) {
        synchronized(tasks) {
            // Replacing a key cancels the old task's alarm before storing the new one; cancel
            // matches on the old task's action and key hash.
            tasks.remove(task.key)?.let { alarmManager.cancel(pendingIntent(it)) }
            tasks[task.key] = task
        }
        // add returns false for a known action, so the receiver is not registered twice for it.
        if (actions.add(task.alarmAction)) {
            val filter = IntentFilter(task.alarmAction)
            // From API 33 the not-exported flag keeps the receiver from other apps' broadcasts.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
        }
        LogUtil.d(TAG, "schedule ${task.key} at ${task.triggerAt} every ${task.interval} ms")
        setAlarm(task, task.triggerAt)
    }

    private fun pendingIntent(task: ScheduledTask): PendingIntent {
        // The action matches the registered filter; the key lets the receiver find the task.
        val intent = Intent(task.alarmAction).setPackage(context.packageName).putExtra(EXTRA_KEY, task.key)
        // The key's hash is the request code, so FLAG_UPDATE_CURRENT keeps one PendingIntent per
        // key.
        return PendingIntent.getBroadcast(context, task.key.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun setAlarm(task: ScheduledTask, triggerAt: Long) {
        // set is inexact, so delivery may come after triggerAt; RTC_WAKEUP uses wall-clock time
        // and wakes the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent(task))
    }

    private fun cancelAll() {
        synchronized(tasks) {
            tasks.values.forEach { alarmManager.cancel(pendingIntent(it)) }
            // Unregisters only when a registration happened, since unregistering an unknown
            // receiver throws.
            if (actions.isNotEmpty()) context.unregisterReceiver(receiver)
            actions.clear()
            tasks.clear()
        }
    }

    companion object {
        private const val TAG = "TaskScheduler"
        private const val EXTRA_KEY = "scheduled_task_key"
        private var instance: TaskScheduler? = null

        @JvmStatic
        @Synchronized
        fun create(context: Context): TaskScheduler {
            // The previous scheduler's alarms and receiver are cleared before the new one is made
            // current.
            release()
            return TaskScheduler(context).also { instance = it }
        }

        /** Cancels every task of the scheduler last created. */
        @JvmStatic
        @Synchronized
        fun release() {
            instance?.cancelAll()
            instance = null
        }
    }
}
