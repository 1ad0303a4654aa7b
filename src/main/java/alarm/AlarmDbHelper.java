/*
 * Gives static access to the clock provider's alarm tables, turning alarm rows into Alarm objects
 * and back. The full list is kept in a process-wide cache that each write through this class
 * clears, so the next getAllAlarms queries again, while single-alarm, settings and snooze reads
 * query every time. After row changes it keeps ring file copies in step through FbeRingUtils and
 * hands scheduling to AlarmStateManager.
 */
package alarm;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.oplus.alarmclock.alarmclock.AlarmStateManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import alarm.util.FbeRingUtils;
import app.alarm.data.AlarmContract;

/**
 * Reads and writes alarms and their settings through ClockProvider (AlarmContract URIs), with a
 * cache of the alarm list that every write (and every change the provider makes) resets.
 */
public class AlarmDbHelper {
    private static final String TAG = "AlarmDbHelper";
    private static final String PREFS = "shared_prefs_alarm_app";
    private static final String KEY_NEXT_ALARM_NOTICES = "next_alarm_notices";
    private static final String KEY_ALARM_ALERTING = "alarm_alerting";
    private static final String COLUMN_GRADUALLY = "alarm_gradually_rings";

    /**
     * Application context kept by the first init call with a non-null context; later calls never
     * replace it.
     */
    private static Context sContext;
    /**
     * Volatile so that a reset or refill on one thread is seen by the next reader on another; null
     * means the next getAllAlarms queries the provider.
     */
    private static volatile ArrayList<Alarm> sCache;
    private static AlarmDbHelper sInstance;

    private final Context mContext;

    private AlarmDbHelper(Context context) {
        mContext = context;
    }

