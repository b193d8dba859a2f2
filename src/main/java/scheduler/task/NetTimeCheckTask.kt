/*
 * A scheduled task that, when executed, asks ToolUtil for the network time by posting a runnable
 * to a Handler. That runnable is a single object shared by every instance. The companion exposes
 * the key and the 60000 ms interval.
 */
package scheduler.task

import android.content.Context
import android.os.Handler

import app.boot.core.base.common.module.scheduler.task.ScheduledTask

import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil
import com.lorvera.free.puzzle.multiplayer.base.util.ToolUtil

/**
 * 定时检测网络时间
 */
class NetTimeCheckTask(private val context: Context) : ScheduledTask() {
    /**
     * Handler() binds to the Looper of the thread that constructs the task, so execute runs the
     * work on that thread.
     */
    private val handler = Handler()

    object NetTimeRunnable : Runnable {
        override fun run() {
            LogUtil.d("net_time", "执行定时间检测网络时间")
            ToolUtil.getNetTime()
        }
    }

    public override fun execute() {
        handler.post(NetTimeRunnable)
    }

    companion object {
        // 网络时间检测任务的 key
        val checkTimeKey: String
            get() = CHECK_TIME_KEY

        // 检测的时间间隔
        val checkInterval: Long
            get() = CHECK_INTERVAL

        private const val CHECK_INTERVAL = 60 * 1000L // 每分钟同步一次时间
        private const val CHECK_TIME_KEY = "check_time_key"
    }
}
