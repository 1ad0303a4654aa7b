/*
 * Shows at most one snooze/dismiss view, added to the window manager of the activity that last
 * built one. createSlideView must run before show, because show returns silently while no window
 * manager is known. Each button hides the view before calling the listener, so the view is gone
 * before the alarm action runs. showing follows show and hide, but setShowing can overwrite it
 * from outside.
 */
package com.oplus.alarmclock.alert

import android.app.Activity
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import alarm.Alarm
import com.oplus.alarmclock.R
import log.Logger

/**
 * The snooze / dismiss view shown in the window of a closed device case (smart cover) while an alarm rings.
 */
object AlarmSlideController {
    private const val TAG = "AlarmSlideController"

    interface SlideListener {
        fun onSnoozeSlide()
        fun onDismissSlide()
    }

    /**
     * slideView is set only once addView succeeds, and windowManager comes from the latest
     * createSlideView.
     */
    private var slideView: View? = null
    private var windowManager: WindowManager? = null
    private var showing = false

    fun createSlideView(activity: Activity, alarm: Alarm?, listener: SlideListener): View {
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.setBackgroundColor(activity.getColor(R.color.alarm_alert_background))
        val label = TextView(activity)
        // A null alarm or a null message gives an empty label.
        label.text = alarm?.message ?: ""
        label.setTextColor(activity.getColor(R.color.alarm_alert_text))
        layout.addView(label)
        val snooze = Button(activity)
        snooze.setText(R.string.alarm_snooze)
        snooze.setOnClickListener { hide(); listener.onSnoozeSlide() }
        layout.addView(snooze)
        val dismiss = Button(activity)
        dismiss.setText(R.string.alarm_dismiss)
        dismiss.setOnClickListener { hide(); listener.onDismissSlide() }
        layout.addView(dismiss)
        // A later createSlideView replaces this with that activity's window manager.
        windowManager = activity.windowManager
        return layout
    }

    fun show(view: View) {
        // Removing the old view first keeps at most one view attached. Showing the same view again
        // removes it and adds it back.
        hide()
        val wm = windowManager ?: return
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.OPAQUE
        )
        try {
            wm.addView(view, params)
            slideView = view
            showing = true
        } catch (e: RuntimeException) {
            Logger.error(TAG, "show: " + e.message)
        }
    }

    fun hide() {
        // With no view shown there is nothing to remove, so a repeated hide does nothing.
        val view = slideView ?: return
        try {
            windowManager?.removeView(view)
        } catch (e: RuntimeException) {
            Logger.error(TAG, "hide: " + e.message)
        }
        // Reset even when removeView threw, so the next show starts clean.
        slideView = null
        showing = false
    }

    fun setShowing(showing: Boolean) {
        this.showing = showing
    }

    fun isShowing(): Boolean = showing
}
