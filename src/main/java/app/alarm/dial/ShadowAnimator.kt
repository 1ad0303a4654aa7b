/*
 * Plays a one-time entrance animation on a clock dial. bindViews stores the views and a
 * DialViewSwitcher. startShadow then hides them with resetAlpha, fades and scales up the table and
 * water views, and rotates the three hands back from a negative angle to zero while fading them
 * in. Every animation comes from runAnimator with a fresh ValueAnimator, set up by a companion
 * helper whose end and cancel listeners restore alpha or scale to 1. Only animators made with
 * track=true go into animators for cancelAnimators, and every call startShadow makes passes false.
 * The ClockDialUpdater's hour/minute setting is turned off at start and back on when the second
 * hand's rotation ends or is cancelled.
 */
package app.alarm.dial

import alarm.util.ChannelProvider
import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.PathInterpolator
import com.oplus.alarmclock.view.dial.AlarmCyroTiaHour
import com.oplus.alarmclock.view.dial.AlarmCyroTiaMinute
import com.oplus.alarmclock.view.dial.AlarmCyroTiaSecond
import com.oplus.alarmclock.view.dial.AlarmCyroTiaTable
import com.oplus.alarmclock.view.dial.AlarmDialView
import com.oplus.alarmclock.view.dial.OOSAlarmCyroTiaTable
import com.oplus.alarmclock.view.dial.OOSWaterClockView
import com.oplus.alarmclock.view.water.WaterClockView
import log.Logger
import android.animation.AnimatorListenerAdapter
import anim.SmoothInterpolator
import java.util.ConcurrentModificationException

class ShadowAnimator {
    /**
     * The view fields are set by bindViews and cleared by resetAll; each animation method skips
     * any that are null.
     */
    private var dialTable: AlarmCyroTiaTable? = null
    private var oosDialTable: OOSAlarmCyroTiaTable? = null
    private var hourHand: AlarmCyroTiaHour? = null
    private var minuteHand: AlarmCyroTiaMinute? = null
    private var secondHand: AlarmCyroTiaSecond? = null
    private var waterClock: WaterClockView? = null
    private var oosWaterClock: OOSWaterClockView? = null
    private var dialSwitcher: DialViewSwitcher? = null
    private var startGuard = 0
    /**
     * Holds only animators created with track=true. It is built on first access, so
     * cancelAnimators on a fresh instance just creates and iterates an empty list.
     */
    val animators: ArrayList<ValueAnimator> by lazy { createAnimatorList() }

    fun startShadow(updater: ClockDialUpdater?) {
        val channel = ChannelProvider.getInstance()
        // On light OS nothing animates and hour/minute is enabled at once; this check comes before
        // the guard, so it runs on every call.
        if (channel.isLightOs) {
            Logger.debug("ShadowManager", "light os can't start shadow anim.")
            updater?.setHourMinuteEnabled(true)
            return
        }
        // startGuard is only ever incremented, so the sequence runs at most once per instance. The
        // guard is used up even when dialSwitcher is still null.
        if (startGuard == 0) {
            startGuard++
            val state = dialSwitcher ?: return
            if (state.isTextModel) {
                updater?.setHourMinuteEnabled(true)
            } else if (updater != null) {
                updater.setHourMinuteEnabled(false)
                // Must run before the animators start: the alpha animators wait 180 ms before
                // their first update, so without this the views would show at their old alpha
                // during the delay.
                resetAlpha()
                startTableAnimations()
                rotateHourHand(updater)
                rotateMinuteHand(updater)
                rotateSecondHand(updater)
                startWaterAnimations()
            }
        }
    }

    fun rotateHourHand(updater: ClockDialUpdater) {
        startRotation(hourHand, 60f, updater, false, false)
    }

    fun rotateMinuteHand(updater: ClockDialUpdater) {
        startRotation(minuteHand, 120f, updater, false, false)
    }

    /**
     * Only the second hand passes notifyOnEnd=true, so its rotation ending or being cancelled is
     * what re-enables hour/minute on the updater.
     */
    fun rotateSecondHand(updater: ClockDialUpdater) {
        startRotation(secondHand, 30f, updater, true, false)
    }

    /**
     * Rotates target from -rotateAngle to 0, for example 120f runs -120 to 0 degrees over 1033 ms
     * after a 180 ms delay, and fades it in at the same time. That fade is never tracked, whatever
     * track is.
     */
    fun startRotation(
        target: View?, rotateAngle: Float,
        updater: ClockDialUpdater, notifyOnEnd: Boolean, track: Boolean
    ) {
        when (target) {
            null -> return
            else -> {
                runAnimator(track, floatArrayOf(-rotateAngle, 0f)) {
                    setupRotateAnimator(target, notifyOnEnd, updater, it)
                }
                startAlphaAnimation(target, false, false)
            }
        }
    }

