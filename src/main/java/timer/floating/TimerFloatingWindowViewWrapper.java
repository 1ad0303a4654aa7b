/*
 * Shows a timer alert as a floating window and routes the several ways an alert can end into one
 * stop path: onTimerDone tells the callback the timer finished, then stopRinging stops the ringing
 * service and dismisses the floating view. Stop requests arrive from in-process broadcasts, a
 * system screen-off broadcast, a screen-state signal and restart events from the base view. Some
 * of these act at once, while others queue message 1 on stopHandler so that repeated requests
 * collapse into one stop. The constructor sets up the receivers and the screen-state subscription,
 * and unregisterReceivers must later tear them down.
 */
package timer.floating;

import a6.FloatingWindowView;
import a6.TimerCallback;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oplus.alarmclock.timer.TimerFloatingViewService;
import com.oplus.alarmclock.timer.TimerKlaxon;
import com.oplus.alarmclock.timer.TimerNotificationReceiver;

import alarm.util.AppStateUtils;
import alarm.util.FloatingWindowUtils;

import m8.PendingIntentFlags;

import log.Logger;

import ta.ScreenStateMonitor;
import ta.ScreenStateSubscription;

public class TimerFloatingWindowViewWrapper extends FloatingWindowView {
    /**
     * Receives the hidden, stop-alert and finished events, and supplies the saved window position
     * on rotation.
     */
    public final TimerCallback callback;
    /**
     * Set only by onRestartRequested; stopAlarmService passes it to dismissFloatingView, so a stop
     * that follows a restart request carries that flag.
     */
    public boolean restartRequested = false;
    private static final String TAG = "TimerFloatingWindowViewWrapper";
    public LocalBroadcastManager localBroadcastManager;
    /**
     * A screen-off counts only when AppStateUtils attributes it to the user; other screen-offs are
     * just logged.
     */
    public final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.verbose(TAG, "Received broadcast:" + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action) && AppStateUtils.isScreenOffByUser()) {
                Logger.verbose(TAG, "screen off by user return.");
                // The constructor registers the receivers before it assigns stopHandler, so the
                // handler can still be null here. Removing message 1 before posting it keeps at
                // most one stop queued.
                if (stopHandler != null) {
                    stopHandler.removeMessages(1);
                    stopHandler.sendEmptyMessage(1);
                }
            }
        }
    };
    public final BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.verbose(TAG, "Received broadcast:" + action);
            // The first case defers the stop to stopHandler. The other two stop at once and drop
            // any queued stop message, so the handler does not run onTimerDone and stopRinging a
            // second time.
            switch (action) {
                case "OPLUS_TIMER_STOP_ALERT":
                    if (stopHandler != null) {
                        stopHandler.removeMessages(1);
                        stopHandler.sendEmptyMessage(1);
                    }
                    break;
                // Reports onStopAlert, not onTimerFinished, to the callback before it stops
                // ringing.
                case "com.oplus.alarmclock.Timer.STOP_TIMER_ALERT":
                    handleStopAlert();
                    stopRinging();
                    if (stopHandler != null) {
                        stopHandler.removeMessages(1);
                    }
                    break;
                case "timer_alert_timeout":
                    onTimerDone();
                    stopRinging();
                    if (stopHandler != null) {
                        stopHandler.removeMessages(1);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Guards registration and unregistration, so a second unregisterReceivers call skips the
     * unregister calls.
     */
    public boolean receiversRegistered = false;
    /**
     * Still null when the constructor passes it to ScreenStateMonitor.register; the returned token
     * is later handed back on unregister.
     */
    public ScreenStateSubscription resumeToken;
    public final TimerStopHandler stopHandler;

    /**
     * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
     * builds the wrapper. Message 1 is the single stop request.
     */
    public class TimerStopHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                Logger.debug(TAG, "MSG_STOP_TIMER");
                TimerFloatingWindowViewWrapper.this.onTimerDone();
                TimerFloatingWindowViewWrapper.this.stopRinging();
            }
            super.handleMessage(message);
        }
    }

    /**
     * Registers the in-process alert receiver and the screen-off receiver, creates stopHandler,
     * broadcasts a stop-alarm intent and subscribes to screen-state signals, in that order.
     * sendStopAlarmBroadcast uses localBroadcastManager, which is assigned only inside the
     * registration block, so the call must stay after it. The base title comes from TimerTitles
     * only when isRunning is true.
     */
    public TimerFloatingWindowViewWrapper(Context context, int id, String text, WindowManager.LayoutParams params, TimerCallback callback, boolean isRunning, String title) {
        super(context, id, false, (isRunning ? TimerTitles.titleFor(context) : ""),
                text, params, false, 2, false,
                isRunning, title);
        this.context = context;
        this.callback = callback;
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        
        IntentFilter alertFilter = new IntentFilter();
        alertFilter.addAction("com.oplus.alarmclock.Timer.STOP_TIMER_ALERT");
        alertFilter.addAction("OPLUS_TIMER_STOP_ALERT");
        alertFilter.addAction("timer_alert_timeout");
        
        // receiversRegistered starts false on every new instance, so this block runs on each
        // construction.
        if (!this.receiversRegistered) {
            this.localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
            this.localBroadcastManager.registerReceiver(this.alertReceiver, alertFilter);
            this.context.registerReceiver(this.screenOffReceiver, screenOffFilter,
                    "oppo.permission.OPPO_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED);
            this.receiversRegistered = true;
        }
        
        this.stopHandler = new TimerStopHandler();
        sendStopAlarmBroadcast();
        
        // Any signal from the monitor ends the alert through continueActivity, whatever its
        // screenOn value.
        this.resumeToken = ScreenStateMonitor.register(context, 
                this.resumeToken, screenOn -> onResumeSignal(context, screenOn));
    }

    /**
     * Unsubscribes first so later screen signals cannot call it again, then clears every pending
     * message so a queued stop does not repeat onTimerDone and stopRinging.
     */
    private void continueActivity(Context context) {
        Logger.debug(TAG, "continueActivity: ");
        ScreenStateMonitor.unregister(context, this.resumeToken);
        Handler handler = this.stopHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        onTimerDone();
        stopRinging();
    }

    private void onResumeSignal(Context context, boolean screenOn) {
        continueActivity(context);
    }

    private void sendStopAlarmBroadcast() {
        localBroadcastManager.sendBroadcast(new Intent("com.oplus.alarmclock.STOP_ALARM"));
    }

    @Override
    public void onHide() {
        this.callback.onWindowHidden();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void unregisterReceivers() {
        if (this.receiversRegistered) {
            this.localBroadcastManager.unregisterReceiver(this.alertReceiver);
            this.context.unregisterReceiver(this.screenOffReceiver);
            this.receiversRegistered = false;
        }
        // Runs even when the receivers were already removed by an earlier call.
        ScreenStateMonitor.unregister(this.context, this.resumeToken);
    }

    @Override
    public void updateText(final String title, final String text) {
        setTitleText(title, text);
        setContentText(title, text);
    }

    public void handleStopAlert() {
        this.callback.onStopAlert();
    }

    /**
     * Stops the TimerKlaxon service, then dismisses the floating view with the restart flag.
     */
    public final void stopAlarmService() {
        this.context.stopService(new Intent(this.context, TimerKlaxon.class));
        TimerFloatingViewService.dismissFloatingView(this.context, this.restartRequested);
    }

    /**
     * Acts only when state is 0 and the window is not hidden. The saved position is reapplied only
     * if floating windows may be shown, but the layout is refreshed for the new orientation either
     * way.
     */
    public void handleOrientation(int orientation) {
        if (this.state == 0 && !this.isHidden) {
            if (FloatingWindowUtils.canShowFloatingWindow(this.context)) {
                applyPosition(this.callback.getWindowPosition());
            }
            refreshLayout(orientation);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.info(TAG, "onConfigurationChanged newConfig = " + newConfig + " ori = " + newConfig.orientation);
        // An undefined orientation is ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            handleOrientation(newConfig.orientation);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void stopRinging() {
        stopAlarmService();
    }

    @Override
    public void onTimerDone() {
        this.callback.onTimerFinished();
    }

    @Override
    public void onRestartRequested(int eventId, int arg) {
        // For EVENT_RESTART, restartRequested is set before the stop queued below runs, so the
        // dismissal carries the flag; TimerNotificationReceiver is asked to restart the timer at
        // timerIndex. Any other event id skips the restart but still queues the stop.
        if (this.context != null && EVENT_RESTART == eventId) {
            this.restartRequested = true;
            Intent intent = new Intent(this.context, TimerNotificationReceiver.class);
            intent.setAction("com.oplus.alarmclock.Timer.RESTART_TIMER");
            intent.putExtra("timerIndex", this.timerIndex);
            this.context.sendBroadcast(intent);
        }
        Handler handler = this.stopHandler;
        if (handler != null) {
            handler.removeMessages(1);
            this.stopHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Unlike stopRinging, this stops only the ringing service and leaves the floating view shown.
     * Before that, it broadcasts the volume-key stop action with the flags from
     * PendingIntentFlags.
     */
    @Override
    @SuppressLint({"UnsafeImplicitIntentLaunch"})
    public void stopRingByVolumeKey() {
        Intent intent = new Intent("oplus.intent.action.STOP_TIMER_RING_BY_VOLUME_KEY");
        intent.addFlags(PendingIntentFlags.getFlags());
        this.context.sendBroadcast(intent);
        this.context.stopService(new Intent(this.context, TimerKlaxon.class));
    }
}
