/*
 * A bound and started service that owns a TaskScheduler and, the first time it is started,
 * registers two repeating scheduled tasks. onCreate creates the scheduler. The first onStart posts
 * a background job, delayed by one second, that builds a StatCheckTask and a NetTimeCheckTask and
 * schedules both. onDestroy releases the scheduler and sets the field to null. Scheduling is
 * skipped while the field is null, so a delayed job that runs after onDestroy registers nothing.
 */
package com.lorvera.free.puzzle.multiplayer.base

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import app.boot.core.base.common.module.scheduler.task.TaskScheduler

import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil
import com.lorvera.free.puzzle.multiplayer.base.util.backgroundDelayed

import scheduler.task.NetTimeCheckTask
import scheduler.task.StatCheckTask

class MainServer : Service() {
    private var started = false
    private var scheduler: TaskScheduler? = null

    inner class LocalBinder : Binder()

    override fun onCreate() {
        super.onCreate()
        LogUtil.d(TAG, "onCreate")
        scheduler = TaskScheduler.create(this)
    }

    override fun onBind(intent: Intent): IBinder {
        return LocalBinder()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (DEBUG) {
            LogUtil.d(TAG, "onDestroy")
        }
        if (scheduler != null) {
            TaskScheduler.release()
            scheduler = null
        }
    }

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        // started keeps repeated start commands on the same instance from scheduling the tasks
        // twice.
        if (!started) {
            started = true
            startDelayedTasks()
        }
    }

    /** 延迟一秒后在后台安排统计任务和网络时间任务 */
    private fun startDelayedTasks() {
        backgroundDelayed(1000) {
            statStatInfo()

            obtainNetTime()
        }
    }

    private fun obtainNetTime() {
        LogUtil.d(TAG, "obtainNetTime")
        val task = NetTimeCheckTask(this)
        task.key = NetTimeCheckTask.checkTimeKey
        // The first run comes about 3000 ms after scheduling, then it repeats every checkInterval,
        // which is 60000 ms.
        task.setTriggerTime(System.currentTimeMillis() + 3000)
        task.interval = NetTimeCheckTask.checkInterval
        task.setAction("scheduler_action_obtain_net_time")
        if (scheduler != null) {
            scheduler!!.schedule(task)
        }
    }

    private fun statStatInfo() {
        LogUtil.d(TAG, "statStatInfo")
        val statCheckTask = StatCheckTask(this)
        statCheckTask.key = StatCheckTask.statCheckKey
        val interval: Long = StatCheckTask.interval
        // The first run waits a full interval, so with 86,400,000 ms it fires a day after
        // scheduling rather than at once.
        statCheckTask.setTriggerTime(System.currentTimeMillis() + interval)
        statCheckTask.interval = interval
        statCheckTask.setAction("scheduler_action_upload_stat_info")
        if (scheduler != null) {
            scheduler!!.schedule(statCheckTask)
        }
    }

    companion object {
        const val TAG = "MainServer"
        const val DEBUG = false
    }
}
