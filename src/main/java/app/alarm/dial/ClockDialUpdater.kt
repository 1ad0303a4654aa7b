/*
 * Keeps an analog dial (second, hour and minute hands) and a text view in step with the wall
 * clock. start draws once and then hands this Observer to CyroTiaViewModel.startTimerUpdate. Each
 * update call then reads the current time into one reused Calendar and pushes its fields to
 * whichever views are bound. The hour and minute hands move only while hourMinuteEnabled is true,
 * but the second hand and text view update on every call. bindViews should come before start, and
 * release stops the timer before dropping the view references.
 */
package app.alarm.dial

import app.cyrotia.CyroTiaViewModel
import com.oplus.alarmclock.view.dial.AlarmCyroTiaHour
import com.oplus.alarmclock.view.dial.AlarmCyroTiaMinute
import com.oplus.alarmclock.view.dial.AlarmCyroTiaSecond
import com.oplus.alarmclock.view.dial.AlarmCyroTiaTextView
import java.util.Calendar
import java.util.Observable
import java.util.Observer
import java.util.TimeZone

/** 时钟与表盘更新器 */

class ClockDialUpdater : Observer {
    companion object {
        private val newCalendar: () -> Calendar = { Calendar.getInstance() }
    }

    /**
     * One Calendar is created on the first update and reused on every later call, so a tick
     * allocates none.
     */
    private val calendar: Lazy<Calendar> = lazy(newCalendar)
    private var secondHand: AlarmCyroTiaSecond? = null
    private var hourHand: AlarmCyroTiaHour? = null
    private var minuteHand: AlarmCyroTiaMinute? = null
    private var textView: AlarmCyroTiaTextView? = null
    /**
     * Starts false, so the hour and minute hands stay where they are until
     * setHourMinuteEnabled(true).
     */
    private var hourMinuteEnabled = false

    fun bindViews(
        secondHand: AlarmCyroTiaSecond?,
        hourHand: AlarmCyroTiaHour?,
        minuteHand: AlarmCyroTiaMinute?,
        textView: AlarmCyroTiaTextView?
    ) {
        this.secondHand = secondHand
        this.hourHand = hourHand
        this.minuteHand = minuteHand
        this.textView = textView
    }

    fun setHourMinuteEnabled(enabled: Boolean) {
        hourMinuteEnabled = enabled
        // The hands show the time at once rather than at the next tick.
        if (enabled) update(null, null)
    }

    fun release() {
        stop()
        secondHand = null
        hourHand = null
        minuteHand = null
        textView = null
    }

    fun start() {
        // Draws once now, so the views show the time before the first timer callback arrives.
        update(null, null)
        CyroTiaViewModel.startTimerUpdate(this)
    }

    fun stop() {
        CyroTiaViewModel.releaseTimer(this)
    }

    override fun update(o: Observable?, arg: Any?) {
        val calendar = this.calendar.value.apply {
            // The zone is set again on every call, so a change of the default zone shows at the
            // next tick.
            timeZone = TimeZone.getDefault()
            timeInMillis = System.currentTimeMillis()
        }
        val hour: Int = calendar.get(Calendar.HOUR_OF_DAY)
        val minute: Int = calendar.get(Calendar.MINUTE)
        val second: Int = calendar.get(Calendar.SECOND)
        val millisecond: Int = calendar.get(Calendar.MILLISECOND)

        secondHand?.updateSecond(second, millisecond)
        if (hourMinuteEnabled) {
            hourHand?.updateHour(hour, minute)
            minuteHand?.updateMinute(minute, second)
        }
        textView?.setData(calendar)
    }
}
