/*
 * Claims every gesture that starts inside it. On each down event it asks its ancestors not to
 * intercept, so the pager cannot take the gesture over, and the layout's own intercept logic then
 * runs as usual.
 */
package com.oplus.alarmclock.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Root of a page's scrolling content: a ConstraintLayout that keeps a nested vertical scroll of its
 * list from being taken over by the horizontal pager around it.
 */
open class NestedScrollableHost @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    override fun onInterceptTouchEvent(ev: android.view.MotionEvent): Boolean {
        if (ev.actionMasked == android.view.MotionEvent.ACTION_DOWN) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.onInterceptTouchEvent(ev)
    }
}
