/*
 * Parses the major version of the OS skin from a system property read through PropertyUtils.
 */
package alarm.util

import device.PropertyUtils

/** The major version of the OS skin (property ro.build.version.oplusrom, e.g. "V14.0" gives 14); 0 if unknown. */
object VersionUtils {
    @JvmStatic
    fun getOsVersion(): Int {
        val rom = PropertyUtils.get("ro.build.version.oplusrom", "")
        // No digits, or a number too large for Int, gives 0.
        return Regex("\\d+").find(rom)?.value?.toIntOrNull() ?: 0
    }
}
