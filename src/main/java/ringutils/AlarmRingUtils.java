/*
 * Writes one alarm_ring row per event through the content resolver. recordAlarmEvent takes an
 * Alarm, while recordSnooze and recordClose look the alarm up by id and store the caller's reason
 * as the status. Every path ends in insert, which stamps the row with the alarm's clock time on
 * today's date and with the current time. isRingSuccess and hasDetail classify a stored status.
 */
package ringutils;

import android.content.ContentValues;
import android.content.Context;

import com.oplus.alarmclock.AlarmClockApplication;

import java.util.Calendar;

import alarm.Alarm;
import alarm.AlarmDbHelper;
import app.alarm.data.AlarmContract;
import log.Logger;

/**
 * The ring record: each ring of an alarm and how it ended (snooze, close, dismiss, missed) is a row of the
 * alarm_ring table (alarm id, alarm hour and minute, ring time, step time, status = the event).
 */
public final class AlarmRingUtils {
    private static final String TAG = "AlarmRingUtils";
    /**
     * These event codes go in the status column; recordSnooze and recordClose put their reason
     * codes in the same column instead.
     */
    public static final int EVENT_RING = 1;
    public static final int EVENT_SNOOZE = 2;
    public static final int EVENT_CANCEL_SNOOZE = 3;
    public static final int EVENT_DISMISS = 4;
    public static final int EVENT_MISSED = 5;

    private AlarmRingUtils() {
    }

    public static void recordAlarmEvent(Alarm alarm, int event) {
        if (alarm == null) {
            return;
        }
        insert(AlarmClockApplication.getInstance(), alarm.getId(), alarm.getHour(), alarm.getMinutes(), event);
    }

    /** The ringing alarm was snoozed; reason tells how (2 = volume key). */
    public static void recordSnooze(long alarmId, int reason) {
        recordById(alarmId, reason);
    }

    /** The ringing alarm was closed; reason tells how (8 = volume key). */
    public static void recordClose(long alarmId, int reason) {
        recordById(alarmId, reason);
    }

    private static void recordById(long alarmId, int status) {
        Context context = AlarmClockApplication.getInstance();
        Alarm alarm = AlarmDbHelper.getAlarm(context, alarmId);
        // An unknown or deleted alarm still gets a row, with hour and minute set to 0.
        insert(context, alarmId, alarm == null ? 0 : alarm.getHour(), alarm == null ? 0 : alarm.getMinutes(), status);
    }

    private static void insert(Context context, long alarmId, int hour, int minute, int status) {
        // Example: it is 14:05 and the alarm is set for 07:30, so ring_time is 07:30:00.000 today,
        // which is earlier than step_time; the date stays today's.
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        ContentValues values = new ContentValues();
        values.put("alarm_id", alarmId);
        values.put("alarm_hour", hour);
        values.put("alarm_minute", minute);
        values.put("ring_time", c.getTimeInMillis());
        values.put("step_time", now);
        values.put("status", status);
        // A failed insert is only logged, so callers never see an exception from the provider
        // call.
        try {
            context.getContentResolver().insert(AlarmContract.alarmRingUri, values);
        } catch (RuntimeException e) {
            Logger.error(TAG, "record " + status + " of alarm " + alarmId + ": " + e.getMessage());
        }
    }

    /** A ring that was answered (snoozed, closed or dismissed), not one that rang out. */
    public static boolean isRingSuccess(int status) {
        // Every status other than 1 and 5 counts as answered, including the snooze and close
        // reason codes.
        return status != EVENT_RING && status != EVENT_MISSED;
    }

    /** The ring row itself carries the alarm time block. */
    public static boolean hasDetail(int status) {
        return status == EVENT_RING;
    }
}
