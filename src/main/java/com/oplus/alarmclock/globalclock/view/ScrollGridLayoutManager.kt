/*
 * A flag set by setCanScrollVertically is combined with the grid's own answer.
 */
package com.oplus.alarmclock.globalclock.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** A grid layout manager whose vertical scrolling can be switched off. */
class ScrollGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {
    private var canScroll = true

    fun setCanScrollVertically(enabled: Boolean) {
        canScroll = enabled
    }

    /**
     * Both must hold: the flag can block vertical scrolling but never enables it for a horizontal
     * grid.
     */
    override fun canScrollVertically(): Boolean = canScroll && super.canScrollVertically()
}
