/*
 * Shows a stopwatch reading with one TextView per digit, plus colon and decimal-point views, and
 * switches between three layouts by elapsed time: minutes:seconds.hundredths under one hour,
 * hours:minutes:seconds under one day, and days added beyond that. The views are inflated lazily
 * on the first setElapsedTime call, which also measures the widest locale digit and applies size
 * and color to every view. While isStopped is false, each call picks a status from the elapsed
 * time, toggles visibility only when that status changes, and then rewrites the digit pairs.
 * Digits come from the default-locale NumberFormat, so they follow the locale's numerals.
 */
package com.oplus.alarmclock.stopwatch

import alarm.util.AlarmActionDispatcher
import alarm.util.TextSizeUtils
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.oplus.alarmclock.R
import com.oplus.alarmclock.databinding.StopWatchSmallBinding
import dial.DialLayoutHelper
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import setup.StopWatchSetup

/**
 * 秒表小屏显示
 */
class StopWatchTextSmallView : LinearLayout {
    /**
     * Values 1 to 3 differ from the initial status of 0, so the first update after inflation
     * always applies a layout.
     */
    companion object {
        //ms < 1 h
        const val STATUS_SHORT = 0x01
        // 1 h <= ms < 24 h
        const val STATUS_LONG = 0x02
        // 1 d <= ms
        const val STATUS_EXTRA_LONG = 0x03
    }

    /**
     * Set only by initViews, so anything that reads it before the first setElapsedTime call
     * throws; this is why public refreshTextStyle must not be called earlier.
     */
    private lateinit var mViewBinding: StopWatchSmallBinding
    /**
     * Created in initViews; it formats every shown digit, the widest-digit candidates and the
     * placeholder, all in the default locale.
     */
    private lateinit var mNumberFormat: NumberFormat
    /**
     * 秒表时间, 单位ms
     */
    private var elapsedMillis: Long = 0
    /**
     * 显示数字宽度
     */
    private var digitWidth: Float = 0f

    /**
     * 数字大小px
     */
    private var textSize: Float = 0f
    /**
     * 调整后的数字大小px
     */
    private var adjustedTextSize: Float = 0f
    /**
     * 字体颜色
     */
    private var textColor: Int = 0
    /**
     * 自定义数字最宽的字符
     */
    private var widestDigit: String? = null

