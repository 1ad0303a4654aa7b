/*
 * Drives press highlighting for views from raw touch events by wrapping each view in a cached
 * PressTarget. onTouch presses the target on down and releases it on up or cancel; with long-press
 * feedback on, a runnable posted for 200 ms releases the highlight even while the finger stays
 * down. reset clears the cache, the remembered view and target, and any pending runnable.
 */
package app.worldclock.citylist

import android.view.MotionEvent
import android.view.View
import java.lang.ref.WeakReference
import pressfeedback.PressTarget

class TouchHoldHelper {
    /**
     * Keyed by view hashCode with weak values, so a collected PressTarget is simply rebuilt on the
     * next touch.
     */
    private val pendingTargets by lazy { newTargetMap() }
    private var currentTarget: PressTarget? = null
    private var targetView: WeakReference<View>? = null
    private var pressed = false
    /**
     * Created once so postDelayed and removeCallbacks refer to the same Runnable instance; a fresh
     * one each time could not be removed.
     */
    private val longPressRunnable by lazy { createLongPressTask(this) }

    fun reset() {
        pendingTargets.clear()
        currentTarget = null
        targetView?.get()?.removeCallbacks(longPressRunnable)
        targetView = null
    }

    /**
     * pressedValue is forwarded to the target, while the pressed field takes its opposite.
     */
    private fun dispatchPressState(target: PressTarget?, pressedValue: Boolean) {
        if (pressedValue) {
            pressed = false
            target?.setPressed(true)
            return
        }
        pressed = true
        target?.setPressed(false)
    }

    fun onTouch(view: View, event: MotionEvent, enableLongPressFeedback: Boolean) {
        var target = pendingTargets[view.hashCode()]?.get()
        if (target == null) {
            target = PressTarget(view, 0)
            pendingTargets[view.hashCode()] = WeakReference(target)
        }
        // The last touched view and its target are remembered for reset and the long-press
        // timeout.
        currentTarget = target
        targetView = WeakReference(view)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dispatchPressState(target, true)
                if (enableLongPressFeedback) {
                    view.postDelayed(longPressRunnable, 200)
                }
            }

            // Removing the callback stops a pending timeout from firing after the gesture ends.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                dispatchPressState(target, false)
                view.removeCallbacks(longPressRunnable)
            }
        }
    }

    companion object {
        private fun createLongPressTask(helper: TouchHoldHelper): Runnable {
            return Runnable {
                onLongPressTimeout(helper)
            }
        }

        /**
         * Releases the highlight of the most recently touched target 200 ms after ACTION_DOWN.
         */
        private fun onLongPressTimeout(helper: TouchHoldHelper) {
            helper.dispatchPressState(helper.currentTarget, pressedValue = false)
        }

        private fun newTargetMap(): MutableMap<Int, WeakReference<PressTarget>> {
            return mutableMapOf()
        }
    }
}
