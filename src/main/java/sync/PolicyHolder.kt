/*
 * Caches the exact-alarm permission in a volatile flag that starts as true; refresh asks
 * AlarmManager again only when forced or when the cached value is false.
 */
package sync

import android.app.AlarmManager
import android.os.Build
import com.oplus.alarmclock.AlarmClockApplication

/**
 * The platform policy the alarms run under: whether this app may set exact alarms. Read again at boot and on
 * clock changes.
 */
object PolicyHolder {
    @Volatile
    var canScheduleExactAlarms: Boolean = true
        private set

    fun refresh(force: Boolean) {
        val context = AlarmClockApplication.getInstance() ?: return
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        if (force || !canScheduleExactAlarms) {
            // Before Android 12 (S) there is no such permission to check, so the answer is true.
            canScheduleExactAlarms = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()
        }
    }
}
