/*
 * Four states of a timer run; a new TimerSchedule starts in STOPPED.
 */
package timerdata

/** The states of a timer run. */
enum class TimerState {
    STOPPED, STARTED, PAUSED, EXPIRED
}
