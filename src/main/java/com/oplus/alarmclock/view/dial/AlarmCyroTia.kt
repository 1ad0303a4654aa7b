/*
 * Draws a clock dial on top of BaseDialView: 60 tick marks with an upright hour number on every
 * fifth tick, a second hand and a centre dot. The init block loads colours and mScaleValue-scaled
 * sizes into fields. The lazy paints read those fields when they are first used, which happens
 * during the first onDraw. onMeasure records the smaller side of the view, and onSizeChanged then
 * places the centre and measures the tick and number start heights from the top of that square.
 * setCurrentSecond stores the second and posts a redraw. onDraw paints the ticks, then the hand,
 * then the dot, so the dot ends up on top.
 */
package com.oplus.alarmclock.view.dial

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import com.oneplus.deskclock.R
import dialview.BaseDialView
import font.FontUtils
import themeutil.AttrColorUtils

/**
 * 表盘视图，绘制刻度、数字、秒针和中心圆点。
 */
class AlarmCyroTia @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseDialView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Index 0 maps to 12, giving [12, 1, …, 11]; drawScale reads index i / 5, so tick 15 gives
         * index 3 and the label "3".
         */
        private val HOUR_LABELS = (0..11).map { if (it == 0) 12 else it }
    }

    /**
     * Each paint copies the colours and widths when it is first accessed, so loadColors or
     * loadDimensions calls made after the first draw do not reach paints that are already built.
     */
    private val mSecondPaint: Paint by lazy { getSecondPaint() }
    private val mCirclePaint: Paint by lazy { getCirclePaint() }
    private val mScaleTextPaint: Paint by lazy { getScaleTextPaint() }
    private val mScalePaint: Paint by lazy { getScalePaint() }
    private val mScaleLongPaint: Paint by lazy { getScaleLongPaint() }

    // 需要结合mScaleValue计算大小的变量
    private var secondStrokeWidth: Float = 0f
    private var secondTailLength: Float = 0f
    private var secondCounterLength: Float = 0f
    private var circleRadius: Float = 0f
    private var scaleTextSize: Float = 0f
    private var centerOffset: Float = 0f
    private var scaleStartY: Float = 0f // 表盘刻度起始Y坐标
    private var scaleStrokeWidth: Float = 0f
    private var scaleLongStrokeWidth: Float = 0f
    private var scaleShortLength: Float = 0f
    private var scaleLongLength: Float = 0f
    private var scaleInset: Float = 0f
    private var shadowRadius: Float = 0f
    private var shadowDx: Float = 0f
    private var shadowDy: Float = 0f

    // 其他变量
    private var centerX: Float = 0f // 表盘中心X坐标
    private var centerY: Float = 0f // 表盘中心Y坐标
    private var textBaseY: Float = 0f // 数字基准Y坐标
    private var shadowColor: Int = 0
    private var primaryColor: Int = 0
    private var boostTextColor: Int = 0
    private var scaleColor: Int = 0
    private var scaleLongColor: Int = 0
    private var currentSecond: Int = 0
    private var viewSize: Int = 0

    init {
        loadColors(context)
        loadDimensions(context)
    }

    /**
     * 获取画笔对象
     */
    private fun getCirclePaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = true
        style = Paint.Style.FILL_AND_STROKE
        strokeCap = Paint.Cap.ROUND
        color = primaryColor
    }

    private fun getScaleLongPaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = true
        style = Paint.Style.FILL_AND_STROKE
        strokeWidth = scaleLongStrokeWidth
        color = scaleLongColor
    }

    private fun getScalePaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = true
        style = Paint.Style.FILL_AND_STROKE
        color = scaleColor
        strokeWidth = scaleStrokeWidth
    }

    /**
     * No colour is set here; drawScale assigns boostTextColor before each number is drawn, and the
     * weight is set to 700.
     */
    private fun getScaleTextPaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = true
        textSize = scaleTextSize
        FontUtils.setFontWeight(this, 700)
    }

    private fun getSecondPaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = true
        style = Paint.Style.FILL_AND_STROKE
        strokeCap = Paint.Cap.ROUND
        color = primaryColor
        strokeWidth = secondStrokeWidth
        // shadowDx is never assigned by loadDimensions, so the shadow keeps an x offset of 0 and
        // is shifted only by shadowDy.
        setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
    }

    /**
     * 绘制中心圆点
     */
    fun drawCenterCircle(canvas: Canvas) {
        canvas.drawCircle(centerX, centerY, circleRadius, mCirclePaint)
    }

    /**
     * 绘制表盘刻度
     */
    fun drawScale(canvas: Canvas) {
        val totalTicks = 60
        // 360 / 60 divides exactly to 6, so integer division loses nothing.
        val anglePerTick = 360 / totalTicks

        for (i in 0 until totalTicks) {
            canvas.save()
            // Each mark is drawn as a vertical segment that runs down from scaleStartY at the top
            // of the dial, and this rotation about the centre moves it to its place around the
            // dial.
            canvas.rotate(i * anglePerTick.toFloat(), centerX, centerY)
            if (i % 5 == 0) {
                canvas.drawLine(centerX, scaleStartY, centerX, scaleStartY + scaleLongLength, mScaleLongPaint)
                val timeText = HOUR_LABELS[i / 5].toString()
                val textBounds = Rect()
                mScaleTextPaint.getTextBounds(timeText, 0, timeText.length, textBounds)
                // This counter-rotates by the same angle around the label's middle point, so the
                // number stays upright while still sitting at its rotated position; at i = 15
                // (90°) that point lies at the three o'clock side.
                canvas.rotate(-i * anglePerTick.toFloat(), centerX, textBaseY + textBounds.height() / 2f)
                mScaleTextPaint.color = boostTextColor
                // The baseline sits at textBaseY plus the text height, so the glyphs span roughly
                // textBaseY to textBaseY + height, centred on the pivot used for the
                // counter-rotation.
                canvas.drawText(timeText, centerX - textBounds.width() / 2f, textBaseY + textBounds.height(), mScaleTextPaint)
            } else {
                canvas.drawLine(centerX, scaleStartY, centerX, scaleStartY + scaleShortLength, mScalePaint)
            }
            // restore undoes both rotations, so every tick starts again from an unrotated canvas.
            canvas.restore()
        }
    }

    /**
     * 绘制秒针，仅秒针部分
     */
    fun drawSecondHand(canvas: Canvas) {
        // 6° per second: second 15 turns the hand 90° so it points to three o'clock.
        val secondAngle = currentSecond * 6f
        canvas.save()
        canvas.rotate(secondAngle, centerX, centerY)
        // At 0° the line reaches secondTailLength above the centre, toward 12, and
        // secondCounterLength below it.
        canvas.drawLine(centerX, centerY + secondCounterLength, centerX, centerY - secondTailLength, mSecondPaint)
        canvas.restore()
    }

    /**
     * 加载颜色资源
     */
    fun loadColors(context: Context) {
        context.resources?.apply {
            // The primary colour is read from a theme attribute, so it follows the context's
            // theme; the other colours are fixed colour resources.
            primaryColor = AttrColorUtils.getAttrColor(context, R.attr.couiColorPrimary)
            boostTextColor = getColor(R.color.dial_clock_scale_boost_text_color, null)
            scaleColor = getColor(R.color.dial_clock_scale_color, null)
            scaleLongColor = getColor(R.color.dial_clock_scale_long_start_color, null)
            shadowColor = getColor(R.color.hour_minute_shadow_color, null)
        }
    }

    fun loadDimensions(context: Context) {
        context.resources?.apply {
            // Every size is its resource value times mScaleValue, so with an mScaleValue of 0.5
            // every stroke, length and the text size halve; the getDimensionPixelSize entries are
            // rounded to whole pixels before scaling.
            secondStrokeWidth = getDimensionPixelSize(R.dimen.layout_dp_2_87) * mScaleValue
            secondTailLength = getDimensionPixelSize(R.dimen.layout_dp_98) * mScaleValue
            secondCounterLength = getDimensionPixelSize(R.dimen.layout_dp_11) * mScaleValue
            circleRadius = getDimension(R.dimen.layout_dp_3_82) * mScaleValue
            scaleTextSize = getDimension(R.dimen.dial_clock_dial_scale_text_size) * mScaleValue
            centerOffset = getDimensionPixelSize(R.dimen.layout_dp_23_83) * mScaleValue
            scaleStrokeWidth = getDimension(R.dimen.layout_dp_1_42) * mScaleValue
            scaleShortLength = getDimensionPixelSize(R.dimen.layout_dp_5_66) * mScaleValue
            scaleInset = getDimensionPixelSize(R.dimen.layout_dp_11_13) * mScaleValue
            scaleLongStrokeWidth = getDimension(R.dimen.layout_dp_2_13) * mScaleValue
            scaleLongLength = getDimensionPixelSize(R.dimen.layout_dp_8_5) * mScaleValue
            shadowRadius = getDimension(R.dimen.layout_dp_10) * mScaleValue
            shadowDy = getDimension(R.dimen.layout_dp_4) * mScaleValue
        }
    }

    /**
     * 更新秒针角度并刷新视图
     */
    fun setCurrentSecond(hour: Int, minute: Int, second: Int) {
        // Only the second is stored, and postInvalidate also allows the call from a thread other
        // than the UI thread.
        currentSecond = second
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        drawScale(canvas)
        drawSecondHand(canvas)
        drawCenterCircle(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Using the smaller side keeps the dial inside a square that fits both dimensions.
        viewSize = minOf(width, height)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2f
        centerY = h / 2f
        // Both values are measured from the top of that centred square: for a 400×600 view,
        // viewSize is 400 and centerY is 300, so the top edge is 100 and scaleStartY is 100 +
        // scaleInset. This relies on onMeasure having already set viewSize.
        textBaseY = centerY - viewSize / 2f + centerOffset
        scaleStartY = centerY - viewSize / 2f + scaleInset
    }
}
