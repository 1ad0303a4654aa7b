/*
 * Both methods forward a fixed action string to AlarmActionDispatcher.startAlarmAction and pass no
 * alarm id. The action constants are public, so other code can match the same strings.
 */
package alert;

import android.content.Context;

import alarm.util.AlarmActionDispatcher;

/**
 * Snoozes or dismisses the ringing alarm from outside the alert screen: the same actions AlarmReceiver hands to
 * AlarmService.
 */
public final class AlarmServiceController {
    public static final String ACTION_SNOOZE = "com.oplus.alarmclock.ALARM_SNOOZE";
    public static final String ACTION_DISMISS = "com.oplus.alarmclock.ALARM_DISMISS";

    private AlarmServiceController() {
    }

    public static void snoozeAlarm(Context context) {
        AlarmActionDispatcher.startAlarmAction(context, ACTION_SNOOZE);
    }

    public static void dismissAlarm(Context context) {
        AlarmActionDispatcher.startAlarmAction(context, ACTION_DISMISS);
    }
}
