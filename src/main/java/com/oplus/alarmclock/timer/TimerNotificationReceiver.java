/*
 * Restarts a ringing timer when the restart broadcast arrives. It reads the timer index and
 * length, silences the ring and closes the alert, then starts and binds the timer service to reset
 * that timer to its full length and run it. The length comes from the ringing state, or else from
 * the stored timer_total_time preference.
 */
package com.oplus.alarmclock.timer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import alarm.util.PrefUtils;
import log.Logger;
import ring.TimerRingState;

/**
 * "Restart" of a ringing timer (from the alert screen or the floating window): the ring stops and
 * the timer runs again for its whole length.
 */
public class TimerNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "TimerNotificationReceiver";
    public static final String ACTION_RESTART_TIMER = "com.oplus.alarmclock.Timer.RESTART_TIMER";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RESTART_TIMER.equals(intent.getAction())) {
            return;
        }
        String id = intent.getStringExtra("timerIndex");
        int index = 0;
        // A missing extra means index 0; text that is not a number ends the handling before
        // anything is stopped, so the ring goes on.
        if (!TextUtils.isEmpty(id)) {
            try {
                index = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                Logger.error(TAG, "bad timer index " + id);
                return;
            }
        }
        long total = TimerRingState.getRingingDuration();
        if (total <= 0) {
            total = PrefUtils.getLongPref(context, "shared_prefs_alarm_app", "timer_total_time", 0L);
        }
        // The ring stops and the alert closes even when no length was found, so the press always
        // ends the ringing.
        TimerAlertReceiver.stopKlaxon();
        TimerRingState.clearRinging();
        TimerAlertReceiver.closeTimerAlert(context);
        if (total <= 0) {
            Logger.error(TAG, "no length to restart timer " + index);
            return;
        }
        restart(context.getApplicationContext(), index, total);
    }

    /**
     * The application context is used because a receiver's own context cannot bind to services.
     * startService keeps the service alive after the unbind, total and remaining are both set to
     * the full length before the start, and the connection unbinds itself once done.
     */
    private static void restart(Context app, int index, long total) {
        Intent service = new Intent(app, TimerService.class);
        app.startService(service);
        app.bindService(service, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                TimerService timerService = ((TimerService.LocalBinder) binder).getService();
                timerService.setTotalAndRemainTime(total, total, index);
                timerService.startTimerByIndex(index);
                Logger.debug(TAG, "restarted timer " + index + " for " + total);
                app.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
