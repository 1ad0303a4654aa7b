/*
 * Wraps a RecyclerView and forwards each of its scroll-state changes to one replaceable callback,
 * passing the list and the new state.
 */
package com.oplus.alarmclock.behavior

import androidx.recyclerview.widget.RecyclerView

/**
 * Follows the scrolling of the add-city list under the search header and reports each scroll state change
 * (RecyclerView.SCROLL_STATE_*) with the list it came from.
 */
class HeadScaleWithSearchBhv(list: RecyclerView) {
    /**
     * While this is null, state changes are dropped.
     */
    private var listener: ((Any?, Int) -> Unit)? = null

    init {
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                listener?.invoke(recyclerView, newState)
            }
        })
    }

    /**
     * Passing null stops forwarding.
     */
    fun setOnScrollStateChangedListener(listener: ((Any?, Int) -> Unit)?) {
        this.listener = listener
    }
}
