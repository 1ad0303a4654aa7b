/*
 * Keeps one alarm ringing at a time, with CurrentAlarmHolder as the shared record of which alarm
 * that is. startAlarm fills the holder. The static snoozeAlarm, dismissAlarm and missAlarm all
 * empty it through endRing, so they also work from any Context while the service instance is gone.
 * Snooze and dismiss reach the service either as broadcasts to the receiver registered in onCreate
 * or as start commands. Both routes lead into handleAction. sRunning is true from onCreate until
 * onDestroy.
 */
package com.oplus.alarmclock.alert;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.oplus.alarmclock.alarmclock.AlarmStateManager;

import alarm.AlarmSchedule;
import alert.CurrentAlarmHolder;
import log.Logger;
import ringutils.AlarmRingUtils;
import timer.floating.TimerWakeLock;

/**
 * The ringing alarm. Started by the AlarmManager alert intent (action ALARM_ALERT with the AlarmSchedule as
 * "intent.extra.alarm"): it makes the alarm current, goes to the foreground with the alert notification, starts
 * AlarmKlaxon and shows AlarmAlertFullScreen. The snooze and dismiss actions end the ring.
 */
public class AlarmService extends Service {
    private static final String TAG = "AlarmService";
    public static final String ACTION_ALARM_ALERT = "com.oplus.alarmclock.ALARM_ALERT";
    public static final String ACTION_SNOOZE = "com.oplus.alarmclock.ALARM_SNOOZE";
    public static final String ACTION_SNOOZE_DESK = "com.oplus.alarmclock.deskclock.ALARM_SNOOZE";
    public static final String ACTION_DISMISS = "com.oplus.alarmclock.ALARM_DISMISS";
    /** Sent (in this package) when the ring ends, so the alert screen closes. */
    public static final String ACTION_ALARM_DONE = "com.oplus.alarmclock.ALARM_DONE";
    public static final String EXTRA_ALARM = "intent.extra.alarm";
    public static final int EVENT_DISMISS = AlarmRingUtils.EVENT_DISMISS;

    /**
     * Volatile, so a read from another thread sees the latest value without locking.
     */
    public static volatile boolean sRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** AlarmActionDispatcher sends the snooze and dismiss actions as broadcasts in this package. */
    private final BroadcastReceiver mActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This is the same path a start command carrying the action takes, so both routes
            // behave alike.
            handleAction(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = true;
        IntentFilter filter = new IntentFilter(ACTION_SNOOZE);
        filter.addAction(ACTION_SNOOZE_DESK);
        filter.addAction(ACTION_DISMISS);
        // With RECEIVER_NOT_EXPORTED, other apps cannot deliver these actions. Registering here
        // and unregistering in onDestroy ties the receiver to the service's lifetime.
        registerReceiver(mActionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches nothing below and leads only to the
        // stop check.
        String action = intent == null ? null : intent.getAction();
        Logger.info(TAG, "onStartCommand " + action);
        // An alert with a schedule returns right after startAlarm. An alert without one falls
        // through to the stop check.
        if (ACTION_ALARM_ALERT.equals(action)) {
            AlarmSchedule schedule = intent.getParcelableExtra(EXTRA_ALARM);
            if (schedule != null) {
                startAlarm(schedule);
                return START_NOT_STICKY;
            }
        } else {
            handleAction(intent);
        }
        // The service stops only when no alarm is current. For example, an unknown action that
        // arrives while an alarm rings leaves the service running.
        if (CurrentAlarmHolder.getCurrentSchedule() == null) {
            stopService();
        }
        return START_NOT_STICKY;
    }

    private void handleAction(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_SNOOZE.equals(action) || ACTION_SNOOZE_DESK.equals(action)) {
            snoozeAlarm(this);
        } else if (ACTION_DISMISS.equals(action)) {
            // The event code comes from the intent's extra and defaults to EVENT_DISMISS when
            // absent. dismissAlarm records it unchanged.
            dismissAlarm(this, intent.getIntExtra("notifycation_cancel_key", EVENT_DISMISS));
        }
    }

