/*
 * Per-instance throttle: shouldTrigger is true, and restamps the time, only after more than 500 ms
 * of elapsed realtime since its last true result.
 */
package alarm.util

import android.os.SystemClock

class ActionGuard {
    private var lastTime = 0L

    fun shouldTrigger(): Boolean {
        val now = SystemClock.elapsedRealtime()
        return if (now - lastTime > THROTTLE_INTERVAL) {
            lastTime = now
            true
        } else {
            false
        }
    }

    companion object {
        private const val THROTTLE_INTERVAL = 500L
    }
}