    /**
     * 表示当前显示数字的长度, 0:未初始化, 1:STATUS_SHORT, 2:STATUS_LONG 3:STATUS_EXTRA_LONG
     */
    private var status: Int = 0
    /**
     * true：非显示状态，默认为false
     */
    private var isStopped: Boolean = false
    /**
     * 占位符
     */
    private var placeholder: String = ""

    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        // Reads only size and color here; no views are inflated, so nothing is shown until
        // setElapsedTime runs.
        readAttributes(context, attrs)
    }

    /**
     * Example: 3,599,999 ms gives STATUS_SHORT, 3,600,000 gives STATUS_LONG and 86,400,000 gives
     * STATUS_EXTRA_LONG; a negative value matches neither range and also lands in the else branch.
     */
    private fun computeStatus(): Int {
        return when (elapsedMillis) {
            in 0 until 1.hours.inWholeMilliseconds -> {
                STATUS_SHORT
            }

            in 1.hours.inWholeMilliseconds until 1.days.inWholeMilliseconds -> {
                STATUS_LONG
            }

            else -> {
                STATUS_EXTRA_LONG
            }
        }
    }

    /**
     * 显示全部
     * @param binding StopWatchSmallBinding
     */
    private fun setExtraLong(binding: StopWatchSmallBinding) {
        // dayStartTv is not set here; updateDigits shows it only once the day count reaches 10, so
        // a one-digit day count takes a single cell.
        binding.dayEndTv.visibility = View.VISIBLE
        binding.colonStartTv.visibility = View.VISIBLE
        binding.hourStartTv.visibility = View.VISIBLE
        binding.hourEndTv.visibility = View.VISIBLE
        binding.colonMiddleTv.visibility = View.VISIBLE
        binding.pointTv.visibility = View.GONE
        binding.millisecondStartTv.visibility = View.GONE
        binding.millisecondEndTv.visibility = View.GONE
    }

    /**
     * 显示小时，分钟和秒(00:00:00)，不显示毫秒和天
     * @param binding StopWatchSmallBinding
     */
    private fun setLong(binding: StopWatchSmallBinding) {
        binding.dayStartTv.visibility = View.GONE
        binding.dayEndTv.visibility = View.GONE
        binding.colonStartTv.visibility = View.GONE
        binding.hourStartTv.visibility = View.VISIBLE
        binding.hourEndTv.visibility = View.VISIBLE
        binding.colonMiddleTv.visibility = View.VISIBLE
        binding.pointTv.visibility = View.GONE
        binding.millisecondStartTv.visibility = View.GONE
        binding.millisecondEndTv.visibility = View.GONE
    }

    /**
     * 显示分，秒和毫秒(00:00.00)，不显示天和小时
     * @param binding StopWatchSmallBinding
     */
    private fun setShort(binding: StopWatchSmallBinding) {
        binding.dayStartTv.visibility = View.GONE
        binding.dayEndTv.visibility = View.GONE
        binding.colonStartTv.visibility = View.GONE
        binding.hourStartTv.visibility = View.GONE
        binding.hourEndTv.visibility = View.GONE
        binding.colonMiddleTv.visibility = View.GONE
        binding.pointTv.visibility = View.VISIBLE
        binding.millisecondStartTv.visibility = View.VISIBLE
        binding.millisecondEndTv.visibility = View.VISIBLE
        // The point between seconds and hundredths uses the default locale's decimal separator,
        // for example a comma in locales that write one.
        val separator: Char = DecimalFormatSymbols.getInstance().decimalSeparator
        binding.pointTv.text = separator.toString()

    }

    /**
     * Colors all fourteen views, including hidden ones, so a later layout switch shows them in the
     * same color.
     */
    private fun setTextColor(binding: StopWatchSmallBinding) {
        binding.dayStartTv.setTextColor(textColor)
        binding.dayEndTv.setTextColor(textColor)
        binding.hourStartTv.setTextColor(textColor)
        binding.hourEndTv.setTextColor(textColor)
        binding.minuteStartTv.setTextColor(textColor)
        binding.minuteEndTv.setTextColor(textColor)
        binding.secondStartTv.setTextColor(textColor)
        binding.secondEndTv.setTextColor(textColor)
        binding.millisecondStartTv.setTextColor(textColor)
        binding.millisecondEndTv.setTextColor(textColor)
        binding.colonStartTv.setTextColor(textColor)
        binding.colonMiddleTv.setTextColor(textColor)
        binding.colonEndTv.setTextColor(textColor)
        binding.pointTv.setTextColor(textColor)
    }

    /**
     * Every digit cell gets the same width, the widest digit's measured width truncated to whole
     * pixels, so the row does not shift as digits change; separators keep their own width and only
     * get the size.
     */
    private fun setTextSize(binding: StopWatchSmallBinding) {
        val textViewWidth: Int = digitWidth.toInt()
        val textViewSize: Float = adjustedTextSize
        styleTextView(binding.dayStartTv, textViewWidth, textViewSize)
        styleTextView(binding.dayEndTv, textViewWidth, textViewSize)
        styleTextView(binding.hourStartTv, textViewWidth, textViewSize)
        styleTextView(binding.hourEndTv, textViewWidth, textViewSize)
        styleTextView(binding.minuteStartTv, textViewWidth, textViewSize)
        styleTextView(binding.minuteEndTv, textViewWidth, textViewSize)
        styleTextView(binding.secondStartTv, textViewWidth, textViewSize)
        styleTextView(binding.secondEndTv, textViewWidth, textViewSize)
        styleTextView(binding.millisecondStartTv, textViewWidth, textViewSize)
        styleTextView(binding.millisecondEndTv, textViewWidth, textViewSize)
        binding.colonStartTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewSize)
        binding.colonMiddleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewSize)
        binding.colonEndTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewSize)
        binding.pointTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewSize)
    }

    /**
     * Applied once at inflation; refreshTextStyle does not apply it again.
     */
    private fun setTypeface(binding: StopWatchSmallBinding) {
        TextSizeUtils.applyTypeface(binding.dayStartTv)
        TextSizeUtils.applyTypeface(binding.dayEndTv)
        TextSizeUtils.applyTypeface(binding.hourStartTv)
        TextSizeUtils.applyTypeface(binding.hourEndTv)
        TextSizeUtils.applyTypeface(binding.minuteStartTv)
        TextSizeUtils.applyTypeface(binding.minuteEndTv)
        TextSizeUtils.applyTypeface(binding.secondStartTv)
        TextSizeUtils.applyTypeface(binding.secondEndTv)
        TextSizeUtils.applyTypeface(binding.millisecondStartTv)
        TextSizeUtils.applyTypeface(binding.millisecondEndTv)
        TextSizeUtils.applyTypeface(binding.colonStartTv)
        TextSizeUtils.applyTypeface(binding.colonMiddleTv)
        TextSizeUtils.applyTypeface(binding.colonEndTv)
        TextSizeUtils.applyTypeface(binding.pointTv)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        // Without attributes, textSize and textColor keep their initial 0.
        if (attrs != null) {
            val res = context.resources
            // Resource defaults are used when the layout does not set the custom text_size or
            // text_color attributes.
            val textSizeDefault = res.getDimension(R.dimen.text_size_sp_14)
            val typedArray = res.obtainAttributes(attrs, R.styleable.StopWatchTextSmallView)
            textSize = typedArray.getDimension(R.styleable.StopWatchTextSmallView_text_size, textSizeDefault)
            val defaultColor = res.getColor(R.color.text_black_alpha_60,null)
            textColor = typedArray.getColor(R.styleable.StopWatchTextSmallView_text_color, defaultColor)
            typedArray.recycle()
        }
    }

    /**
     * Measures again from the unadjusted textSize on every call, then applies width, size and
     * color; it needs the binding to exist already.
     */
    fun refreshTextStyle() {
        measureDigits(textSize)
        setTextSize(mViewBinding)
        setTextColor(mViewBinding)
    }

    private fun initViews(context: Context) {
        val layoutInflater: LayoutInflater = LayoutInflater.from(context)
        val binding = StopWatchSmallBinding.inflate(layoutInflater, this, true)
        setTypeface(binding)
        // Runs before the colon text is fetched; all three colon views then get the same text and
        // the same small-dial offset.
        StopWatchSetup.setup()
        val colonText = DialLayoutHelper.getColonText()
        DialLayoutHelper.setColonText(binding.colonStartTv, colonText, R.dimen.stopwatch_dial_small_colon_offset)
        DialLayoutHelper.setColonText(binding.colonMiddleTv, colonText, R.dimen.stopwatch_dial_small_colon_offset)
        DialLayoutHelper.setColonText(binding.colonEndTv, colonText, R.dimen.stopwatch_dial_small_colon_offset)
        this.mViewBinding = binding
        mNumberFormat = NumberFormat.getInstance()
        // The locale's zero, used to pad one-digit values in the high cell.
        placeholder = mNumberFormat.format(0L)
        // Forced left-to-right so the time reads from days down to hundredths even in
        // right-to-left locales.
        layoutDirection = LAYOUT_DIRECTION_LTR
    }

    private fun ensureInitialized() {
        // Guards against inflating twice; the first pass also styles the new views, since
        // refreshTextStyle needs mViewBinding to be set.
        if (!this::mViewBinding.isInitialized) {
            initViews(context)
            refreshTextStyle()
        }
    }

    /**
    * @param textSizePx 数字作标准
     */
    private fun measureDigits(textSizePx: Float) {
        val textPaint = Paint()
        // The paint measures at the size returned by AlarmActionDispatcher.adjustTextSize, and the
        // views are later given that same size, so measured widths match the drawn text.
        textPaint.textSize = AlarmActionDispatcher.adjustTextSize(textSizePx)
        val maxDigitWidth: Float
        val widthString = widestDigit
        // The ten locale digits are measured only while no widest digit is cached; after that,
        // only the cached digit is measured again at the new size.
        if (widthString == null) {
            maxDigitWidth = mNumberFormat.run { listOf(format(0), format(1), format(2), format(3), format(4), format(5), format(6), format(7), format(8),format(9))
            }.fold(0f) { maxWidth, digit ->
                    val measureText = textPaint.measureText(digit)
                    val newMaxWidth = maxWidth.coerceAtLeast(measureText)
                    // The check holds when this digit is at least as wide as every digit before
                    // it, so on a tie the later digit is kept; for example, if 0 and 8 measure
                    // equal, widestDigit ends as 8.
                    if (newMaxWidth == measureText) {
                        widestDigit = digit
                    }
                    newMaxWidth
                }
        } else {
            maxDigitWidth = textPaint.measureText(widthString)
        }

        this.digitWidth = maxDigitWidth
        // The adjusted size is kept apart, so each refreshTextStyle call starts again from textSize.
        this.adjustedTextSize = textPaint.textSize
    }


    /**
     * 设置显示的数字
     */
    private fun setDigitPair(highDigitTv: TextView, lowDigitTv: TextView, digit: Long) {
        // Example: 42 formats to "42", giving 4 and 2; 7 formats to "7", so the high cell shows
        // the locale zero and the low cell shows 7.
        val formattedNumber = mNumberFormat.format(digit)
        if (formattedNumber.length >= 2) {
            highDigitTv.text = formattedNumber.substring(0, 1)
            lowDigitTv.text = formattedNumber.substring(1, 2)
        } else {
            highDigitTv.text = placeholder
            lowDigitTv.text = formattedNumber
        }
    }

    /**
     * Writes the width into the view's existing layout params and sets the size in pixels, so the
     * px value from measureDigits is used as it is.
     */
    private fun styleTextView(textView: TextView, width: Int, textSizePx: Float) {
        textView.layoutParams.width = width
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
    }

    /**
     * 更新数字和布局显示
     */
    private fun updateDisplay() {
        ensureInitialized()
        val currentLength = computeStatus()
        updateLayoutForStatus(currentLength)
        updateDigits(currentLength)
    }

    /**
     * Always stores the value and makes sure the views exist; the display is redrawn only while
     * isStopped is false.
     */
    fun setElapsedTime(timeMillis: Long) {
        elapsedMillis = timeMillis
        ensureInitialized()
        if (!isStopped) {
            updateDisplay()
        }
    }

    /**
     * Example: 3,725,430 ms is STATUS_LONG, giving hour 1, minute 2 and second 5; 12,345 ms is
     * STATUS_SHORT, giving minute 0, second 12 and hundredths 34.
     */
    private fun updateDigits(currentLength: Int) {
        val minute = (elapsedMillis / 60000) % 60
        val second = (elapsedMillis / 1000) % 60
        // 显示分，秒(00:00)
        setDigitPair(mViewBinding.minuteStartTv, mViewBinding.minuteEndTv, minute)
        setDigitPair(mViewBinding.secondStartTv, mViewBinding.secondEndTv, second)
        if (currentLength == STATUS_SHORT) {// ms(00:00.00)
            val hundredths = (elapsedMillis % 1000) / 10
            setDigitPair(mViewBinding.millisecondStartTv, mViewBinding.millisecondEndTv, hundredths)
        } else {// ms(00:00:00) or ms(0:00:00:00)
            // Hours wrap at 24 because whole days go to the day cells; for example, 90,000,000 ms
            // gives day 1 and hour 1.
            val hour = (elapsedMillis / 3600000) % 24
            setDigitPair(mViewBinding.hourStartTv, mViewBinding.hourEndTv, hour)
            if(currentLength == STATUS_EXTRA_LONG) {
                val day = (elapsedMillis / 86400000 )
                // The tens cell appears from day 10 onward; below that, setDigitPair still writes
                // the placeholder into the hidden cell.
                mViewBinding.dayStartTv.visibility = if(day < 10) View.GONE else View.VISIBLE
                setDigitPair(mViewBinding.dayStartTv, mViewBinding.dayEndTv, day)
            }
        }
    }

    private fun updateLayoutForStatus(newStatus: Int) {
        // Skips the visibility work when the status is unchanged, so most updates only rewrite
        // digits.
        if (newStatus == status) return
        status = newStatus
        when (newStatus) {
            STATUS_SHORT -> {
                setShort(mViewBinding)
            }
            STATUS_LONG -> {
                setLong(mViewBinding)
            }
            STATUS_EXTRA_LONG -> {
                setExtraLong(mViewBinding)
            }
        }
    }
}
