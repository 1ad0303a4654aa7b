/*
 * Keeps one schedule row per enabled alarm in step with the alarms and arms one system alert for
 * the earliest pending row. Every entry point (alarm change, clock change, restore, ring start,
 * snooze, dismiss, skip) first edits schedule rows, then calls updateNextAlert. That method drops
 * rows of disabled or deleted alarms, creates or refreshes missing or stale rows, and hands the
 * earliest silent or snoozed row to setNextAlert. A row goes from silent to fired when its ring
 * starts, to snooze on snooze, and is deleted on dismiss; deleting a row is how a fresh next ring
 * is requested.
 */
package com.oplus.alarmclock.alarmclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.oplus.alarmclock.alert.AlarmNotifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alarm.Alarm;
import alarm.AlarmDbHelper;
import alarm.AlarmSchedule;
import app.alarm.data.AlarmContract;

/**
 * The alarm state machine: each enabled alarm has one row in the schedules table with its next
 * ring (alarm_state silent, or snooze after a snooze), and the earliest one is set with
 * AlarmManager.setAlarmClock.
 *
 * CONTRACT with the alert area: at the ring time the PendingIntent starts the service
 * com.oplus.alarmclock.alert.AlarmService (as a foreground service) with the action
 * {@link #ACTION_ALARM_ALERT} "com.oplus.alarmclock.ALARM_ALERT" and the ringing AlarmSchedule (its
 * alarm attached) as the Parcelable extra {@link #EXTRA_ALARM} "intent.extra.alarm". The service then
 * calls {@link #onAlarmStart} (through AlarmKlaxon.start), and at the end
 * {@link #snooze(Context, AlarmSchedule)} or {@link #dismiss(Context, AlarmSchedule)}.
 */
public class AlarmStateManager {
    private static final String TAG = "AlarmStateManager";
    public static final String ACTION_ALARM_ALERT = "com.oplus.alarmclock.ALARM_ALERT";
    public static final String EXTRA_ALARM = "intent.extra.alarm";
    public static final String ALARM_SERVICE_CLASS = "com.oplus.alarmclock.alert.AlarmService";
    private static final String SHOW_ACTIVITY_CLASS = "com.oplus.alarmclock.AlarmClock";
    /**
     * One request code for every alert PendingIntent, so only one system alert is pending at a
     * time and each new one replaces the last.
     */
    private static final int REQUEST_ALERT = 10001;
    /**
     * Grace period: a row up to one minute past due still counts as pending, and only silent rows
     * older than that are treated as missed.
     */
    private static final long MINUTE = 60_000L;

    public static void initialize(Context context) {
        AlarmDbHelper.init(context);
    }

    /** Every schedule row, each with its alarm attached (rows of deleted alarms are left out). */
    public static List<AlarmSchedule> getSchedules(Context context) {
        // Alarms are loaded once and matched to rows by id, so no row needs its own lookup.
        Map<Long, Alarm> alarms = new HashMap<>();
        for (Alarm alarm : AlarmDbHelper.getAllAlarms(context)) {
            alarms.put(alarm.getId(), alarm);
        }
        List<AlarmSchedule> list = new ArrayList<>();
        // Ordered by alarmtime, so the list runs earliest first.
        try (Cursor c = context.getContentResolver().query(AlarmContract.ScheduleColumns.schedulesUri, null, null, null,
                "alarmtime")) {
            while (c != null && c.moveToNext()) {
                AlarmSchedule schedule = AlarmSchedule.fromCursor(c);
                Alarm alarm = alarms.get(schedule.getAlarmId());
                // A row whose alarm is absent from the map is skipped here; updateNextAlert
                // deletes such rows afterwards.
                if (alarm != null) {
                    schedule.setAlarm(alarm);
                    schedule.setLabel(alarm.getMessage());
                    list.add(schedule);
                }
            }
        }
        return list;
    }

