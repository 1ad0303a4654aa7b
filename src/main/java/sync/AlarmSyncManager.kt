/*
 * A singleton whose start() sets a volatile isStarted flag and logs; the flag can only be set from
 * inside the class and never goes back to false.
 */
package sync

import log.Logger

/**
 * Alarm sync with the vendor's cloud service. No such service exists outside the vendor's ROM, so start()
 * only records that sync was asked for.
 */
class AlarmSyncManager private constructor() {
    @Volatile
    var isStarted: Boolean = false
        private set

    fun start() {
        isStarted = true
        Logger.info("AlarmSyncManager", "start: no cloud service on this device")
    }

    companion object {
        private val INSTANCE = AlarmSyncManager()

        fun getInstance(): AlarmSyncManager = INSTANCE
    }
}
