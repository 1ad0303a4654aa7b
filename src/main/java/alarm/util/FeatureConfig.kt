/*
 * Process-wide throttle kept in companion state, so every caller shares one timestamp;
 * shouldTrigger passes only when more than 100 ms of elapsed realtime passed since that mark.
 */
package alarm.util

import android.os.SystemClock

class FeatureConfig {
    companion object {
        private const val DEFAULT_INTERVAL = 100L

        private var lastTimestamp: Long = 0L

        /**
         * Lets callers move the shared mark directly, e.g. to now, which blocks shouldTrigger for
         * the next 100 ms.
         */
        fun recordTimestamp(timestamp: Long) {
            lastTimestamp = timestamp
        }

        fun shouldTrigger(): Boolean {
            val now = SystemClock.elapsedRealtime()
            if (now - lastTimestamp > DEFAULT_INTERVAL) {
                recordTimestamp(now)
                return true
            }
            return false
        }

    }
}
