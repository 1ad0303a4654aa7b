/*
 * Lazily builds one process-wide ChannelProvider that classifies the ROM from Build.BRAND and
 * records whether the device is low-RAM, and hands out WeatherConfig objects that report weather
 * availability by looking up known service packages. getInstance uses double-checked locking on a
 * volatile field, so the brand and RAM checks run once per process.
 */
package alarm.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.oplus.alarmclock.AlarmClockApplication
import java.util.Locale

/**
 * The ROM flavour ("channel") the app runs on, read from the device brand, and the weather-alarm
 * configuration that depends on it.
 */
class ChannelProvider private constructor(val channel: Int, val isLightOs: Boolean) {

    /** Plain Android (no vendor ROM): vendor dial effects are off. */
    val isAosOrSimple: Boolean
        get() = channel == CHANNEL_AOSP

    /** The raw resource of the default weather sound; this build ships the sounds as named files only, so 0. */
    fun getDefaultWeatherSound(): Int = 0

    /** The weather sound of a weather type for channels that name sounds by resource: the default one. */
    fun getWeatherSound(weatherType: Int, fromNewService: Boolean): Any = getDefaultWeatherSound()

    /** Weather alarms need a weather service app on the device. */
    class WeatherConfig internal constructor(private val context: Context?) {
        fun isEnabled(): Boolean {
            // A null context reports weather as off.
            val ctx = context ?: return false
            // True as soon as any listed package resolves, tried in the list's order.
            return WEATHER_SERVICE_PACKAGES.any { pkg ->
                try {
                    ctx.packageManager.getPackageInfo(pkg, 0)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    // A package that is not installed throws NameNotFoundException, which here
                    // simply means absent.
                    false
                }
            }
        }
    }

    companion object {
        const val CHANNEL_AOSP = 0
        const val CHANNEL_OPPO = 1
        const val CHANNEL_REALME = 2
        const val CHANNEL_ONEPLUS = 5
        val WEATHER_SERVICE_PACKAGES = listOf("com.coloros.weather.service", "com.oplus.weather.service")

        @Volatile
        private var sInstance: ChannelProvider? = null

        @JvmStatic
        fun getInstance(): ChannelProvider {
            sInstance?.let { return it }
            synchronized(this) {
                // Rechecked inside the lock so two threads racing past the first check still build
                // only one instance.
                sInstance?.let { return it }
                // Lower-cased with Locale.ROOT so matching does not depend on the user's language;
                // a null brand becomes empty and falls through to AOSP.
                val brand = (Build.BRAND ?: "").lowercase(Locale.ROOT)
                // First match wins in this order, so a brand string containing two names takes the
                // earlier one's channel.
                val channel = when {
                    brand.contains("oneplus") -> CHANNEL_ONEPLUS
                    brand.contains("realme") -> CHANNEL_REALME
                    brand.contains("oppo") -> CHANNEL_OPPO
                    else -> CHANNEL_AOSP
                }
                val app: Context? = AlarmClockApplication.getInstance()
                val am = app?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                // The light flag is the low-RAM flag; without the application or activity service
                // it is false, and that result is cached like any other.
                val light = am?.isLowRamDevice ?: false
                return ChannelProvider(channel, light).also { sInstance = it }
            }
        }

        /**
         * Returns a fresh WeatherConfig on every call, so installs or removals show up at the next
         * isEnabled.
         */
        @JvmStatic
        fun getWeatherConfig(): WeatherConfig = WeatherConfig(AlarmClockApplication.getInstance())
    }
}
