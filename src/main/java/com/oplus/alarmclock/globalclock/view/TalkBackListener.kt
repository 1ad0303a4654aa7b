/*
 * Set as a view's delegate, it shows one listener every accessibility event the view starts; with
 * a null listener it acts as the default delegate.
 */
package com.oplus.alarmclock.globalclock.view

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat

/** Accessibility delegate that hands each event of its view to a listener before it is sent. */
class TalkBackListener : AccessibilityDelegateCompat() {
    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onInitializeAccessibilityEvent(host: View, event: AccessibilityEvent) {
        // The listener runs before the default setup, so any fields the view fills in itself are
        // set after it and win.
        listener?.onTalkBackEvent(host, event)
        super.onInitializeAccessibilityEvent(host, event)
    }

    interface Listener {
        fun onTalkBackEvent(view: View, event: AccessibilityEvent)
    }
}
