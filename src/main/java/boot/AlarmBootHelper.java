/*
 * Builds a parameter map for each report and sends it through EventTracker under the event name
 * the caller gives.
 */
package boot;

import android.content.Context;

import java.util.HashMap;

import alarm.Alarm;
import alarm.AlarmSchedule;
import app.spotify.EventTracker;

/**
 * Alarm event reports (statistics): how an alert ended and why a vibration failed.
 */
public final class AlarmBootHelper {
    private AlarmBootHelper() {
    }

    public static void reportEvent(Context context, Alarm alarm, String event, String value) {
        HashMap<String, String> params = new HashMap<>();
        // A null alarm is reported with id -1, so the report still goes out.
        params.put("alarm_id", String.valueOf(alarm == null ? -1 : alarm.getId()));
        params.put("value", value);
        EventTracker.logEventWithParams(context, event, params);
    }

    public static void reportVibrateError(Context context, String event, AlarmSchedule schedule, String reason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("alarm_id", String.valueOf(schedule == null ? -1 : schedule.getAlarmId()));
        // Both values become strings; with no schedule, both alarm_id and vibrate_type read -1.
        params.put("vibrate_type", String.valueOf(schedule == null ? -1 : schedule.getVibrateType()));
        params.put("reason", reason);
        EventTracker.logEventWithParams(context, event, params);
    }
}
