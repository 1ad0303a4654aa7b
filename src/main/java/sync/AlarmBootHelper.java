/*
 * onBoot compares each schedule's trigger time with the last time stamp saved in the app
 * preferences. It shows a missed notice for every schedule that fell between that stamp and now,
 * then sets the next alert again. onShutdown lets the alarm service end an alarm that is currently
 * ringing.
 */
package sync;

import android.content.Context;

import com.oplus.alarmclock.alarmclock.AlarmStateManager;
import com.oplus.alarmclock.alert.AlarmNotifications;
import com.oplus.alarmclock.alert.AlarmService;

import alarm.AlarmSchedule;
import alarm.util.PrefUtils;
import alarms.AlarmRepository;
import log.Logger;

/**
 * Boot and shutdown of the device for the alarms. At shutdown a ringing alarm ends as missed. At boot the
 * alarms that should have rung while the device was off get the missed-alarm notice, and the next alarm is set
 * again (AlarmManager forgets it across a reboot).
 */
public final class AlarmBootHelper {
    private static final String TAG = "AlarmBootHelper";

    private AlarmBootHelper() {
    }

    public static void onBoot(Context context) {
        long shutdown = PrefUtils.getLongPref(context, "shared_prefs_alarm_app", "last_time_millis", 0L);
        long now = System.currentTimeMillis();
        // A stamp of 0 means it was never written: the missed check is skipped, but the next alert
        // is still set again.
        if (shutdown > 0) {
            for (AlarmSchedule schedule : AlarmRepository.getSchedules(context)) {
                long time = AlarmRepository.getTriggerTime(schedule);
                // Example: with a stamp of 07:00, a trigger of 07:30 and now 08:00, a notice is
                // shown; a schedule that has already fired is left out.
                if (time > shutdown && time <= now && schedule.getAlarmState() != AlarmSchedule.STATE_FIRED) {
                    Logger.info(TAG, "missed while off: " + schedule);
                    AlarmNotifications.showMissedNotification(context, schedule);
                }
            }
        }
        AlarmStateManager.updateNextAlert(context);
    }

    public static void onShutdown(Context context) {
        if (AlarmService.sRunning) {
            AlarmService.missAlarm(context);
        }
    }
}
