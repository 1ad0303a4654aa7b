/*
 * Hosts alarm editing in a bottom-sheet panel and routes outside events into an AlarmEditState,
 * which is rebuilt from the saved Bundle or created from the launching Intent at construction.
 * Permission results, activity results and time broadcasts are all forwarded to that state's
 * delegate, or through the delegate to its presenter. A TimeBroadcastReceiver is registered once
 * the fragment is attached and unregistered on dismiss. The UI mode passed in decides which sizing
 * call the init block makes.
 */
package com.oplus.alarmclock.alarmclock

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.WindowManager
import com.coui.appcompat.panel.b_2
import com.oplus.alarmclock.R
import com.oplus.alarmclock.AlarmClockApplication
import com.oplus.alarmclock.utils.UiModeHolder.UiMode
import logging.AppLogger
import java.lang.ref.WeakReference

class AddAlarmBottomSheetDialogFragment(
    private val savedState: Bundle?,
    private val mIntent: Intent,
    private val mUiMode: UiMode,
) : b_2() {

    companion object {
        private const val TAG = "AddAlarmBottomSheetDialogFragment"
    }

    /**
     * The elvis fallback runs when savedState is null and also when restore returns null, so
     * alarmState is never null.
     */
    private var alarmState: AlarmEditState = savedState
        ?.let { AlarmEditState.restore(it, mIntent) }
        ?: AlarmEditState(mIntent)

    private var timeReceiver: TimeBroadcastReceiver? = null

    init {
        // Application resources are used because the fragment has no context of its own during
        // construction.
        if (isLargeLayout()) {
            val width = AlarmClockApplication.getInstance().resources.getDimensionPixelOffset(R.dimen.layout_dp_800)
            U(width)
        } else {
            V(true)
        }
        W(alarmState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered here, not in init: the activity is known only once the fragment is attached.
        registerTimeReceiver()
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing the field after unregistering stops a second dismiss from unregistering the
        // same receiver twice.
        timeReceiver?.let { receiver ->
            activity?.unregisterReceiver(receiver)
            timeReceiver = null
        }
        onDestroy()
    }

    fun getAlarmEditState(): AlarmEditState = alarmState

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Cancelling by an outside touch starts disabled and is set back to true only inside the
        // block passed to T1.
        L()?.apply {
            setCanceledOnTouchOutside(false)
            I1(false)
            T1 {
                setCanceledOnTouchOutside(true)
                I1(true)
            }
        }
        return dialog
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        AppLogger.d(TAG, "onRequestPermissionsResult")
        // When no delegate exists yet, the permission result is only logged and then dropped.
        alarmState.delegate?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun isLargeLayout(): Boolean {
        // True only for the two large modes; any other mode takes the V(true) branch in init.
        return UiMode.LARGE_HORIZONTAL == mUiMode || UiMode.LARGE_VERTICAL == mUiMode
    }

    fun registerTimeReceiver() {
        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_TIME_TICK)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
            addAction(Intent.ACTION_TIME_CHANGED)
        }
        // If the fragment is not attached, nothing is registered and timeReceiver stays null, so
        // dismiss then has nothing to unregister.
        activity?.let { activity ->
            timeReceiver = TimeBroadcastReceiver(activity)
            // Only broadcasters that hold the named permission can reach this receiver.
            activity.registerReceiver(timeReceiver, intentFilter, "oppo.permission.OPPO_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        alarmState.delegate?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 广播接收器，监听屏幕、时间和时区变化
     */
    inner class TimeBroadcastReceiver(activity: Activity) : BroadcastReceiver() {

        /**
         * The weak reference stops the receiver from keeping the activity alive, so onReceive has
         * to handle a null activity.
         */
        private var activityRef: WeakReference<Activity> = WeakReference(activity)

        override fun onReceive(context: Context, intent: Intent) {
            val activity = activityRef.get()
            val action = intent.action
            AppLogger.d(TAG, "Receive action: $action")

            when (action) {
                Intent.ACTION_SCREEN_OFF -> {
                    // setFlags(0, mask) clears just FLAG_SHOW_WHEN_LOCKED, and it is skipped while
                    // the activity is finishing.
                    if (activity != null && !activity.isFinishing) {
                        activity.window.setFlags(0, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
                    }
                }

                // ACTION_TIME_TICK arrives once a minute, so the presenter's displayed time is
                // refreshed at that rate.
                Intent.ACTION_TIME_TICK -> alarmState.delegate?.presenter?.updateTime()

                Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED -> {
                    alarmState.delegate?.presenter?.timeChangeHandler?.refresh()
                }
            }
        }
    }
}