    private void startAlarm(AlarmSchedule schedule) {
        AlarmSchedule old = CurrentAlarmHolder.getCurrentSchedule();
        // When the same id fires again, the alarm is only set current again and the steps below
        // run again, with no missed notice.
        if (old != null && old.getId() != schedule.getId()) {
            // A second alarm fires while one rings: the first one is missed.
            Logger.info(TAG, "replace ringing alarm " + old);
            AlarmNotifications.showMissedNotification(this, old);
            AlarmStateManager.dismiss(this, old);
        }
        // endRing reads the ringing alarm from here, so this is the schedule that a later snooze,
        // dismiss or miss acts on.
        CurrentAlarmHolder.setCurrentSchedule(schedule);
        // Held until the alert screen takes it over (AlarmAlertFullScreen) or the ring ends.
        TimerWakeLock.acquirePartialWakeLock(this);
        // Any snooze notice left for this alarm is removed, because the alarm is ringing again.
        AlarmNotifications.cancelSnoozeNotification(this, schedule.getAlarmId());
        Notification notification = AlarmNotifications.buildAlertNotification(this, schedule);
        // From Q, startForeground takes a service type, and media playback is given here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(AlarmNotifications.ALERT_NOTIFICATION_ID, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(AlarmNotifications.ALERT_NOTIFICATION_ID, notification);
        }
        AlarmKlaxon.start(this, schedule);
        AlarmRingUtils.recordAlarmEvent(schedule.getAlarm(), AlarmRingUtils.EVENT_RING);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        Intent alert = new Intent(this, AlarmAlertFullScreen.class)
                .putExtra(EXTRA_ALARM, schedule)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(alert);
    }

    /** Snoozes the ringing alarm: it rings again after its snooze minutes. */
    public static void snoozeAlarm(Context context) {
        // endRing returns null when nothing rings, so a repeated snooze does nothing.
        AlarmSchedule schedule = endRing(context);
        if (schedule == null) {
            return;
        }
        // The ring has already ended at this point, so the state change, the record and the snooze
        // notice follow the teardown.
        AlarmStateManager.snooze(context, schedule);
        AlarmRingUtils.recordAlarmEvent(schedule.getAlarm(), AlarmRingUtils.EVENT_SNOOZE);
        AlarmNotifications.showSnoozeNotification(context, schedule);
    }

    /** Dismisses the ringing alarm: a one-time alarm turns off, a repeating one is set for its next ring. */
    public static void dismissAlarm(Context context, int event) {
        AlarmSchedule schedule = endRing(context);
        if (schedule == null) {
            return;
        }
        AlarmStateManager.dismiss(context, schedule);
        AlarmRingUtils.recordAlarmEvent(schedule.getAlarm(), event);
    }

    /** The alert timed out with no answer: the ring stops and the missed-alarm notice is posted. */
    public static void missAlarm(Context context) {
        AlarmSchedule schedule = endRing(context);
        if (schedule == null) {
            return;
        }
        // A missed alarm is dismissed like a dismissed one. Only the recorded event and the missed
        // notice differ.
        AlarmStateManager.dismiss(context, schedule);
        AlarmRingUtils.recordAlarmEvent(schedule.getAlarm(), AlarmRingUtils.EVENT_MISSED);
        AlarmNotifications.showMissedNotification(context, schedule);
    }

    /**
     * This is the one teardown shared by snooze, dismiss and miss. It returns the schedule that
     * was ringing, or null if none was. Because it clears the holder, a second call returns null,
     * and callers stop there. It stops the sound, releases the wake lock, tells the alert screen
     * to close and stops the service by intent, which works from a static context.
     */
    private static AlarmSchedule endRing(Context context) {
        AlarmSchedule schedule = CurrentAlarmHolder.getCurrentSchedule();
        Logger.info(TAG, "endRing " + schedule);
        if (schedule == null) {
            return null;
        }
        AlarmKlaxon.stop(context);
        CurrentAlarmHolder.setCurrentSchedule(null);
        TimerWakeLock.releasePartialLockAndCancelTimeout();
        // setPackage limits delivery to receivers in this app.
        context.sendBroadcast(new Intent(ACTION_ALARM_DONE).setPackage(context.getPackageName()));
        context.stopService(new Intent(context, AlarmService.class));
        return schedule;
    }

    private void stopService() {
        // STOP_FOREGROUND_REMOVE also takes down the alert notification posted by startForeground.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        sRunning = false;
        unregisterReceiver(mActionReceiver);
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }
}
