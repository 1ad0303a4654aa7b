/*
 * Shows a countdown as hours, minutes and seconds, with each digit in its own TextView inside an
 * inflated binding. setTimerData hands the timer schedule to applySchedule, which picks a mode by
 * state: STARTED runs a main-thread coroutine that subtracts elapsed real time from
 * startRemainTime every 100 ms, PAUSED flashes the view if enabled, and other states stop the
 * loop. Each update goes through applyTime, which rounds up to whole seconds and skips repeated
 * text, and then through refreshViews, which writes the digits and hides the hour group at zero
 * hours. Size, color and weight are read from XML attributes, and every digit cell gets the width
 * of the widest locale digit. Calls made before the view is attached are posted and replayed
 * later, and detaching cancels the loop, the flashing and the first-call state.
 */
package com.oplus.alarmclock.timer

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import anim.AnimatorManager
import color.ColorResolver
import com.oplus.alarmclock.databinding.StopWatchLongBinding
import dial.DialLayoutHelper
import timing.TimerFormatter
import java.lang.ref.WeakReference
import java.text.NumberFormat
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import log.Logger
import model.TextCacheKey
import model.TimerInfo
import timerdata.TimerState as TimerStatus
import timerdata.TimerSchedule
import com.oplus.alarmclock.R.color as ColorRes
import com.oplus.alarmclock.R.attr as AttrRes
import com.oplus.alarmclock.R.dimen as DimenRes
import com.oplus.alarmclock.R.styleable as StyleableResources
import alarm.util.AlarmActionDispatcher
import alarm.util.DateFormatter
import alarm.util.TextSizeUtils

class TimerTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * A value of -1f means the attribute was absent; readAttributes prefers the mini size, then
     * the custom size, then the default dimension, and measureDigits passes the size through
     * adjustTextSize only while miniTextSize is -1f.
     */
    private var customTextSize = -1f
    private var miniTextSize = -1f
    /**
     * Remaining milliseconds that drive the countdown; the update loop lowers it on each tick, and
     * applySchedule replaces it whenever the schedule carries a non-null remainTime.
     */
    private var startRemainTime = 0L
    private var flashingEnabled = false
    /**
     * True while the flash animator should restart itself at each end; flashingEnabled comes from
     * the enable_flashing attribute and gates startFlashing.
     */
    private var flashing = false
    /**
     * Holds the last formatted duration and started flag; applyTime in running mode returns before
     * refreshViews when a new key equals this one, so a tick that yields the same text does no
     * view work.
     */
    private var textCacheKey: TextCacheKey? = null
    private var cachedText: String? = null
    private lateinit var mViewBinding: StopWatchLongBinding
    private lateinit var mNumberFormat: NumberFormat
    /**
     * Locale formatting of zero, used as the leading digit of one-character values in
     * setTwoDigits.
     */
    private var placeholderText: String = ""
    /**
     * Remaining time rounded up by 999 ms; refreshViews and the content description read their
     * values from it.
     */
    private var displayTime: Long = 0
    /**
     * Width of the widest digit glyph; every digit TextView gets this fixed width so the columns
     * keep their place as the digits change.
     */
    private var maxDigitWidth = 0f

    // Digit with the widest glyph, measured once and reused for later sizes
    private var widestDigit: String? = null
    private var textSizePx = 0f
    /**
     * The hour digits and the middle colon use hourTextColor; the minutes, the seconds and the end
     * colon use minuteTextColor.
     */
    private var hourTextColor = context.getColor(ColorRes.text_black_alpha_100)
    private var minuteTextColor = 0
    private var digitTopOffset = 0
    /**
     * A value of -1 means no explicit weight, so setTypeface and measureDigits fall back to bold
     * or regular.
     */
    private var fontWeight = -1

    // Re-applies the last requested time once the view is attached
    private val pendingUpdateTask = Runnable {
        applyTime(pendingTime, pendingRunning)
    }
    /**
     * The colon string comes from DialLayoutHelper and is built only on first use.
     */
    private val colonTextLazy = lazy { buildColonText() }
    private val mColonText: String
        get() = colonTextLazy.value

    /**
     * Property initializers and init blocks run in declaration order, so the fields readAttributes
     * writes, all declared above, keep its values; the fields declared below are initialized
     * afterwards and are not set here.
     */
    init {
        readAttributes(context, attrs)
    }

    private val animatorManagerLazy = lazy { createAnimatorManager() }
    private val timerAnimatorManager: AnimatorManager
        get() = animatorManagerLazy.value
    /**
     * Built on the first startFlashing and kept unless stopFlashing is called with resetAlpha true
     * or the view is detached.
     */
    private var flashAnimator: AnimatorSet? = null
    private var updateScope: CoroutineScope? = null
    private var updateJob: Job? = null
    /**
     * Hour shown by the last refresh, or -1 after the hour group was hidden; refreshViews compares
     * against it to choose whether to show or hide.
     */
    private var lastHour = 0L
    private var pendingTime: Long = 0
    private var pendingRunning = false

    @SuppressLint("SuspiciousIndentation")
    fun setTimerData(schedule: TimerSchedule, timeInfo: TimerInfo?) {
        Logger.debug(TAG_TIMER, "setTimerTextData: $timeInfo, $schedule,firstSet=$firstSet")
        if (firstSet) {
            this.timerInfo = timeInfo
            timerSchedule = schedule.copy()
            startRemainTime = schedule.duration ?: 0L
            firstSet = false
        } else {
            schedule.let {
                timerSchedule?.run {
                    remainTime = it.remainTime
                    pausedAt = it.pausedAt
                    if (this.state != it.state) {
                        this.state = it.state
                    }
                }
            }
        }
        applySchedule(schedule)
    }

    /**
     * Loop condition for the update coroutine: it is false once detached and true for STARTED, or
     * for EXPIRED while time remains. It reads the stored schedule copy, not the one last passed
     * in.
     */
    fun shouldRun(view: TimerTextView): Boolean {
        if (!view.isAttachedToWindow) {
            return false
        }
        return when {
            view.timerSchedule?.state == TimerStatus.STARTED -> true
            view.timerSchedule?.state == TimerStatus.EXPIRED && view.startRemainTime > 0 -> true
            else -> false
        }
    }

    private var timerSchedule: TimerSchedule? = null
    private var timerInfo: TimerInfo? = null
    private var firstSet = true

    /**
     * measureDigits may change the size it stores, and that adjusted value is what reaches the
     * views; before inflation the values wait for applyStyle.
     */
    fun setTextSize(textSize: Float) {
        this.textSizePx = textSize
        measureDigits(textSize)
        if (::mViewBinding.isInitialized) {
            setTextSize(mViewBinding)
        }
    }

    fun setTextColors(hourColor: Int, minuteColor: Int) {
        this.hourTextColor = hourColor
        this.minuteTextColor = minuteColor
        if (::mViewBinding.isInitialized) {
            setTextColor(mViewBinding)
        }
    }

    fun getTextSize(): Float {
        return textSizePx
    }

    fun getTime(): Long {
        return displayTime
    }

    /**
     * Colors and weight are read even without attributes; the chosen size is scaled by
     * timer_multiple, so a custom size of 40 px with multiple 1.5 gives 60 px.
     */
    fun readAttributes(context: Context, attrs: AttributeSet?) {
        minuteTextColor = ColorResolver.getAttrColor(context, AttrRes.couiColorPrimaryText)
        fontWeight = AlarmActionDispatcher.readFontWeight(context, attrs, AttrRes.text_font_weight, -1)
        if (attrs == null) {
            return
        }
        val res = context.resources
        val defaultSize = res.getDimension(DimenRes.text_size_sp_36)
        val array = res.obtainAttributes(attrs, StyleableResources.TimerTextView)
        val multiple = array.getFloat(StyleableResources.TimerTextView_timer_multiple, 1f)
        miniTextSize = array.getDimension(StyleableResources.TimerTextView_text_size_mini, -1f)
        customTextSize = array.getDimension(StyleableResources.TimerTextView_text_size_custom, -1f)
        textSizePx = when {
            miniTextSize != -1f -> miniTextSize * multiple
            customTextSize != -1f -> customTextSize * multiple
            else -> defaultSize * multiple
        }
        hourTextColor = array.getColor(
            StyleableResources.TimerTextView_default_text_color,
            context.getColor(ColorRes.text_black_alpha_100)
        )
        flashingEnabled = array.getBoolean(StyleableResources.TimerTextView_enable_flashing, false)
        array.recycle()
    }

    /**
     * Needs the binding inflated; measuring runs first so the cell widths set by setTextSize match
     * the new size.
     */
    fun applyStyle() {
        measureDigits(textSizePx)
        val binding = mViewBinding
        setTextColor(binding)
        setTypeface(binding)
        setTextSize(binding)
        setColon(binding)
    }

    fun inflateBinding(context: Context) {
        mViewBinding = StopWatchLongBinding.inflate(LayoutInflater.from(context), this, true)
        mNumberFormat = NumberFormat.getInstance()
        placeholderText = mNumberFormat.format(0L)
        // Forced left-to-right so hours, minutes and seconds keep their order in right-to-left
        // locales.
        layoutDirection = View.LAYOUT_DIRECTION_LTR
    }

    /**
     * Called by applyTime so inflation and styling happen on the first real update.
     */
    fun ensureBinding() {
        if (!::mViewBinding.isInitialized) {
            inflateBinding(context)
            applyStyle()
        }
    }

    /**
     * The ten locale digits are measured once and the widest is kept, so later calls measure only
     * that digit at the new size. On a width tie, the later digit wins because the check runs
     * after max. The paint's final text size is written back to textSizePx.
     */
    fun measureDigits(textSizePx: Float) {
        val paint = Paint()
        val sizeToMeasure = if (miniTextSize == -1f) {
            AlarmActionDispatcher.adjustTextSize(textSizePx)
        } else {
            textSizePx
        }
        paint.textSize = sizeToMeasure
        if (fontWeight != -1) {
            TextSizeUtils.setFontWeight(paint, fontWeight)
        } else {
            TextSizeUtils.applyRegular(paint)
        }
        if (!::mNumberFormat.isInitialized) {
            mNumberFormat = NumberFormat.getInstance()
        }
        var width = 0f
        var digit: String? = null
        val cached = widestDigit
        if (cached == null) {
            val nums = arrayOf(
                mNumberFormat.format(0), mNumberFormat.format(1), mNumberFormat.format(2),
                mNumberFormat.format(3), mNumberFormat.format(4), mNumberFormat.format(5),
                mNumberFormat.format(6), mNumberFormat.format(7), mNumberFormat.format(8),
                mNumberFormat.format(9)
            )
            for (num in nums) {
                val measured = paint.measureText(num)
                width = max(width, measured)
                if (width == measured) {
                    digit = num
                }
            }
            widestDigit = digit
        } else {
            width = paint.measureText(cached)
        }
        maxDigitWidth = width
        this.textSizePx = paint.textSize
        val metrics = paint.fontMetrics
        val height = abs(metrics.bottom - metrics.top).toInt()
        digitTopOffset = ((context.resources.getDimension(DimenRes.layout_dp_252) - height) / 2).toInt()
    }

    private fun setTextSize(binding: StopWatchLongBinding) {
        val width = maxDigitWidth.toInt()
        val size = textSizePx
        applyDigitSize(binding.hourStartTv, width, size)
        applyDigitSize(binding.hourEndTv, width, size)
        applyDigitSize(binding.minuteStartTv, width, size)
        applyDigitSize(binding.minuteEndTv, width, size)
        applyDigitSize(binding.secondStartTv, width, size)
        applyDigitSize(binding.secondEndTv, width, size)
        binding.colonMiddleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        binding.colonEndTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    /**
     * Setting width on the existing layout params fixes each cell at the widest-digit width
     * computed by measureDigits.
     */
    fun applyDigitSize(view: TextView, width: Int, size: Float) {
        view.layoutParams.width = width
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    private fun setColon(binding: StopWatchLongBinding) {
        val colon = mColonText
        DialLayoutHelper.setColonText(binding.colonMiddleTv, colon, DimenRes.timer_dial_colon_offset)
        DialLayoutHelper.setColonText(binding.colonEndTv, colon, DimenRes.timer_dial_colon_offset)
    }

    private fun setTextColor(binding: StopWatchLongBinding) {
        binding.hourStartTv.setTextColor(hourTextColor)
        binding.hourEndTv.setTextColor(hourTextColor)
        binding.colonMiddleTv.setTextColor(hourTextColor)
        binding.minuteStartTv.setTextColor(minuteTextColor)
        binding.minuteEndTv.setTextColor(minuteTextColor)
        binding.colonEndTv.setTextColor(minuteTextColor)
        binding.secondStartTv.setTextColor(minuteTextColor)
        binding.secondEndTv.setTextColor(minuteTextColor)
    }

    /**
     * An explicit weight wins; otherwise all eight views become bold when the dispatcher reports
     * bold fonts, else regular.
     */
    private fun setTypeface(binding: StopWatchLongBinding) {
        if (fontWeight != -1) {
            TextSizeUtils.setFontWeight(binding.hourStartTv, fontWeight)
            TextSizeUtils.setFontWeight(binding.hourEndTv, fontWeight)
            TextSizeUtils.setFontWeight(binding.minuteStartTv, fontWeight)
            TextSizeUtils.setFontWeight(binding.minuteEndTv, fontWeight)
            TextSizeUtils.setFontWeight(binding.secondStartTv, fontWeight)
            TextSizeUtils.setFontWeight(binding.secondEndTv, fontWeight)
            TextSizeUtils.setFontWeight(binding.colonMiddleTv, fontWeight)
            TextSizeUtils.setFontWeight(binding.colonEndTv, fontWeight)
        } else if (AlarmActionDispatcher.isBoldFontEnabled()) {
            TextSizeUtils.applyBold(binding.hourStartTv)
            TextSizeUtils.applyBold(binding.hourEndTv)
            TextSizeUtils.applyBold(binding.minuteStartTv)
            TextSizeUtils.applyBold(binding.minuteEndTv)
            TextSizeUtils.applyBold(binding.secondStartTv)
            TextSizeUtils.applyBold(binding.secondEndTv)
            TextSizeUtils.applyBold(binding.colonMiddleTv)
            TextSizeUtils.applyBold(binding.colonEndTv)
        } else {
            TextSizeUtils.applyRegular(binding.hourStartTv)
            TextSizeUtils.applyRegular(binding.hourEndTv)
            TextSizeUtils.applyRegular(binding.minuteStartTv)
            TextSizeUtils.applyRegular(binding.minuteEndTv)
            TextSizeUtils.applyRegular(binding.secondStartTv)
            TextSizeUtils.applyRegular(binding.secondEndTv)
            TextSizeUtils.applyRegular(binding.colonMiddleTv)
            TextSizeUtils.applyRegular(binding.colonEndTv)
        }
    }

    fun updateContentDescription(time: Long) {
        val desc = TimerFormatter.formatDescription(context, time, false)
        setContentDescription(desc)
    }

    /**
     * Restarts the countdown loop when the view returns to a window while the stored schedule is
     * STARTED and no job is active.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (timerSchedule?.state == TimerStatus.STARTED && (updateJob == null || updateJob?.isActive == false)) {
            Logger.debug(TAG_TIMER, "onAttachedToWindow: $timerInfo,$timerSchedule")
            startUpdateJob()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(pendingUpdateTask)
        Logger.debug(TAG_TIMER, "onDetachedFromWindow: $timerInfo, $timerSchedule")
        // resetState true also sets firstSet, so the next setTimerData is treated as a first call.
        stopUpdateJob(true)
        flashAnimator?.cancel()
        flashAnimator = null
    }

    /**
     * Does nothing when flashing is disabled or already running; the animator is created once, and
     * its end callback restarts it only while flashing and attached.
     */
    fun startFlashing() {
        if (!flashingEnabled) return
        if (flashing) return
        if (flashAnimator == null) {
            // Restart the animation each time it ends while still flashing
            flashAnimator = timerAnimatorManager.createFlashAnimator(this) {
                if (flashing && isAttachedToWindow) {
                    flashAnimator?.start()
                }
            }
        }
        flashing = true
        flashAnimator?.start()
    }

    /**
     * alpha is always set back to 1; resetAlpha true also drops the animator, so the next
     * startFlashing builds a new one.
     */
    fun stopFlashing(resetAlpha: Boolean) {
        if (!flashing && flashAnimator == null) return
        flashing = false
        flashAnimator?.cancel()
        if (resetAlpha) {
            flashAnimator = null
        }
        alpha = 1f
    }

    /**
     * Any previous loop is cancelled without resetting state. The coroutine holds the view only
     * through a WeakReference, stops when it is collected or shouldRun fails, and runCatching
     * swallows any exception from the loop, cancellation included.
     */
    fun startUpdateJob() {
        stopUpdateJob(false)
        val view = WeakReference(this)
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main).also { updateScope = it }
        updateJob = scope.launch {
            runCatching {
                var v: TimerTextView? = view.get()
                var last = SystemClock.elapsedRealtime()
                while (v != null && shouldRun(v)) {
                    // Every 100 ms on the main thread the remaining time drops by the time passed
                    // since the last tick.
                    val now = SystemClock.elapsedRealtime()
                    // Using the measured gap instead of a fixed 100 keeps delay jitter from adding
                    // up: with 5000 left and a tick 102 ms later, the value becomes 4898.
                    val time = v.startRemainTime - (now - last)
                    last = now
                    v.startRemainTime = time
                    v.applyTime(time, true)
                    delay(100)
                    v = view.get()
                }
            }
        }
    }

    /**
     * resetState is passed to stopFlashing as well, so a full reset also discards the animator;
     * stopFlash false lets PAUSED keep flashing after the loop ends.
     */
    fun stopUpdateJob(resetState: Boolean = true, stopFlash: Boolean = true) {
        updateJob?.cancel()
        updateJob = null
        if (stopFlash) {
            stopFlashing(resetState)
        }
        updateScope?.cancel()
        updateScope = null
        if (resetState) {
            firstSet = true
        }
    }

    /**
     * Before attach, only the latest time is kept, and the earlier posted task is removed. After
     * attach, negative time counts as 0. When not running, a zero display also stops the job. When
     * running, the formatted text and started flag are compared with the last key before any
     * refresh. Examples: 4001 ms displays 5000 (5 s), 4000 displays 4999 (4 s), and 0 stays 0.
     */
    fun applyTime(time: Long, running: Boolean) {
        if (!isAttachedToWindow) {
            pendingTime = time
            pendingRunning = running
            removeCallbacks(pendingUpdateTask)
            post(pendingUpdateTask)
            return
        }
        ensureBinding()
        // 999 ms are added so the shown seconds round up
        if (!running) {
            displayTime = if (time <= 0) 0 else time + 999
            if (displayTime <= 0) {
                stopUpdateJob()
            }
        } else {
            synchronized(this) {
                val base = if (time <= 0) 0L else time
                displayTime = if (base <= 0) 0 else base + 999
                val formatted = DateFormatter.formatDuration(base, context)
                val status = timerSchedule?.state == TimerStatus.STARTED
                val key = TextCacheKey(formatted, status, 0)
                if (textCacheKey == key) {
                    return
                }
                textCacheKey = key
                cachedText = formatted
            }
        }
        refreshViews()
    }

    /**
     * For a display of 3,723,999 ms, hour is 1, minutes 2 and seconds 3. The hour group is hidden
     * when hour is 0 and not above lastHour, and shown when hour rises above lastHour. A drop from
     * 2 to 1 matches neither branch, so the group stays visible, and hour digits are written only
     * when non-zero.
     */
    fun refreshViews() {
        val binding = mViewBinding
        updateContentDescription(displayTime)
        val hour = displayTime / 3600000L % 24
        val diff: Long = hour - lastHour
        when {
            diff <= 0L && hour == 0L -> {
                setHourHidden(true)
                lastHour = -1L
            }
            diff > 0L && hour != 0L -> {
                setHourHidden(false)
                lastHour = hour
            }
        }
        val minutes = displayTime / 60000L % 60L
        val seconds = displayTime / 1000L % 60L
        if (hour != 0L) {
            setTwoDigits(binding.hourStartTv, binding.hourEndTv, hour)
        }
        setTwoDigits(binding.minuteStartTv, binding.minuteEndTv, minutes)
        setTwoDigits(binding.secondStartTv, binding.secondEndTv, seconds)
        binding.colonMiddleTv.text = mColonText
        binding.colonEndTv.text = mColonText
    }

    fun setHourHidden(hidden: Boolean) {
        val binding = mViewBinding
        if (!hidden) {
            binding.hourStartTv.visibility = View.VISIBLE
            binding.hourEndTv.visibility = View.VISIBLE
            binding.colonMiddleTv.visibility = View.VISIBLE
        } else {
            binding.hourStartTv.visibility = View.GONE
            binding.hourEndTv.visibility = View.GONE
            binding.colonMiddleTv.visibility = View.GONE
        }
    }

    /**
     * A value that formats to at least two characters is split into its first two characters; a
     * shorter one gets the locale zero in front, so 7 shows as 0 and 7, and 42 as 4 and 2.
     */
    fun setTwoDigits(first: TextView, second: TextView, value: Long) {
        val text = mNumberFormat.format(value)
        if (text.length >= 2) {
            first.text = text.substring(0, 1)
            second.text = text.substring(1, 2)
        } else {
            first.text = placeholderText
            second.text = text
        }
    }

    /**
     * STARTED stops flashing and starts the loop only if none is active. PAUSED flashes and ends
     * the loop while keeping the flash running. Other states stop both and discard the animator
     * only for EXPIRED. Every state first shows startRemainTime through applyTime in running mode.
     */
    fun applySchedule(schedule: TimerSchedule) {
        startRemainTime = schedule.remainTime ?: startRemainTime
        when (schedule.state) {
            TimerStatus.STARTED -> {
                stopFlashing(false)
                applyTime(startRemainTime, true)
                if (updateJob == null || updateJob?.isActive == false) {
                    startUpdateJob()
                }
            }
            TimerStatus.PAUSED -> {
                startFlashing()
                applyTime(startRemainTime, true)
                stopUpdateJob(false, false)
            }
            else -> {
                stopFlashing(schedule.state == TimerStatus.EXPIRED)
                applyTime(startRemainTime, true)
                stopUpdateJob(false)
            }
        }
    }

    fun resetTextSize() {
        setTextSize(resources.getDimension(DimenRes.layout_dp_36))
    }

    private fun buildColonText(): String {
        return DialLayoutHelper.getColonText()
    }

    companion object {
        private const val TAG_TIMER = "TimerTextView"

        private fun createAnimatorManager(): AnimatorManager {
            return AnimatorManager()
        }
    }
}
