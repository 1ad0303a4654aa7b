package timerdata

/** A timer run of the newer timer model: its state, length and times (milliseconds). */
data class TimerSchedule(
    var scheduleId: Long? = null,
    var state: TimerState = TimerState.STOPPED,
    var name: String? = null,
    var flag: Int? = null,
    var ringUri: String? = null,
    var ringName: String? = null,
    var duration: Long? = null,
    var firstStartTime: Long? = null,
    var alertTime: Long? = null,
    var alertDelay: Long? = null,
    var remainTime: Long? = null,
    var currentTime: Long? = null,
    var pausedAt: Long? = null
)
