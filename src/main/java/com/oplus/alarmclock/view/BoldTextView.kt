/*
 * Draws a text view's glyphs in a simulated bold weight by painting them both filled and outlined.
 * The outline width comes from a dimension resource unless the layout sets the boldStrokeWidth
 * attribute.
 */
package com.oplus.alarmclock.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.oplus.alarmclock.R
import kotlin.jvm.JvmOverloads

class BoldTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        // 加粗样式以画线的方式呈现
        paint.style = Paint.Style.FILL_AND_STROKE
        // 加粗效果
        val resources = context.resources
        if (resources != null) {
            var strokeWidth = resources.getDimension(R.dimen.layout_dp_070)
            if (attrs != null) {
                val typedArray = resources.obtainAttributes(attrs, R.styleable.BoldTextView)
                // If the layout omits boldStrokeWidth, the default stroke width from resources is
                // kept.
                strokeWidth = typedArray.getDimension(R.styleable.BoldTextView_boldStrokeWidth, strokeWidth)
                // Recycling returns the typed array to the shared pool, so the attribute must be
                // read before this call.
                typedArray.recycle()
            }
            // The stroke is centred on each glyph outline, so glyphs thicken by about half this
            // width on each side.
            paint.strokeWidth = strokeWidth
        }
    }
}
