/*
 * Routes the one-argument setTextSize to the pixel unit instead of the default scaled-pixel unit,
 * so 42f gives 42 px whatever the user's font scale is.
 */
package com.oplus.alarmclock.view.dial

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * The message line under the dial (date and zone). setTextSize(float) takes pixels, as its callers
 * pass Resources.getDimension values.
 */
class AlarmCyroTiaMsgTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun setTextSize(size: Float) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