    fun startAlphaAnimation(target: View?, isStandardDial: Boolean, track: Boolean) {
        when (target) {
            null -> return
            else -> {
                // A standard dial fades over 500 ms on a (0.52, 0, 0.68, 1) curve, anything else
                // over 333 ms on (0, 0, 0.1, 1); both go from 0 to 1 after 180 ms.
                val interpolator = when {
                    isStandardDial -> PathInterpolator(0.52f, 0f, 0.68f, 1f)
                    else -> PathInterpolator(0f, 0f, 0.1f, 1f)
                }
                runAnimator(track, floatArrayOf(0f, 1f)) {
                    setupAlphaAnimator(isStandardDial, interpolator, target, it)
                }
            }
        }
    }

    fun startScaleDown(target: View?, track: Boolean) {
        when (target) {
            null -> return
            else -> {
                // Scale is set to 0.95 now so the view is already shrunk during the 180 ms start
                // delay, before the animator's first update.
                target.scaleX = 0.95f
                target.scaleY = 0.95f
                runAnimator(track, floatArrayOf(0.95f, 1f)) {
                    setupScaleAnimator(target, it)
                }
            }
        }
    }

    fun startTableAnimations() {
        // Each table view gets the 500 ms standard fade plus the 0.95 to 1 scale.
        dialTable?.let { startAlphaAnimation(it, true, false); startScaleDown(it, false) }
        oosDialTable?.let { startAlphaAnimation(it, true, false); startScaleDown(it, false) }
    }

    fun startWaterAnimations() {
        // Water views fade in over 180 ms with no start delay, unlike every other animator here,
        // while scaling up like the tables.
        waterClock?.let { view ->
            runAnimator(false, floatArrayOf(0f, 1f)) { setupWaterAlpha(view, it) }
            startScaleDown(view, false)
        }
        oosWaterClock?.let { view ->
            runAnimator(false, floatArrayOf(0f, 1f)) { setupOosWaterAlpha(view, it) }
            startScaleDown(view, false)
        }
    }

    /**
     * config runs before start so that timing, interpolator and listeners are in place for the
     * first frame.
     */
    fun runAnimator(track: Boolean, values: FloatArray, config: (ValueAnimator) -> Unit) {
        val animator = createAnimator(track).apply { setFloatValues(*values) }
        config.invoke(animator)
        animator.start()
    }

    /**
     * Untracked animators are never added to animators, so cancelAnimators cannot reach them.
     */
    fun createAnimator(track: Boolean) = ValueAnimator().apply {
        if (track) animators.add(this)
    }

    /**
     * Cancelling fires each animator's listeners before they are removed, so views get their alpha
     * or scale restored and the updater may be re-enabled. If a ConcurrentModificationException
     * occurs, it is only logged and the list is not cleared.
     */
    fun cancelAnimators() {
        try {
            for (animator in animators) {
                animator.apply {
                    if (isRunning) cancel()
                    removeAllListeners()
                    removeAllUpdateListeners()
                }
            }
            animators.clear()
        } catch (e: ConcurrentModificationException) {
            Logger.debug("ShadowManager", "clearAnimator e:$e")
        }
    }

    fun bindViews(
        dial: AlarmDialView?,
        hour: AlarmCyroTiaHour?,
        minute: AlarmCyroTiaMinute?,
        second: AlarmCyroTiaSecond?,
        water: AlarmDialView?,
        switcher: DialViewSwitcher?
    ) {
        // A null dial clears both table fields. A non-null dial sets only the field of its own
        // type, so the other keeps whatever it held before.
        if (dial == null) {
            oosDialTable = null
            dialTable = null
        }
        when (dial) {
            is AlarmCyroTiaTable -> dialTable = dial
            is OOSAlarmCyroTiaTable -> oosDialTable = dial
        }
        hourHand = hour
        minuteHand = minute
        secondHand = second
        // Water views are never cleared here. One of a matching type replaces its field; any other
        // value, including null, leaves both fields as they were.
        when (water) {
            is WaterClockView -> waterClock = water
            is OOSWaterClockView -> oosWaterClock = water
        }
        dialSwitcher = switcher
    }

    fun resetAlpha() {
        dialTable?.alpha = 0f
        oosDialTable?.alpha = 0f
        secondHand?.alpha = 0f
        hourHand?.alpha = 0f
        minuteHand?.alpha = 0f
        waterClock?.alpha = 0f
        oosWaterClock?.alpha = 0f
    }

    /**
     * Runs later through post, so width is read at that time. The pivot is the top centre, for
     * example width 400 gives (200, 0), so the view scales toward its top edge.
     */
    fun applyScaleNow(view: View, scale: Float) {
        view.post {
            view.pivotX = view.width / 2f
            view.pivotY = 0f
            view.scaleX = scale
            view.scaleY = scale
        }
    }

    /**
     * startGuard is not reset, so after resetAll startShadow still starts no animation on this
     * instance; only the light OS branch and its updater call remain active.
     */
    fun resetAll() {
        cancelAnimators()
        dialTable = null
        oosDialTable = null
        hourHand = null
        minuteHand = null
        secondHand = null
        waterClock = null
        oosWaterClock = null
        dialSwitcher = null
    }

