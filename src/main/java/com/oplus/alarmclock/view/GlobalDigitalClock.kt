/*
 * Shows a city's time as formatted text, computed only when the zone is set. The constructor uses
 * the device zone, and callers must set the zone again to move the time on. The 24-hour choice
 * follows the system setting at that moment and decides both the pattern and whether the am/pm
 * view is shown.
 */
package com.oplus.alarmclock.view

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Calendar
import java.util.TimeZone

/**
 * The time of one city in a list row: hours and minutes in the city's zone, with an am/pm mark in
 * 12-hour format. Setting the zone (again) shows the current time.
 */
class GlobalDigitalClock @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val timeView = TextView(context)
    private val amPmView = TextView(context)
    private var timeZoneId: String? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.BOTTOM or Gravity.END
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
        amPmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        addView(timeView)
        addView(amPmView)
        setTimeZoneID(TimeZone.getDefault().id)
    }

    fun setTimeZoneID(id: String?) {
        timeZoneId = id
        // A null or empty id means the device zone; an id that TimeZone.getTimeZone does not know
        // gives GMT.
        val calendar = Calendar.getInstance(if (id.isNullOrEmpty()) TimeZone.getDefault() else TimeZone.getTimeZone(id))
        val is24 = DateFormat.is24HourFormat(context)
        timeView.text = DateFormat.format(if (is24) "HH:mm" else "h:mm", calendar)
        amPmView.text = if (is24) "" else DateFormat.format("a", calendar)
        amPmView.visibility = if (is24) GONE else VISIBLE
    }

    fun getTimeZoneID(): String? = timeZoneId

    /** The shown time, e.g. "9:05 AM" or "21:05". */
    fun getTimeText(): String = (timeView.text.toString() + " " + amPmView.text).trim()

    /**
     * Only the hour-minute text takes this color and alpha; the am/pm mark keeps its own, set by
     * setAmPmViewColor.
     */
    fun setColor(color: Int, alpha: Float) {
        timeView.setTextColor(color)
        timeView.alpha = alpha
    }

    fun setAmPmViewColor(color: Int) {
        amPmView.setTextColor(color)
    }

    /** Level 2 gives a smaller time than the default level 3, for scripts with tall glyphs. */
    fun setWorldClockSuitableFontSize(level: Int) {
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (level <= 2) 26f else 30f)
    }

    /**
     * Level 2 or lower gives 12 sp and anything higher 14 sp, matching the time sizes above.
     */
    fun setAmPmSuitableFontSize(level: Int) {
        amPmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (level <= 2) 12f else 14f)
    }
}
