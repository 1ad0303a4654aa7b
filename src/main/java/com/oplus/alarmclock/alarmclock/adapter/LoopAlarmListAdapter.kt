/*
 * Drives a RecyclerView that edits one loop alarm. Row 0 is a header built from the parent mAlarm:
 * cycle length, cycle date range, start date and holiday switch. Each later row shows one entry of
 * alarms with its time, enable switch and day label, and maps to its list index by subtracting one
 * from the adapter position. Header clicks open LoopAlarmDialogUtils dialogs whose callbacks
 * (removeAlarm, setAlarmDate) write back into mAlarm or alarms and re-notify the adapter; row taps
 * open a time picker that edits that alarm and rebinds its row. As a lifecycle observer it
 * dismisses any dialog still open when the owner is destroyed.
 */
package com.oplus.alarmclock.alarmclock.adapter

import android.content.Context
import android.provider.Settings
import android.util.Pair
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.cardlist.a_2
import com.coui.appcompat.couiswitch.COUISwitch
import com.oplus.alarmclock.R
import com.oplus.alarmclock.AlarmClockApplication
import com.oplus.alarmclock.view.DigitalClock
import com.oplus.alarmclock.view.LocalSwitch
import dialog.LoopAlarmDialogUtils
import model.Alarm
import utils.ClickChecker
import utils.DateFormatter
import utils.DeviceUtils
import utils.FontUtils
import utils.LoopAlarmUtils
import utils.StatisticsUtils
import utils.ToastUtils
import utils.Utils
import java.util.Calendar

/**
 * mAlarm is the parent loop alarm whose cycle settings the header shows and edits; onDestroy only
 * runs if this adapter is added as an observer to a lifecycle.
 */
class LoopAlarmListAdapter(private val mContext: Context, private val mAlarm: Alarm) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), DefaultLifecycleObserver, View.OnClickListener {

    companion object

    /**
     * Per-day alarms of the cycle; entry i is shown at adapter position i + 1, and LoopAlarmUtils
     * counts enabled entries in it and resizes it in place.
     */
    val alarms = mutableListOf<Alarm>()

    /**
     * Dialog references are kept so onDestroy can dismiss whichever is still showing; opening a
     * new dialog of the same kind replaces the reference.
     */
    var datePickerDialog: AlertDialog? = null

    var cycleDeleteDialog: AlertDialog? = null

    var timePickerDialog: AlertDialog? = null

    /**
     * One guard is shared by row taps and header clicks, so a tap refused by canClick is dropped
     * on both paths.
     */
    private val clickGuard = ClickChecker()

    /**
     * Sizes are read once in init: the small one for each row's today label, the large one for the
     * header values, each passed with fontScale to Utils.setSuitableFontSize.
     */
    private var smallTextSize = 0.0f

    private var largeTextSize = 0.0f

    private var fontScale = 0.0f

    init {
        smallTextSize = mContext.resources.getDimension(R.dimen.text_size_sp_10)
        largeTextSize = mContext.resources.getDimension(R.dimen.text_size_sp_14)
        fontScale = mContext.resources.configuration.fontScale
    }

    /**
     * Replaces the contents without notifying, so the caller must refresh the adapter afterwards;
     * an empty list makes getItemCount return 0, which hides the header as well.
     */
    fun setAlarms(list: List<Alarm>) {
        this.alarms.clear()
        this.alarms.addAll(list)
    }

    /**
     * Holds the header views, looked up once when the holder is created from
     * loop_alarm_preference_item_head.
     */
    class HeaderViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

        lateinit var cycleLayout: LinearLayout

        lateinit var dayLayout: LinearLayout

        lateinit var alarmCountView: TextView

        lateinit var alarmNumberView: TextView

        lateinit var repeatDataText: TextView

        lateinit var holidaySwitchLayout: LinearLayout

        lateinit var holidaySwitch: COUISwitch

        lateinit var setAlarmText: TextView

        lateinit var alarmNumberText: TextView

        lateinit var holidayNotRingText: TextView

        lateinit var bottomDriver: View

