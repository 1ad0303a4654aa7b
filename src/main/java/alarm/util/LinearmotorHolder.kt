/*
 * Hands out one lazily created LinearmotorVibrator that wraps the system vibrator service, kept in
 * the companion object.
 */
package alarm.util

import android.content.Context
import android.os.Vibrator
import com.heytap.addon.os.LinearmotorVibrator
import com.oplus.alarmclock.AlarmClockApplication

/**
 * The device's linear-motor vibrator, or null where the device has none.
 */
class LinearmotorHolder {
    companion object {
        private var vibrator: LinearmotorVibrator? = null

        fun getVibrator(): LinearmotorVibrator? {
            val context = AlarmClockApplication.getInstance() ?: return null
            // Checked on every call, before the cached instance, so an unsupported device gets
            // null even after a vibrator was cached.
            if (!AppStateUtils.isLinearmotorSupported(context)) {
                return null
            }
            return vibrator ?: LinearmotorVibrator(
                context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            ).also { vibrator = it }
        }
    }
}
