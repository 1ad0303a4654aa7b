/*
 * Formats a time zone's current offset for display and reports a time zone change to EventTracker
 * with the zone's display name, that offset and the current epoch time in milliseconds as a
 * string.
 */
package app.clock.ui

import android.content.Context
import android.text.BidiFormatter
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextUtils
import android.view.View

import app.spotify.EventTracker

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import kotlin.jvm.JvmStatic

object TimeZoneUtil {
    @JvmStatic
    fun sendTimeZoneChangeEvent(context: Context) {
        val params: HashMap<String, String> = HashMap()
        val calendar: Calendar = Calendar.getInstance()
        val timeZone: TimeZone = calendar.timeZone
        params.put("key_current_time_zone", timeZone.displayName)
        params.put("key_current_off_set", formatTimeZoneOffset(timeZone))
        params.put("key_current_time_stamp", calendar.time.time.toString())
        EventTracker.logEventWithParams(context, "event_time_zone_change", params)
    }

    @JvmStatic
    fun formatTimeZoneOffset(timeZone: TimeZone?): String {
        // The current instant is formatted, so the offset reflects any daylight saving now in
        // effect rather than the zone's raw offset.
        val calendar = Calendar.getInstance()
        val locale: Locale? = Locale.getDefault()
        val formatter = SimpleDateFormat("ZZZZ", locale)
        formatter.setTimeZone(timeZone)
        val time: Date = calendar.time
        val offset: String = formatter.format(time)
        // Direction follows the default locale, and the offset is wrapped with Unicode direction
        // marks so its sign and digits keep their order inside right-to-left text.
        val layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale)
        val isRtl = (layoutDirection == View.LAYOUT_DIRECTION_RTL)
        val direction: TextDirectionHeuristic = if (isRtl) TextDirectionHeuristics.RTL else TextDirectionHeuristics.LTR
        val bidiFormatter = BidiFormatter.getInstance()
        return bidiFormatter.unicodeWrap(offset, direction) ?: ""
    }
}