        init {
            cycleLayout = view.findViewById(R.id.loop_cy_layout)
            alarmCountView = view.findViewById(R.id.loop_alarm_count)
            alarmNumberView = view.findViewById(R.id.loop_alarm_number)
            holidaySwitchLayout = view.findViewById(R.id.loop_holiday_switch_layout)
            holidaySwitch = view.findViewById(R.id.loop_alarm_holiday_switch)
            setAlarmText = view.findViewById(R.id.dialog_loop_set_alarm_text)
            dayLayout = view.findViewById(R.id.loop_day_layout)
            repeatDataText = view.findViewById(R.id.bell_repeat_data_text)
            alarmNumberText = view.findViewById(R.id.loop_alarm_number_text)
            holidayNotRingText = view.findViewById(R.id.holiday_alarm_not_ring_text)
            bottomDriver = view.findViewById(R.id.add_loop_alarm_bottom_driver)
        }
    }

    /**
     * Holds the views of one alarm row, looked up once from loop_alarm_list_item.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        lateinit var resetView: TextView

        lateinit var alarmSwitch: LocalSwitch

        lateinit var switchLayout: LinearLayout

        lateinit var digitalClock: DigitalClock

        lateinit var alarmNumberView: TextView

        lateinit var dividerView: View

        lateinit var todayView: TextView

        init {
            alarmSwitch = view.findViewById(R.id.alarm_switch)
            todayView = view.findViewById(R.id.loop_alarm_list_today)
            switchLayout = view.findViewById(R.id.layout_switch)
            digitalClock = view.findViewById(R.id.loop_alarm_digital_clock)
            alarmNumberView = view.findViewById(R.id.loop_alarm_number)
            val preferenceLayout = view.findViewById<LinearLayout>(R.id.preference)
            val bgLayout = view.findViewById<LinearLayout>(R.id.loop_alarm_item_layout_bg)
            dividerView = view.findViewById(R.id.add_loop_alarm_divider)
            resetView = view.findViewById(R.id.loop_alarm_list_reset)
        }
    }

    /**
     * One header plus one row per alarm, so 3 alarms give 4 rows; with no alarms nothing is shown
     * at all.
     */
    override fun getItemCount(): Int {
        return if (alarms.isEmpty()) {
            0
        } else {
            alarms.size + 1
        }
    }

    // Position 0 is the header, the rest are the loop alarms
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            1
        } else {
            0
        }
    }

    /**
     * viewType 1, which getItemViewType returns only for position 0, inflates the header; any
     * other value inflates an alarm row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            HeaderViewHolder(
                LayoutInflater.from(mContext)
                    .inflate(R.layout.loop_alarm_preference_item_head, parent, false)
            )
        } else {
            ItemViewHolder(
                LayoutInflater.from(mContext)
                    .inflate(R.layout.loop_alarm_list_item, parent, false)
            )
        }
    }

    /**
     * Dismisses each dialog that is still showing, then clears all three references so the adapter
     * holds none of them after the owner is gone.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        datePickerDialog.let {
            if (it != null && it.isShowing) {
                it.dismiss()
            }
        }
        cycleDeleteDialog.let {
            if (it != null && it.isShowing) {
                it.dismiss()
            }
        }
        timePickerDialog.let {
            if (it != null && it.isShowing) {
                it.dismiss()
            }
        }
        datePickerDialog = null
        cycleDeleteDialog = null
        timePickerDialog = null
    }

    /**
     * Alarm rows index alarms with position - 1. updateSwitchState runs before bindSwitch and
     * updateClock, so the reset label and clock colour are set before the switch state and time
     * are applied.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemType = holder.itemViewType
        if (itemType == 1) {
            bindHeader(holder as HeaderViewHolder)
        } else {
            val pos = position - 1
            val itemHolder = holder as ItemViewHolder
            updateDividerVisibility(itemHolder)
            bindResetText(itemHolder)
            updateSwitchState(
                itemHolder.digitalClock, alarms[pos],
                itemHolder.resetView
            )
            bindSwitch(itemHolder, alarms[pos])
            updateClock(itemHolder.digitalClock, alarms[pos])
            updateTodayVisibility(itemHolder)
            // The listener reads layoutPosition at tap time rather than the position given to this
            // bind; editAlarmTime subtracts one from it again.
            holder.itemView.setOnClickListener {
                if (clickGuard.canClick()) {
                    val holder = holder as ItemViewHolder
                    editAlarmTime(holder.layoutPosition)
                }
            }
            // itemCount - 1 equals alarms.size, so this call receives the list size and this row's
            // index.
            val id = a_2.a(itemCount - 1, pos)
            a_2.d(holder.itemView, id)
        }
    }

    /**
     * layoutPosition, which is the 1-based day number of an alarm row, serves as both plural
     * quantity and format argument; the row at position 3 gets the day-3 text. The switch is also
     * made non-focusable.
     */
    private fun bindResetText(holder: ItemViewHolder) {
        holder.alarmSwitch.isFocusableInTouchMode = false
        holder.alarmSwitch.isFocusable = false
        holder.digitalClock.refresh()
        Utils.setSuitableFontSize(holder.todayView, smallTextSize, fontScale, 3)
        FontUtils.setFontWeight(holder.todayView, 500)
        val resetText = mContext.resources.getQuantityString(
            R.plurals.loop_alarm_set_day,
            holder.layoutPosition, holder.layoutPosition
        )
        val resetTextView = holder.alarmNumberView
        FontUtils.setFontWeight(resetTextView, 500)
        resetTextView.text = resetText
    }

    /**
     * Shows the today label only on the row whose position equals the current day in the cycle.
     * When getDaysBetween(start, now) is negative, dayOfWeek stays -1, which no row position (1 or
     * more) can match.
     */
    private fun updateTodayVisibility(holder: ItemViewHolder) {
        val calendarNow: Calendar = Calendar.getInstance()
        val calendarAlarm = Calendar.getInstance()
        calendarAlarm.timeInMillis = mAlarm.getLoopStartTime()

        var dayOfWeek = -1 // Alarm and current time are not in the same cycle

        if (LoopAlarmUtils.getDaysBetween(calendarAlarm, calendarNow) >= 0) {
            dayOfWeek = LoopAlarmUtils.getDayInCycle(
                mAlarm.getLoopCycleDays(),
                mAlarm.getLoopWorkDays(),
                calendarAlarm,
                calendarNow
            )
        }

        // Determine if it is a valid alarm within the current cycle
        if (dayOfWeek == holder.layoutPosition) {
            holder.todayView.visibility = View.VISIBLE
        } else {
            holder.todayView.visibility = View.GONE
        }
    }

    /**
     * Runs on every header bind: applies font weights, routes clicks on the cycle, day and holiday
     * rows to this adapter's onClick, and fills the four sections from mAlarm. When the holiday
     * feature is unsupported, the holiday row and its bottom divider are hidden and the day row
     * gets the same a_2 arguments as the holiday row.
     */
    private fun bindHeader(holder: HeaderViewHolder) {
        FontUtils.setFontWeight(holder.repeatDataText, 500)
        FontUtils.setFontWeight(holder.alarmNumberText, 500)
        FontUtils.setFontWeight(holder.holidayNotRingText, 500)
        FontUtils.setFontWeight(holder.setAlarmText, 500)
        if (DeviceUtils.isHolidayUnsupported(mContext)) {
            holder.holidaySwitchLayout.visibility = View.GONE
            holder.bottomDriver.visibility = View.GONE
            val background = a_2.a(3, 2)
            a_2.d(holder.dayLayout, background)
        } else {
            val background = a_2.a(3, 1)
            a_2.d(holder.dayLayout, background)
        }
        holder.cycleLayout.setOnClickListener(this)
        holder.dayLayout.setOnClickListener(this)
        holder.holidaySwitchLayout.setOnClickListener(this)
        Utils.setSuitableFontSize(holder.alarmCountView, largeTextSize, fontScale, 3)
        Utils.setSuitableFontSize(holder.alarmNumberView, largeTextSize, fontScale, 3)
        updateCycleRange(holder)
        bindRepeatData(holder)
        bindStartTime(holder)
        bindHolidaySwitch(holder)
        val drawable1 = a_2.a(3, 0)
        a_2.d(holder.cycleLayout, drawable1)
        val drawable2 = a_2.a(3, 2)
        a_2.d(holder.holidaySwitchLayout, drawable2)
    }

    /**
     * The toggle path depends on accessibility. When it is on, a click listener toggles the alarm.
     * Otherwise the click listeners are cleared and a touch listener forwards every event to
     * handleSwitchTouch. Clearing the other path's listeners on each bind stops a recycled row
     * from keeping both.
     */
    private fun bindSwitch(holder: ItemViewHolder, alarm: Alarm) {
        // The slot keyed by R.id.alarm_switch holds the holder, while the default tag holds the
        // list index (position - 1).
        holder.alarmSwitch.setTag(R.id.alarm_switch, holder)
        holder.alarmSwitch.tag = holder.layoutPosition - 1
        holder.alarmSwitch.setIgnoreLaioutFlag(true)
        holder.alarmSwitch.isChecked = alarm.isEnabled()
        holder.alarmSwitch.setIgnoreLaioutFlag(false)
        if (Utils.isAccessibilityEnabled()) {
            holder.alarmSwitch.setOnTouchListener(null)
            holder.switchLayout.setOnTouchListener(null)
            holder.alarmSwitch.setOnClickListener { _: View? ->
                toggleAlarm(
                    alarm,
                    holder.alarmSwitch,
                    holder.digitalClock,
                    holder.resetView
                )
            }
        } else {
            holder.alarmSwitch.setOnClickListener(null)
            holder.switchLayout.setOnClickListener(null)
            holder.alarmSwitch.setOnTouchListener { _: View?, motionEvent: MotionEvent ->
                if (motionEvent.action == 1) {
                    // Reads the system click-sound setting, treating a missing value as 1; the
                    // sound plays only when the setting is not 0.
                    val soundEffects = Settings.System.getInt(
                        AlarmClockApplication.getInstance().contentResolver, "sound_effects_enabled",
                        1
                    )
                    if (soundEffects != 0) {
                        holder.alarmSwitch.playSoundEffect(0)
                    }
                }
                handleSwitchTouch(
                    motionEvent, alarm, holder.alarmSwitch,
                    holder.digitalClock, holder.resetView
                )
            }
        }
        holder.switchLayout.isEnabled = true
    }

    /**
     * Only hour and minute are replaced, so the date and seconds stay those of the current moment
     * and the clock shows just the alarm's time of day.
     */
    private fun updateClock(clock: DigitalClock, alarm: Alarm) {
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour())
        calendar.set(Calendar.MINUTE, alarm.getMinutes())
        clock.updateTime(calendar)
    }

    /**
     * The reset label is visible only while the alarm is disabled; the clock colours are the same
     * in both states.
     */
    private fun updateSwitchState(
        clock: DigitalClock,
        targetAlarm: Alarm,
        resetTextView: TextView,
    ) {
        val digitalClockColor =
            ContextCompat.getColor(mContext, R.color.text_fm_introduction)
        if (targetAlarm.isEnabled()) {
            resetTextView.visibility = View.GONE
        } else {
            resetTextView.visibility = View.VISIBLE
        }
        clock.setAmPmViewColor(digitalClockColor)
        clock.setTextColor(digitalClockColor, 1.0f)
    }

    /**
     * When checkEnabledCount(alarms, 1) holds and the target is enabled, the switch is set
     * unchecked and a toast is shown, and the alarm's own state is left as it is. Otherwise the
     * alarm flips, its row label updates, and the second value of getEnabledInfo(alarms) is stored
     * on mAlarm as the enabled summary.
     */
    private fun toggleAlarm(
        targetAlarm: Alarm,
        alarm: LocalSwitch,
        clock: DigitalClock,
        resetTextView: TextView,
    ) {
        if (LoopAlarmUtils.checkEnabledCount(alarms, 1) && targetAlarm.isEnabled()) {
            alarm.isChecked = false
            ToastUtils.show(
                AlarmClockApplication.getInstance()
                    .getString(R.string.loop_alarm_cycle_tips)
            )
        } else {
            val enabled = targetAlarm.isEnabled()
            targetAlarm.setEnabled(!enabled)
            updateSwitchState(clock, targetAlarm, resetTextView)
            val alarmList: Pair<Int?, String?> = LoopAlarmUtils.getEnabledInfo(alarms)
            mAlarm.setLoopEnabledInfo(alarmList.second)
        }
    }

    /**
     * Returns false for every event, so the touch is not consumed and the switch still handles it;
     * only ACTION_UP toggles the alarm.
     */
    private fun handleSwitchTouch(
        event: MotionEvent, targetAlarm: Alarm, alarm: LocalSwitch,
        clock: DigitalClock, resetTextView: TextView,
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> toggleAlarm(
                targetAlarm, alarm,
                clock, resetTextView
            )
            else -> {
            }
        }
        return false
    }

    /**
     * The cycle length is both plural quantity and format argument, so a 4-day cycle gets the
     * 4-day wording.
     */
    private fun bindRepeatData(holder: HeaderViewHolder) {
        val repeatData = mContext.resources.getQuantityString(
            R.plurals.set_days_short, mAlarm.getLoopCycleDays(),
            mAlarm.getLoopCycleDays()
        )
        holder.alarmCountView.text = repeatData
    }

    /**
     * The tomorrow wording is used only when getDaysBetween(now, start) is exactly 1; any other
     * gap shows the bare formatted date.
     */
    private fun bindStartTime(holder: HeaderViewHolder) {
        val calendarAlarm = Calendar.getInstance()
        calendarAlarm.timeInMillis = mAlarm.getLoopStartTime()
        val calendarNow = Calendar.getInstance()
        val startTime: String = if (LoopAlarmUtils.getDaysBetween(calendarNow, calendarAlarm) == 1) {
            mContext.resources.getString(
                R.string.loop_alarm_start_time_tomorrow,
                Utils.formatDate(
                    mContext,
                    calendarAlarm.timeInMillis
                )
            )
        } else {
            Utils.formatDate(
                mContext, calendarAlarm
                    .timeInMillis
            )
        }
        holder.alarmNumberView.text = startTime
    }

    /**
     * The flag is stored as 1 for on and 0 for off, and each change the listener sees also logs a
     * statistics event.
     */
    private fun bindHolidaySwitch(holder: HeaderViewHolder) {
        val mSwitch = holder.holidaySwitch
        mSwitch.isChecked = mAlarm.getHolidaySwitch() == 1
        mSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            mAlarm.setHolidaySwitch(if (isChecked) 1 else 0)
            StatisticsUtils.onEvent(
                AlarmClockApplication.getInstance(),
                "event_loop_alarm_holiday_switch"
            )
        }
    }

    /**
     * Hides the divider under the last alarm. Row position p maps to index p - 1, so with 3 alarms
     * only the row at position 3 has no divider.
     */
    private fun updateDividerVisibility(holder: ItemViewHolder) {
        if (alarms.size - 1 == holder.layoutPosition - 1) {
            holder.dividerView.visibility = View.GONE
        } else {
            holder.dividerView.visibility = View.VISIBLE
        }
    }

    /**
     * Callback of the cycle-days dialog. It acts only when position is 0, currentPosition is not
     * negative and currentPosition differs from alarms.size. Then the list is resized to
     * currentPosition entries, the cycle length is set to match, and every row is rebound: 5
     * alarms with 3 chosen leave 3 alarms and a 3-day cycle.
     */
    fun removeAlarm(position: Int, currentPosition: Int) {
        if (position == 0 && currentPosition != alarms.size) {
            if (currentPosition < 0) {
                return
            }
            LoopAlarmUtils.resizeAlarmList(alarms, currentPosition)
            mAlarm.setLoopCycleDays(currentPosition)
            this.notifyDataSetChanged()
        }
    }

    /**
     * Only position 0 is handled. Year, month and day replace those of the current moment, so the
     * stored start keeps the current time of day, and month uses Calendar numbering, where January
     * is 0. A full rebind follows because the header range and the today labels depend on the
     * start.
     */
    fun setAlarmDate(position: Int, year: Int, month: Int, dayOfMonth: Int) {
        if (position == 0) {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            mAlarm.setLoopStartTime(calendar.timeInMillis)
            this.notifyDataSetChanged()
        }
    }

    /**
     * If the start is in the future (getDaysBetween(now, start) > 0), the range is computed from
     * the start instead of from now. A future start formats loop_alarm_start_cycle with a single
     * "start - end" argument; otherwise loop_alarm_now_cycle gets start and end as two separate
     * arguments.
     */
    private fun updateCycleRange(holder: HeaderViewHolder) {
        val calendarAlarm = Calendar.getInstance()
        calendarAlarm.timeInMillis = mAlarm.getLoopStartTime()
        val calendarNow = Calendar.getInstance()
        if (LoopAlarmUtils.getDaysBetween(calendarNow, calendarAlarm) > 0) {
            calendarNow.timeInMillis = calendarAlarm.timeInMillis
        }
        val calendarPair = mAlarm.getLoopCycleDays()
            .let { mAlarm.getLoopWorkDays()
                .let { it1 -> LoopAlarmUtils.getCycleRange(it, it1, calendarNow, calendarAlarm) } }
        // apply { this } returns the receiver unchanged, so these lines only cast the pair's
        // values to Calendar.
        val start = calendarPair.first.apply { this } as Calendar
        val end = calendarPair.second.apply { this } as Calendar
        val startTime = DateFormatter.format(start.timeInMillis)
        val endTime = DateFormatter.format(end.timeInMillis)
        val calendarNow1 = Calendar.getInstance()
        val text: String = if (LoopAlarmUtils.getDaysBetween(calendarNow1, calendarAlarm) > 0) {
            val quantityText = mContext.resources.getString(
                R.string.loop_alarm_start_cycle,
                "$startTime - $endTime"
            )
            quantityText
        } else {
            val quantityText = mContext.resources.getString(
                R.string.loop_alarm_now_cycle
            )
            java.lang.String.format(quantityText, startTime, endTime)
        }
        holder.setAlarmText.text = text
    }

    /**
     * position is an adapter position, so the alarm index is position - 1, and the size check
     * keeps that index below alarms.size. The dialog callback writes hour and minute only when its
     * tag is 0, then rebinds just that row.
     */
    private fun editAlarmTime(position: Int) {
        if (alarms.size > position - 1) {
            var targetAlarm: Alarm = alarms[position - 1]
            timePickerDialog = targetAlarm.getHour().let {
                targetAlarm.getMinutes().let { it1 ->
                    LoopAlarmDialogUtils.showTimePickerDialog(
                        mContext,
                        it, it1, position
                    ) { tag, hour, minute ->
                        if (tag == 0) {
                            targetAlarm.setHour(hour)
                            targetAlarm.setMinutes(minute)
                            notifyItemChanged(position)
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles header clicks, all gated by clickGuard. The cycle row opens the cycle-length dialog
     * wired to removeAlarm. The day row is refused with a toast when checkEnabledCount(alarms, 0)
     * holds; otherwise a clone of mAlarm with the current list attached goes to the start-date
     * dialog, whose choice returns through setAlarmDate. The holiday row flips the stored flag and
     * rebinds the header, which sets the switch from the new value.
     */
    override fun onClick(view: View?) {
        if (!clickGuard.canClick()) {
            return
        }
        when (view?.id) {
            R.id.loop_cy_layout -> {
                cycleDeleteDialog = LoopAlarmDialogUtils.showCycleDaysDialog(mContext, mAlarm.getLoopCycleDays()
                ) { position: Int, currentPosition: Int -> this.removeAlarm(position, currentPosition) }
            }
            R.id.loop_day_layout -> {
                if (LoopAlarmUtils.checkEnabledCount(alarms, 0)) {
                    ToastUtils.show(
                        AlarmClockApplication.getInstance()
                            .getString(R.string.loop_alarm_cycle_tips)
                    )
                    return
                }
                val copyAlarm = mAlarm.clone()
                copyAlarm.setLoopAlarmList(alarms)
                datePickerDialog = LoopAlarmDialogUtils.showStartDateDialog(
                    copyAlarm, mContext, mAlarm.getLoopCycleDays(),
                    1
                ) { position: Int, year: Int, month: Int, dayOfMonth: Int ->
                    setAlarmDate(
                        position,
                        year, month, dayOfMonth
                    )
                }
            }
            R.id.loop_holiday_switch_layout -> {
                if (mAlarm.getHolidaySwitch() == 1) {
                    mAlarm.setHolidaySwitch(0)
                } else {
                    mAlarm.setHolidaySwitch(1)
                }
                notifyItemChanged(0)
            }
        }
    }
}