    /**
     * Brings the schedules in line with the alarms and sets the earliest ring: schedules of deleted
     * or disabled alarms go, each enabled alarm without one gets its next ring, and the earliest
     * schedule still ahead (silent or snoozed) is handed to AlarmManager; none cancels it.
     */
    public static void updateNextAlert(Context context) {
        // Sets up the database helper first, as every entry point below passes through here.
        initialize(context);
        long now = System.currentTimeMillis();
        List<AlarmSchedule> schedules = getSchedules(context);
        Map<Long, AlarmSchedule> byAlarm = new HashMap<>();
        for (AlarmSchedule s : schedules) {
            // If an alarm has several rows, the last one in alarmtime order (the latest) ends up
            // in byAlarm.
            if (!s.getAlarm().isEnabled()) {
                deleteSchedule(context, s.getId());
            } else {
                byAlarm.put(s.getAlarmId(), s);
            }
        }
        // rows whose alarm is gone
        context.getContentResolver().delete(AlarmContract.ScheduleColumns.schedulesUri,
                "alarm_id NOT IN (SELECT _id FROM alarm)", null);
        AlarmSchedule next = null;
        for (Alarm alarm : AlarmDbHelper.getEnabledAlarms(context)) {
            AlarmSchedule s = byAlarm.get(alarm.getId());
            // An enabled alarm without a row gets one for its next ring after now. A fired row
            // counts as present, so no new row is made until snooze or dismiss handles it.
            if (s == null) {
                s = AlarmSchedule.create(alarm, alarm.getNextAlarmTimeMillis(now));
                insertSchedule(context, s);
            } else if (s.getAlarmState() == AlarmSchedule.STATE_SILENT && s.getAlarmTime() <= now - MINUTE) {
                // missed while the device was off: the alarm's next ring from now
                s.setAlarmTime(alarm.getNextAlarmTimeMillis(now));
                updateSchedule(context, s);
            }
            // Fired rows are not waiting, so a ringing alarm is never armed again. With now at
            // 10:00:00, a snoozed row at 09:59:30 still qualifies, while one at 09:58:59 does not.
            boolean waiting = s.getAlarmState() == AlarmSchedule.STATE_SILENT
                    || s.getAlarmState() == AlarmSchedule.STATE_SNOOZE;
            if (waiting && s.getAlarmTime() > now - MINUTE && (next == null || s.getAlarmTime() < next.getAlarmTime())) {
                next = s;
            }
        }
        // A null next cancels the pending alert.
        setNextAlert(context, next);
    }

    private static void insertSchedule(Context context, AlarmSchedule s) {
        android.net.Uri uri = context.getContentResolver().insert(AlarmContract.ScheduleColumns.schedulesUri,
                s.toContentValues());
        if (uri != null) {
            // The new row id is read from the returned uri, so later updates and deletes through
            // this object reach that row.
            s.setId(ContentUris.parseId(uri));
        }
    }

    private static void updateSchedule(Context context, AlarmSchedule s) {
        ContentValues values = s.toContentValues();
        // The id is removed from the values so the update never rewrites the key; the uri
        // addresses the row instead.
        values.remove("_id");
        context.getContentResolver().update(ContentUris.withAppendedId(AlarmContract.ScheduleColumns.schedulesUri,
                s.getId()), values, null, null);
    }

    private static void deleteSchedule(Context context, long scheduleId) {
        context.getContentResolver().delete(ContentUris.withAppendedId(AlarmContract.ScheduleColumns.schedulesUri,
                scheduleId), null, null);
    }

    /** The intent that starts the alert for this schedule (see the contract above). */
    public static Intent createAlertIntent(Context context, AlarmSchedule schedule) {
        return new Intent(ACTION_ALARM_ALERT).setClassName(context, ALARM_SERVICE_CLASS).putExtra(EXTRA_ALARM, schedule);
    }

    private static void setNextAlert(Context context, AlarmSchedule next) {
        AlarmManager am = context.getSystemService(AlarmManager.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        if (next == null) {
            // Same action, component and request code as the armed alert. PendingIntent matching
            // ignores extras, so this finds the alert whatever schedule it carried.
            Intent intent = new Intent(ACTION_ALARM_ALERT).setClassName(context, ALARM_SERVICE_CLASS);
            // FLAG_NO_CREATE gives null when nothing is armed, so the cancel runs only for an
            // existing alert.
            PendingIntent old = PendingIntent.getForegroundService(context, REQUEST_ALERT, intent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (old != null) {
                am.cancel(old);
                old.cancel();
            }
            Log.d(TAG, "no alarm to set");
            return;
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an armed intent with this schedule.
        PendingIntent operation = PendingIntent.getForegroundService(context, REQUEST_ALERT,
                createAlertIntent(context, next), flags);
        // The show intent opens the main screen from the system's alarm-clock indicator.
        PendingIntent show = PendingIntent.getActivity(context, REQUEST_ALERT,
                new Intent().setClassName(context, SHOW_ACTIVITY_CLASS), flags);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getAlarmTime(), operation);
        } else {
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(next.getAlarmTime(), show), operation);
        }
        Log.d(TAG, "next alert " + next);
    }

    /** Saves the alarm's change (add, edit, on/off): its schedule is made again from now. */
    public static void onAlarmChanged(Context context, long alarmId) {
        // With all of the alarm's rows removed, updateNextAlert makes a fresh row from now if the
        // alarm is enabled, and none if it is off.
        context.getContentResolver().delete(AlarmContract.ScheduleColumns.schedulesUri, "alarm_id=?",
                new String[]{String.valueOf(alarmId)});
        updateNextAlert(context);
    }