    /**
     * Forces full opacity on both end and cancel, so an interrupted fade never leaves the view
     * hidden.
     */
    class AlphaResetListener(private val target: View) : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animator: Animator) {
            target.alpha = 1f
        }

        override fun onAnimationEnd(animator: Animator) {
            target.alpha = 1f
        }
    }

    companion object {
        fun createAnimatorList(): ArrayList<ValueAnimator> = arrayListOf()

        fun setupRotateAnimator(
            target: View,
            notifyOnEnd: Boolean,
            updater: ClockDialUpdater,
            animator: ValueAnimator
        ) = with(animator) {
            startDelay = 180L
            duration = 1033L
            interpolator = PathInterpolator(0.35f, 0.51f, 0f, 1f)
            addUpdateListener { updateRotation(target, it) }
            addListener(CancelNotifyListener(notifyOnEnd, updater))
        }

        fun updateRotation(target: View, it: ValueAnimator) {
            // The cast holds because runAnimator always fills values with setFloatValues.
            target.rotation = it.animatedValue as Float
        }

        fun setupAlphaAnimator(
            isStandardDial: Boolean,
            interpolator: PathInterpolator,
            target: View,
            animator: ValueAnimator
        ) {
            animator.apply {
                startDelay = 180L
                duration = if (isStandardDial) 500L else 333L
                this.interpolator = interpolator
                addUpdateListener { updateAlpha(target, it) }
                addListener(AlphaResetListener(target))
            }
        }

        fun updateAlpha(target: View, animator: ValueAnimator) {
            target.alpha = animator.animatedValue as Float
        }

        fun setupScaleAnimator(target: View, animator: ValueAnimator) {
            with(animator) {
                startDelay = 180L
                duration = 1033L
                interpolator = SmoothInterpolator()
                addUpdateListener { updateScale(target, it) }
                addListener(ScaleResetListener(target))
            }
        }

        fun updateScale(target: View, animator: ValueAnimator) {
            val value = animator.animatedValue as Float
            target.scaleX = value
            target.scaleY = value
        }

        fun setupWaterAlpha(target: WaterClockView, animator: ValueAnimator) {
            with(animator) {
                duration = 180L
                interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)
                addUpdateListener { updateWaterAlpha(target, it) }
                addListener(WaterAlphaListener(target))
            }
        }

        fun updateWaterAlpha(target: WaterClockView, animator: ValueAnimator) {
            target.alpha = animator.animatedValue as Float
        }

        fun setupOosWaterAlpha(target: OOSWaterClockView, animator: ValueAnimator) {
            with(animator) {
                duration = 180L
                interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)
                addUpdateListener { updateOosWaterAlpha(target, it) }
                addListener(OosWaterAlphaListener(target))
            }
        }

        fun updateOosWaterAlpha(target: OOSWaterClockView, animator: ValueAnimator) {
            target.alpha = animator.animatedValue as Float
        }
    }

    /**
     * Enables hour/minute only when notifyOnEnd is true. A cancelled, already-started animator
     * reports both cancel and end, so setHourMinuteEnabled(true) can run twice.
     */
    class CancelNotifyListener(
        private val notifyOnEnd: Boolean,
        private val updater: ClockDialUpdater
    ) : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animator: Animator) {
            if (notifyOnEnd) updater.setHourMinuteEnabled(true)
        }

        override fun onAnimationEnd(animator: Animator) {
            if (notifyOnEnd) updater.setHourMinuteEnabled(true)
        }
    }

    /**
     * Puts scale back to 1 whether the animation ends or is cancelled, undoing the 0.95 start.
     */
    class ScaleResetListener(private val target: View) : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animator: Animator) {
            target.scaleX = 1f
            target.scaleY = 1f
        }

        override fun onAnimationEnd(animator: Animator) {
            target.scaleX = 1f
            target.scaleY = 1f
        }
    }

    /**
     * Restores full alpha on end or cancel and logs which one happened.
     */
    class WaterAlphaListener(private val target: WaterClockView) : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animator: Animator) {
            target.alpha = 1f
            Logger.debug("ShadowManager", "startAlpha Shadow cancel")
        }

        override fun onAnimationEnd(animator: Animator) {
            target.alpha = 1f
            Logger.debug("ShadowManager", "startAlpha mShadow end")
        }
    }

    class OosWaterAlphaListener(private val target: OOSWaterClockView) :
        AnimatorListenerAdapter() {
        override fun onAnimationCancel(animator: Animator) {
            target.alpha = 1f
            Logger.debug("ShadowManager", "startAlpha Shadow cancel")
        }

        override fun onAnimationEnd(animator: Animator) {
            target.alpha = 1f
            Logger.debug("ShadowManager", "startAlpha mOOSShadow end")
        }
    }
}