    /** Keeps the application context for the members that take none. */
    public static void init(Context context) {
        if (context != null && sContext == null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static synchronized AlarmDbHelper getInstance(Context context) {
        init(context);
        if (sInstance == null) {
            sInstance = new AlarmDbHelper(sContext);
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public static void resetCache() {
        sCache = null;
    }

    public static void reload(Context context) {
        resetCache();
        getAllAlarms(context);
    }

    /** Every alarm, ordered by time of day. */
    public static ArrayList<Alarm> getAllAlarms(Context context) {
        init(context);
        ArrayList<Alarm> cache = sCache;
        if (cache == null) {
            cache = queryAlarms(context, null, null);
            sCache = cache;
        }
        // Returns a copy of the list, so callers may add or remove entries. The Alarm objects,
        // though, are the cached ones: changing a field on one changes the cache until the next
        // reset.
        return new ArrayList<>(cache);
    }

    public static ArrayList<Alarm> getEnabledAlarms(Context context) {
        ArrayList<Alarm> enabled = new ArrayList<>();
        for (Alarm alarm : getAllAlarms(context)) {
            if (alarm.isEnabled()) {
                enabled.add(alarm);
            }
        }
        return enabled;
    }

    private static ArrayList<Alarm> queryAlarms(Context context, String selection, String[] args) {
        ArrayList<Alarm> list = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(AlarmContract.alarmUri, null, selection, args,
                "hour, minutes, _id")) {
            while (c != null && c.moveToNext()) {
                list.add(Alarm.fromCursor(c));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "queryAlarms: " + e.getMessage());
        }
        return list;
    }

    public static Alarm getAlarm(Context context, long alarmId) {
        // Reads the provider directly, not the cache, so it sees the current row; null when no row
        // has that id or the query fails.
        ArrayList<Alarm> list = queryAlarms(context, "_id=?", new String[]{String.valueOf(alarmId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Inserts the alarm, sets its id and returns it (-1 on failure). */
    public static long addAlarm(Context context, Alarm alarm) {
        ContentValues values = alarm.toContentValues();
        values.remove("_id");
        android.net.Uri uri = context.getContentResolver().insert(AlarmContract.alarmUri, values);
        resetCache();
        // _id was dropped above so the provider assigns the id, which is read from the last
        // segment of the returned URI; a null URI gives -1, which is also set on the alarm.
        long id = uri == null ? -1 : ContentUris.parseId(uri);
        alarm.setId(id);
        FbeRingUtils.copyRingtone(context, alarm.getAlertUri());
        return id;
    }

    public static int updateAlarm(Context context, Alarm alarm) {
        ContentValues values = alarm.toContentValues();
        // The row is chosen by the id in the URI; the return is the number of rows changed, 0 when
        // no row has that id.
        values.remove("_id");
        int count = context.getContentResolver().update(ContentUris.withAppendedId(AlarmContract.alarmUri, alarm.getId()),
                values, null, null);
        resetCache();
        FbeRingUtils.copyRingtone(context, alarm.getAlertUri());
        FbeRingUtils.deleteUnusedRingFiles(context);
        return count;
    }

    public static int deleteAlarm(Context context, long alarmId) {
        int count = context.getContentResolver().delete(ContentUris.withAppendedId(AlarmContract.alarmUri, alarmId), null, null);
        // Also removes every schedule row of this alarm, but the returned count covers only the
        // alarm rows deleted.
        context.getContentResolver().delete(AlarmContract.ScheduleColumns.schedulesUri, "alarm_id=?",
                new String[]{String.valueOf(alarmId)});
        resetCache();
        FbeRingUtils.deleteUnusedRingFiles(context);
        return count;
    }

    public static void setAlarmEnabled(Context context, long alarmId, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("enabled", enabled ? 1 : 0);
        context.getContentResolver().update(ContentUris.withAppendedId(AlarmContract.alarmUri, alarmId), values, null, null);
        resetCache();
        // Disabling also removes this alarm's ring copy; enabling does not copy it back here.
        if (!enabled) {
            FbeRingUtils.deleteRingForAlarm(context, alarmId);
        }
    }

    /** Sets the associate flag of one alarm (PlatformUtilsClockServices); returns the rows changed. */
    public static int updateAssociateState(int enableAssociate, long alarmId) {
        // Uses the context kept by init, and returns 0 without changing anything if init has not
        // run.
        if (sContext == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("enableAssociate", enableAssociate);
        int count = sContext.getContentResolver().update(ContentUris.withAppendedId(AlarmContract.alarmUri, alarmId),
                values, null, null);
        resetCache();
        return count;
    }

    /**
     * The ring of this alarm before the given ring time: the latest earlier day at the alarm's
     * hour and minute that its repeat days allow (the day before for a one-time alarm).
     */
    public static long getPreviousAlarmTime(Alarm alarm, long time, String reason) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        c.set(Calendar.MINUTE, alarm.getMinutes());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int days = alarm.getDaysOfWeek() & Alarm.ALL_DAYS;
        // Steps back one day at a time, up to seven days, and stops at the first day the mask
        // allows (any day for a one-time alarm). Example: from Monday 07:00 with Monday and
        // Wednesday set (0x05), the walk goes back through Sunday to Thursday and returns
        // Wednesday 07:00. From a Monday 09:00 time, a one-time alarm gives Sunday 07:00.
        for (int i = 0; i < 7; i++) {
            c.add(Calendar.DAY_OF_YEAR, -1);
            if (days == 0 || (days & Alarm.dayBit(c.get(Calendar.DAY_OF_WEEK))) != 0) {
                break;
            }
        }
        Log.d(TAG, "getPreviousAlarmTime " + reason + ": " + c.getTimeInMillis());
        return c.getTimeInMillis();
    }

    /**
     * After one ring of the alarm has ended: its rung schedules are removed, a one-time alarm is
     * turned off, and the next alert is set again.
     */
    public static void refreshAlarmState(Context context, long alarmId) {
        Alarm alarm = getAlarm(context, alarmId);
        long now = System.currentTimeMillis();
        context.getContentResolver().delete(AlarmContract.ScheduleColumns.schedulesUri, "alarm_id=? AND alarmtime<=?",
                new String[]{String.valueOf(alarmId), String.valueOf(now)});
        // Only an enabled, non-repeating alarm is turned off; a repeating one keeps its enabled
        // flag.
        if (alarm != null && alarm.isEnabled() && !alarm.isRepeat()) {
            setAlarmEnabled(context, alarmId, false);
        }
        // Runs even when the alarm row no longer exists, so the next alert is recomputed in every
        // case.
        AlarmStateManager.updateNextAlert(context);
    }

    /** The alarm table was replaced (restore or another app): reload and set the next alert. */
    public static void onDatabaseRestored(Context context) {
        // Refills the cache from the restored table before the recovery step runs.
        reload(context);
        AlarmStateManager.recover(context);
    }

    /** Repairs the schedules after a missed start: each enabled alarm gets its next ring again. */
    public static void fixAlarms(Context context) {
        AlarmStateManager.onTimeChanged(context, "fixAlarms");
    }

    public static void cancelNotifications(Context context, List<Integer> notificationIds) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm == null || notificationIds == null) {
            return;
        }
        for (Integer id : notificationIds) {
            nm.cancel(id);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setAlarmAlerting(Context context, boolean alerting) {
        prefs(context).edit().putBoolean(KEY_ALARM_ALERTING, alerting).apply();
    }

    public static boolean isAlarmAlerting(Context context) {
        return prefs(context).getBoolean(KEY_ALARM_ALERTING, false);
    }

    public static boolean isShowNextAlarmNotices(Context context) {
        return prefs(context).getBoolean(KEY_NEXT_ALARM_NOTICES, true);
    }

    public static void setShowNextAlarmNotices(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_NEXT_ALARM_NOTICES, show).apply();
    }

    /** The alarm_gradually_rings column of the settings row ("true" when unset). */
    public static boolean isBellGraduallyRings(Context context) {
        String gradually = getSetting(context, COLUMN_GRADUALLY);
        // An unset value means true; any other string is compared ignoring case, so "TRUE" gives
        // true and "1" gives false.
        return gradually == null || Boolean.parseBoolean(gradually);
    }

    /** A column of the settings row (alarm_default_ringtone, alarm_default_vibrate ...), or null when unset. */
    public static String getSetting(Context context, String column) {
        try (Cursor c = context.getContentResolver().query(AlarmContract.settingsUri, new String[]{column},
                null, null, "_id")) {
            // Reads only the first settings row by _id; a missing row, a null cell or a failed
            // query gives null.
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "getSetting " + column + ": " + e.getMessage());
        }
        return null;
    }

    public static void setGraduallyRings(Context context, boolean gradually) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_GRADUALLY, Boolean.toString(gradually));
        // Updates every settings row, and when none exists yet inserts one holding only this
        // column. The value is stored as "true" or "false", which isBellGraduallyRings parses
        // back.
        if (context.getContentResolver().update(AlarmContract.settingsUri, values, null, null) == 0) {
            context.getContentResolver().insert(AlarmContract.settingsUri, values);
        }
    }

    /** The snooze settings row of alarms_repeat, or null when the table is empty. */
    public static AlarmRepeat getAlarmRepeat(Context context) {
        // Only the first row by _id is used. Exceptions are not caught here, so a missing column
        // makes getColumnIndexOrThrow throw IllegalArgumentException to the caller.
        try (Cursor c = context.getContentResolver().query(AlarmContract.alarmsRepeatUri, null, null, null, "_id")) {
            if (c != null && c.moveToFirst()) {
                AlarmRepeat repeat = new AlarmRepeat();
                repeat.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                repeat.setDuration(c.getInt(c.getColumnIndexOrThrow("alarm_duration")));
                repeat.setInterval(c.getInt(c.getColumnIndexOrThrow("alarm_interval")));
                repeat.setNum(c.getInt(c.getColumnIndexOrThrow("alarm_num")));
                repeat.setPrompt(c.getInt(c.getColumnIndexOrThrow("alarm_prompt")));
                return repeat;
            }
        }
        return null;
    }
}