    /**
     * The clock or time zone changed: every schedule that is not snoozed or ringing is made again
     * from the new time.
     */
    public static void onTimeChanged(Context context, String action) {
        Log.d(TAG, "onTimeChanged " + action);
        // Only silent rows are removed; snoozed and fired rows keep their absolute times.
        context.getContentResolver().delete(AlarmContract.ScheduleColumns.schedulesUri, "alarm_state=?",
                new String[]{String.valueOf(AlarmSchedule.STATE_SILENT)});
        updateNextAlert(context);
    }

    /** After a restore: all schedules are dropped and made again from the restored alarms. */
    public static void recover(Context context) {
        // Reset before the rows are rebuilt, so the rebuild reads the alarms as they are after the
        // restore.
        AlarmDbHelper.resetCache();
        context.getContentResolver().delete(AlarmContract.ScheduleColumns.schedulesUri, null, null);
        updateNextAlert(context);
    }

    /**
     * An alert began: the schedules that were due are marked fired, so the next alert set is the
     * following ring.
     */
    public static void onAlarmStart(Context context) {
        ContentValues values = new ContentValues();
        // Every due silent or snoozed row becomes fired in one update. updateNextAlert then
        // neither arms it nor makes a new row for that alarm, so the following ring is armed.
        values.put("alarm_state", AlarmSchedule.STATE_FIRED);
        context.getContentResolver().update(AlarmContract.ScheduleColumns.schedulesUri, values,
                "alarmtime<=? AND alarm_state IN (?,?)", new String[]{String.valueOf(System.currentTimeMillis()),
                        String.valueOf(AlarmSchedule.STATE_SILENT), String.valueOf(AlarmSchedule.STATE_SNOOZE)});
        updateNextAlert(context);
    }

    /** Snoozes the ringing schedule: it rings again after the alarm's snooze minutes. */
    public static void snooze(Context context, AlarmSchedule schedule) {
        Alarm alarm = schedule.getAlarm() != null ? schedule.getAlarm() : AlarmDbHelper.getAlarm(context, schedule.getAlarmId());
        // Falls back to 5 minutes when the alarm is gone or has no positive snooze time; with 10
        // minutes the row rings at now + 600,000 ms.
        int minutes = alarm != null && alarm.getSnoozeTime() > 0 ? alarm.getSnoozeTime() : 5;
        schedule.setAlarmTime(System.currentTimeMillis() + minutes * MINUTE);
        // Counts the snoozes taken by this row.
        schedule.setSnoozeTime(schedule.getSnoozeTime() + 1);
        // The snooze state makes the row pending again for updateNextAlert.
        schedule.setAlarmState(AlarmSchedule.STATE_SNOOZE);
        updateSchedule(context, schedule);
        updateNextAlert(context);
    }

    /** Ends the schedule's ring: a one-time alarm turns off, a repeating one gets its next ring. */
    public static void dismiss(Context context, AlarmSchedule schedule) {
        // With its row gone, a repeating alarm gets a new row for its next ring from now in
        // updateNextAlert.
        deleteSchedule(context, schedule.getId());
        Alarm alarm = AlarmDbHelper.getAlarm(context, schedule.getAlarmId());
        // A one-time alarm is turned off before the rebuild, so no new row is made for it.
        if (alarm != null && !alarm.isRepeat() && alarm.isEnabled()) {
            AlarmDbHelper.setAlarmEnabled(context, alarm.getId(), false);
        }
        updateNextAlert(context);
    }

    /** Cancels the snooze of this schedule, as a dismiss would. */
    public static void cancelSnooze(Context context, AlarmSchedule schedule) {
        dismiss(context, schedule);
        // The notice is removed after the schedule is dismissed.
        AlarmNotifications.cancelSnoozeNotification(context, schedule.getAlarmId());
    }

    /**
     * Skips the ring at time: a one-time alarm turns off, a repeating one is scheduled for its ring
     * after that time. previousTime (the ring before) is logged only.
     */
    public static void cancelNextAlarm(Context context, AlarmSchedule schedule, long time, long previousTime) {
        Alarm alarm = AlarmDbHelper.getAlarm(context, schedule.getAlarmId());
        Log.d(TAG, "cancelNextAlarm " + schedule + " at " + time + ", previous " + previousTime);
        // A one-time or deleted alarm has no later ring to skip to, so it is dismissed.
        if (alarm == null || !alarm.isRepeat()) {
            dismiss(context, schedule);
            return;
        }
        deleteSchedule(context, schedule.getId());
        // Starting one millisecond after time excludes the skipped ring itself. For a daily 07:00
        // alarm skipped at Monday 07:00, this gives Tuesday 07:00.
        AlarmSchedule skipped = AlarmSchedule.create(alarm, alarm.getNextAlarmTimeMillis(time + 1));
        insertSchedule(context, skipped);
        // A row now exists for this alarm, so updateNextAlert keeps it while it lies ahead,
        // instead of making one from now.
        updateNextAlert(context);
    }
}
