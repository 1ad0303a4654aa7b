/*
 * Shows a time of day as separate digit TextViews for hours, minutes and seconds, with two colons
 * and an am/pm label placed before or after the digits. The child views are inflated lazily by
 * ensureInflated, which also measures the widest locale digit, fixes every digit cell to that
 * width so the row does not shift as digits change, colours the text and draws the current time.
 * setData and updateDisplay format a Calendar as a fixed two-digit "hh:mm:ss" or "HH:mm:ss" string
 * and copy single characters by index into the cells. The size fields are written by
 * measureTextSize and calculateSizes and read by applyTextSizes, so measuring must come before
 * applying; uiMode only has an effect if it is set before inflation.
 */
package com.oplus.alarmclock.view.dial

import alarm.util.AlarmActionDispatcher as AppEnv
import alarm.util.DeviceUtils
import alarm.util.TextSizeUtils as TypefaceUtils
import android.content.Context
import android.graphics.Paint
import android.text.format.DateFormat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import color.ColorResolver
import com.oplus.alarmclock.databinding.AlarmCyroTiaTextLinearBinding
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import dial.DialLayoutHelper
import com.oplus.alarmclock.R.attr as AttrRes
import com.oplus.alarmclock.R.dimen as DimenRes
import com.oplus.alarmclock.R.string as StringRes

/**
 * Children are not created here; init only loads strings and the default size, and the layout is
 * built on the first ensureInflated call.
 */
class AlarmCyroTiaTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object

    /**
     * Width in px of the widest digit 0-9 at the current text size; every digit cell gets this
     * width.
     */
    private var maxDigitWidth = 0f
    private var textSize: Float = 0.0f
    private var digitHeight: Float = 0.0f
    private var amPmTextSize: Float = 0.0f
    /**
     * Cached widest digit; once set, later measurements measure only this glyph at the new size.
     */
    private var maxDigitText: String? = null
    /**
     * Uses the default locale's number format, so the digits are measured as that locale renders
     * them.
     */
    private var numberFormat: NumberFormat = NumberFormat.getInstance()
    private lateinit var viewBinding: AlarmCyroTiaTextLinearBinding
    private var amPmView: TextView? = null
    private var amText: String
    private var pmText: String
    /**
     * The base 58sp size in px, which updateTextSize uses instead of the requested size while
     * hovering with am/pm visible.
     */
    private var defaultTextSize: Float
    /**
     * Set by calculateSizes to the gap that centres the digit line in a 252dp box, e.g. (600 -
     * 200) / 2 = 200 px; applyMarginOffset then replaces it with the resulting total top margin.
     */
    var mMarginTop: Int = 0
    private var isHover: Boolean = false
    private var marginInitialized = false
    /**
     * Only LARGE_HORIZONTAL and LARGE_VERTICAL change anything, selecting 68sp instead of 58sp in
     * calculateSizes.
     */
    private var uiMode: DeviceUtils.LayoutStyle = DeviceUtils.LayoutStyle.NORMAL

    // In these countries the leading hour digit is hidden for hours below 10
    private var isSpecialCountry = false

    init {
        // Forced left-to-right so the digit row is not mirrored in right-to-left locales.
        layoutDirection = LAYOUT_DIRECTION_LTR
        val resources = context.resources
        amText = resources.getString(StringRes.am)
        pmText = resources.getString(StringRes.pm)
        defaultTextSize = resources.getDimension(DimenRes.text_size_sp_58)
    }

    fun setData(calendar: Calendar) {
        // Posts only when the views already existed. On the first call ensureInflated has just
        // inflated the views, and the given calendar is drawn synchronously.
        if (ensureInflated()) {
            post { updateDisplay(calendar) }
        } else {
            updateDisplay(calendar)
        }
    }

    fun updateDisplay(calendar: Calendar) {
        // The system 12/24-hour setting is read on every update, so a change shows on the next
        // call.
        val is12Hour = !DateFormat.is24HourFormat(context)
        // Calendar.HOUR runs 0-11, so noon and midnight both give 0; updateHour maps that to 12.
        val hourOfDay =
            calendar.get(if (is12Hour) Calendar.HOUR else Calendar.HOUR_OF_DAY)
        // Every field has two digits, so indices 0-1 are hours, 3-4 minutes and 6-7 seconds, e.g.
        // 9:05:07 PM in 12-hour mode gives "09:05:07".
        val digitalTime =
            DateFormat.format(if (is12Hour) "hh:mm:ss" else "HH:mm:ss", calendar)

        updateAmPm(calendar, is12Hour)
        updateHour(is12Hour, hourOfDay, digitalTime)
        setMinute(digitalTime)
        setSecond(digitalTime)
    }

    private fun setSecond(t: CharSequence) {
        val second0 = t[6].toString()
        val second1 = t[7].toString()

        viewBinding.secondStartTv.text = second0
        viewBinding.secondEndTv.text = second1
    }

    private fun setMinute(t: CharSequence) {
        val minute0 = t[3].toString()
        val minute1 = t[4].toString()

        viewBinding.minuteStartTv.text = minute0
        viewBinding.minuteEndTv.text = minute1
    }

    /**
     * Traces: 12-hour at 7 PM gives hour 7, so the leading "0" cell is hidden; 12-hour at midnight
     * gives hour 12, so "1" and "2" are shown; 24-hour at 07 shows "0" unless the country is
     * special.
     */
    fun updateHour(is12Hour: Boolean, hourOfDay: Int, t: CharSequence) {
        val hour = if (is12Hour && hourOfDay == 0) 12 else hourOfDay

        val hour0 = t[0].toString()
        val hour1 = t[1].toString()

        // && binds tighter than ||, so this reads as (24-hour and not special) or hour >= 10; GONE
        // also removes the cell's width from the row.
        if (!is12Hour && !isSpecialCountry || hour >= 10) {
            setVisibilityIfChanged(viewBinding.hourStartTv, View.VISIBLE)
            viewBinding.hourStartTv.text = hour0
        } else {
            setVisibilityIfChanged(viewBinding.hourStartTv, View.GONE)
        }
        viewBinding.hourEndTv.text = hour1
    }

    fun updateAmPm(calendar: Calendar, is12Hour: Boolean) {
        // Does nothing until inflateViews has chosen a label; only that label is shown, hidden or
        // given text.
        amPmView?.let { amPmView ->
            if (is12Hour) {
                setVisibilityIfChanged(amPmView, View.VISIBLE)
                amPmView.text = if (calendar[Calendar.AM_PM] == Calendar.AM) {
                    amText
                } else {
                    pmText
                }
            } else {
                setVisibilityIfChanged(amPmView, View.GONE)
            }
        }
    }

    /**
     * Inflates and initializes the views on first use.
     * Returns true if the views were already inflated.
     */
    fun ensureInflated(): Boolean {
        // The lateinit state is the only inflation marker. Sizes are calculated before
        // applyTextSizes, which needs both the binding and amPmView.
        if (!::viewBinding.isInitialized) {
            inflateViews()
            calculateSizes(context)
            applyTextSizes()
            applyTextColor(context)
            updateDisplay(Calendar.getInstance())
            return false
        }
        return true
    }

    fun inflateViews() {
        // attachToRoot is true, so the inflated children are added straight into this
        // LinearLayout.
        val binding =
            AlarmCyroTiaTextLinearBinding.inflate(LayoutInflater.from(context), this, true)
        setTypeface(binding)

        val colonText = DialLayoutHelper.getColonText()
        DialLayoutHelper.setColonText(
            binding.colonStartTv,
            colonText,
            DimenRes.world_clock_dial_colon_offset
        )
        DialLayoutHelper.setColonText(
            binding.colonEndTv,
            colonText,
            DimenRes.world_clock_dial_colon_offset
        )

        val country = Locale.getDefault().country
        // A substring test on the comma-joined country codes.
        isSpecialCountry = "JP,VN".contains(country)
        // In CN and TW, unless am/pm is configured to come last, the label before the digits is
        // used; everywhere else the label after them.
        amPmView =
            if ("CN,TW".contains(country) && !AppEnv.isAmPmAtEnd()) binding.amPmStartTv else binding.amPmEndTv

        amPmView?.let { TypefaceUtils.applyTypeface(it) }
        // Assigned last, so the binding counts as initialized only once setup is complete.
        viewBinding = binding
    }

    private fun setTypeface(viewBinding: AlarmCyroTiaTextLinearBinding) {
        // Both branches cover the same eight cells; the am/pm label gets its typeface separately
        // in inflateViews.
        if (AppEnv.useAlternativeTypeface()) {
            with(viewBinding) {
                TypefaceUtils.applyAlternativeTypeface(this.hourStartTv)
                TypefaceUtils.applyAlternativeTypeface(this.hourEndTv)
                TypefaceUtils.applyAlternativeTypeface(this.minuteStartTv)
                TypefaceUtils.applyAlternativeTypeface(this.minuteEndTv)
                TypefaceUtils.applyAlternativeTypeface(this.secondStartTv)
                TypefaceUtils.applyAlternativeTypeface(this.secondEndTv)
                TypefaceUtils.applyAlternativeTypeface(this.colonStartTv)
                TypefaceUtils.applyAlternativeTypeface(this.colonEndTv)
            }
        } else {
            with(viewBinding) {
                TypefaceUtils.applyTypeface(this.hourStartTv)
                TypefaceUtils.applyTypeface(this.hourEndTv)
                TypefaceUtils.applyTypeface(this.minuteStartTv)
                TypefaceUtils.applyTypeface(this.minuteEndTv)
                TypefaceUtils.applyTypeface(this.secondStartTv)
                TypefaceUtils.applyTypeface(this.secondEndTv)
                TypefaceUtils.applyTypeface(this.colonStartTv)
                TypefaceUtils.applyTypeface(this.colonEndTv)
            }
        }
    }

    fun calculateSizes(context: Context) {
        val resources = context.resources
        var textSize = resources.getDimension(DimenRes.text_size_sp_58)
        if (DeviceUtils.LayoutStyle.LARGE_HORIZONTAL == uiMode ||
            DeviceUtils.LayoutStyle.LARGE_VERTICAL == uiMode
        ) {
            textSize = resources.getDimension(DimenRes.text_size_sp_68)
        }
        measureTextSize(textSize)

        val h = resources.getDimension(DimenRes.layout_dp_252)
        // Half of the space left after the full line height fills the 252dp box.
        mMarginTop = ((h - digitHeight) / 2).toInt()
        amPmTextSize = AppEnv.adjustTextSize(resources.getDimension(DimenRes.text_size_sp_20))
    }

    fun measureTextSize(textSize: Float) {
        val paint = Paint()
        // The adjusted size is what gets stored in textSize, so callers pass unadjusted sizes.
        paint.textSize = AppEnv.adjustTextSize(textSize)
        paint.typeface = AppEnv.getTypeface(false)
        TypefaceUtils.applyRegular(paint)
        var maxWidth = 0f
        val digitText = maxDigitText
        if (digitText == null) {
            val digits = arrayOf(
                numberFormat.format(0),
                numberFormat.format(1),
                numberFormat.format(2),
                numberFormat.format(3),
                numberFormat.format(4),
                numberFormat.format(5),
                numberFormat.format(6),
                numberFormat.format(7),
                numberFormat.format(8),
                numberFormat.format(9)
            )
            // coerceAtLeast keeps the old maximum on a tie, which then equals width, so a tie goes
            // to the later digit; e.g. widths 30, 28, 30 leave the third digit cached.
            for (d in digits) {
                val width = paint.measureText(d)
                val max = maxWidth.coerceAtLeast(width)
                if (max == width) {
                    maxDigitText = d
                }
                maxWidth = max
            }
        } else {
            maxWidth = paint.measureText(digitText)
        }
        this.maxDigitWidth = maxWidth
        this.textSize = paint.textSize
        val fontMetrics = paint.fontMetrics
        // Top to bottom of the font metrics covers the whole line, including overhang, not just
        // the visible glyph.
        this.digitHeight = abs(fontMetrics.bottom - fontMetrics.top)
    }

    fun applyTextSizes() {
        viewBinding.run {
            // Truncated toward zero, e.g. 31.8 px becomes 31.
            val maxDigitWidth = maxDigitWidth.toInt()
            val textSize = textSize

            setViewSize(hourStartTv, maxDigitWidth, textSize)
            setViewSize(hourEndTv, maxDigitWidth, textSize)
            setViewSize(minuteStartTv, maxDigitWidth, textSize)
            setViewSize(minuteEndTv, maxDigitWidth, textSize)
            setViewSize(secondStartTv, maxDigitWidth, textSize)
            setViewSize(secondEndTv, maxDigitWidth, textSize)
            // The colons get the text size but keep their layout width.
            colonStartTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            colonEndTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

            amPmView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, amPmTextSize)
        }
    }

    fun setViewSize(view: TextView, maxDigitWidth: Int, textSize: Float) {
        view.layoutParams.width = maxDigitWidth
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }

    fun applyTextColor(context: Context) {
        // Only the minute cells, the end colon and the second cells get this colour; the hour
        // cells and the start colon keep the layout's colours.
        val primaryTextColor =
            ColorResolver.getAttrColor(context, AttrRes.couiColorPrimaryText)
        viewBinding.apply {
            minuteStartTv.setTextColor(primaryTextColor)
            minuteEndTv.setTextColor(primaryTextColor)
            colonEndTv.setTextColor(primaryTextColor)
            secondStartTv.setTextColor(primaryTextColor)
            secondEndTv.setTextColor(primaryTextColor)
        }
    }

    fun updateTextSize(digitSize: Float, amPmSize: Float = 0.0F) {
        // Ensures amPmView and the cached widest digit exist; on a first call the sizes from
        // calculateSizes are applied and then replaced below.
        ensureInflated()
        var textSize = digitSize

        // amPmSize of 0 or less leaves the am/pm size unchanged. With am/pm visible while
        // hovering, the digits use the default size instead of digitSize.
        amPmView?.let { amPmView ->
            if (amPmSize > 0f) {
                this.amPmTextSize = AppEnv.adjustTextSize(amPmSize)
                // Visibility reflects the last updateAmPm call, so this applies only in 12-hour
                // mode.
                if (amPmView.visibility == View.VISIBLE) {
                    if (isHover) {
                        textSize = defaultTextSize
                    }
                }
            }
        }

        // Re-measures with the cached widest digit at the new size and reapplies it to every cell.
        measureTextSize(textSize)
        applyTextSizes()
    }

    fun applyMarginOffset() {
        if (layoutParams != null) {
            val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
            // The first call adds the offset, e.g. 10 + 200 = 210, and stores 210; a later call
            // with an unchanged margin then finds them equal and adds nothing.
            if (!marginInitialized || marginLayoutParams.topMargin != mMarginTop) {
                marginInitialized = true
                marginLayoutParams.topMargin += mMarginTop
                mMarginTop = marginLayoutParams.topMargin
            }
            // Reassigning the params makes the new margin take effect.
            layoutParams = marginLayoutParams
        }
    }

    /**
     * Reads both am/pm labels and every cell in display order, skipping hidden ones, and joins
     * them with no separators.
     */
    fun getTalkBackMsg(): String {
        ensureInflated()
        return buildString {
            append(getVisibleText(viewBinding.amPmStartTv))
            append(getVisibleText(viewBinding.hourStartTv))
            append(getVisibleText(viewBinding.hourEndTv))
            append(getVisibleText(viewBinding.colonStartTv))
            append(getVisibleText(viewBinding.minuteStartTv))
            append(getVisibleText(viewBinding.minuteEndTv))
            append(getVisibleText(viewBinding.colonEndTv))
            append(getVisibleText(viewBinding.secondStartTv))
            append(getVisibleText(viewBinding.secondEndTv))
            append(getVisibleText(viewBinding.amPmEndTv))
        }
    }

    fun getVisibleText(textView: TextView): String {
        return if (textView.visibility == View.VISIBLE) {
            textView.text.toString()
        } else {
            ""
        }
    }

    fun setVisibilityIfChanged(view: View, visibility: Int) {
        if (view.visibility != visibility) {
            view.visibility = visibility
        }
    }

    /**
     * Only read by updateTextSize, so it must be set before that call.
     */
    fun setIsHover(isHover: Boolean) {
        this.isHover = isHover
    }

    /**
     * Null falls back to NORMAL. It is read only by calculateSizes, which runs once at inflation,
     * so a later change does not resize.
     */
    fun setUiMode(mode: DeviceUtils.LayoutStyle?) {
        uiMode = mode ?: DeviceUtils.LayoutStyle.NORMAL
    }
}
