/*
 * A scheduled task that, when executed, posts a runnable to its Handler. That runnable is shared
 * by every instance and writes 2 under the one_day_inter_keep key in AppSession. The companion
 * supplies the task's key and a one-day interval.
 */
package scheduler.task

import android.content.Context
import android.os.Handler

import app.boot.core.AppSession
import app.boot.core.base.common.module.scheduler.task.ScheduledTask

import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil

class StatCheckTask(private val context: Context) : ScheduledTask() {
    private val handler = Handler()

    object StatCheckRunnable : Runnable {
        override fun run() {
            LogUtil.d(
                "statistics",
                "statStatInfo 执行定时间检测订阅信息任务"
            )
            AppSession.put("one_day_inter_keep", 2)
        }
    }

    public override fun execute() {
        handler.post(StatCheckRunnable)
    }

    companion object {
        val statCheckKey: String
            get() = STAT_CHECK_KEY

        val interval: Long
            get() = intervalMs

        // 60 * 60 * 1000(1hour) * 24
        private const val intervalMs = (60 * 60 * 1000 * 24).toLong()
        private const val STAT_CHECK_KEY = "stat_check_key"
    }
}
