package app.boot.core.base.common.module.scheduler.task

/**
 * A task that TaskScheduler runs at its trigger time and then every interval, woken by an alarm
 * whose Intent carries the task's action.
 */
abstract class ScheduledTask {
    var key: String = ""
    var interval: Long = 0
    internal var triggerAt: Long = 0
    internal var alarmAction: String = ""

    fun setTriggerTime(triggerTime: Long) {
        triggerAt = triggerTime
    }

    fun setAction(action: String) {
        alarmAction = action
    }

    internal fun run() = execute()

    protected abstract fun execute()
}
