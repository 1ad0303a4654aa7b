/*
 * The same switch as the grid manager, applied to a plain list.
 */
package com.oplus.alarmclock.globalclock.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A linear layout manager whose vertical scrolling can be switched off. */
class ScrollLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    private var canScroll = true

    fun setCanScrollVertically(enabled: Boolean) {
        canScroll = enabled
    }

    /**
     * Switching it on only restores the normal answer; a horizontal list still cannot scroll
     * vertically.
     */
    override fun canScrollVertically(): Boolean = canScroll && super.canScrollVertically()
}
