/*
 * SQLiteOpenHelper opens alarms.db on first use and calls onCreate only when the file is new.
 * onCreate builds every table from shared column lists, so each _temp table matches its base
 * table, and it seeds one row each in alarms_repeat and settings. The table names must match the
 * TABLES list of ClockProvider, which maps URIs onto them.
 */
package com.oplus.alarmclock.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * alarms.db, the database behind ClockProvider: one table per AlarmContract path. The _temp tables
 * have the schema of their base table. The cities live in their own cities.db beside this file.
 */
public class ClockDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "alarms.db";
    /**
     * Raising it makes SQLiteOpenHelper call onUpgrade on existing files; onCreate runs only for
     * new ones.
     */
    private static final int VERSION = 1;

    /**
     * Shared by alarm and alarms_temp. An insert giving only hour and minutes gets enabled 1,
     * snooze 1, snoozeTime 5, ringNum 3, volume -1 and loopID -1. A column added here reaches new
     * databases only, since onCreate never runs on an existing file.
     */
    static final String ALARM_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, hour INTEGER, minutes INTEGER, "
            + "daysofweek INTEGER DEFAULT 0, alarmtime INTEGER DEFAULT 0, enabled INTEGER DEFAULT 1, "
            + "alerttype INTEGER DEFAULT 2, message TEXT DEFAULT '', snooze INTEGER DEFAULT 1, alert TEXT, "
            + "volume INTEGER DEFAULT -1, vibrate INTEGER DEFAULT 0, uuid TEXT, ringName TEXT, ringAbsolutePath TEXT, "
            + "workdaySwitch INTEGER DEFAULT 0, holidaySwitch INTEGER DEFAULT 0, workdayType INTEGER DEFAULT 0, "
            + "workdayUpdateTime INTEGER DEFAULT 0, snoozeTime INTEGER DEFAULT 5, ringNum INTEGER DEFAULT 3, "
            + "specialAlarmDays TEXT DEFAULT '#', defaultAlarm INTEGER DEFAULT 0, garbSwitch INTEGER DEFAULT 0, "
            + "loopSwitch INTEGER DEFAULT 0, loopCycleDays INTEGER DEFAULT 0, loopID INTEGER DEFAULT -1, "
            + "loopWorkDays INTEGER DEFAULT 0, loopDay INTEGER DEFAULT 1, loopAlarmNumber INTEGER DEFAULT 0, "
            + "loopResetDays TEXT DEFAULT '#', loopStartTime INTEGER DEFAULT 0, loopEnabledInfo TEXT, "
            + "status INTEGER DEFAULT 0, enableAssociate INTEGER DEFAULT 1, ownerUserId INTEGER DEFAULT 0)";
    /**
     * Its defaults 5, 5, 3 and 0 are the same values as the seed row inserted in onCreate.
     */
    static final String REPEAT_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, alarm_duration INTEGER DEFAULT 5, "
            + "alarm_interval INTEGER DEFAULT 5, alarm_num INTEGER DEFAULT 3, alarm_prompt INTEGER DEFAULT 0)";
    /**
     * No column has a default, so any column left out of an insert is NULL.
     */
    static final String SETTINGS_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, alarm_close_model INTEGER, "
            + "alarm_default_ringtone TEXT, alarm_default_vibrate INTEGER, alarm_early_morning_notify INTEGER, "
            + "alarm_morning_report INTEGER, alarm_gradually_rings TEXT)";
    static final String SCHEDULE_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, alarm_id INTEGER, year INTEGER, "
            + "month INTEGER, day INTEGER, hour INTEGER, minutes INTEGER, alarmtime INTEGER, snooze_time INTEGER DEFAULT 0, "
            + "alarm_state INTEGER DEFAULT 0)";
    static final String TIMER_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, duration INTEGER, "
            + "flag INTEGER DEFAULT 0, selected INTEGER DEFAULT 0, ring TEXT, ringName TEXT)";
    /**
     * Used for both alarm_holiday and major_holidays.
     */
    static final String HOLIDAY_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, major_holidays_days TEXT, "
            + "major_holidays_month INTEGER)";

    /**
     * No file is opened until getReadableDatabase or getWritableDatabase is called.
     */
    public ClockDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Names differ in form (alarms_repeat but alarm_repeat_temp, schedules but
        // alarm_schedule_temp), and each must match ClockProvider's TABLES exactly.
        db.execSQL("CREATE TABLE alarm " + ALARM_COLUMNS);
        db.execSQL("CREATE TABLE alarms_temp " + ALARM_COLUMNS);
        db.execSQL("CREATE TABLE alarms_repeat " + REPEAT_COLUMNS);
        db.execSQL("CREATE TABLE alarm_repeat_temp " + REPEAT_COLUMNS);
        db.execSQL("CREATE TABLE settings " + SETTINGS_COLUMNS);
        db.execSQL("CREATE TABLE settings_temp " + SETTINGS_COLUMNS);
        db.execSQL("CREATE TABLE schedules " + SCHEDULE_COLUMNS);
        db.execSQL("CREATE TABLE alarm_schedule_temp " + SCHEDULE_COLUMNS);
        db.execSQL("CREATE TABLE timers " + TIMER_COLUMNS);
        db.execSQL("CREATE TABLE timers_temp " + TIMER_COLUMNS);
        db.execSQL("CREATE TABLE alarm_holiday " + HOLIDAY_COLUMNS);
        db.execSQL("CREATE TABLE major_holidays " + HOLIDAY_COLUMNS);
        // timer_schedule and alarm_ring have no _temp copy.
        db.execSQL("CREATE TABLE timer_schedule (_id INTEGER PRIMARY KEY AUTOINCREMENT, timer_id INTEGER, "
                + "start_time INTEGER, duration INTEGER, remain_time INTEGER, status INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE alarm_ring (_id INTEGER PRIMARY KEY AUTOINCREMENT, alarm_id INTEGER, "
                + "alarm_hour INTEGER, alarm_minute INTEGER, ring_time INTEGER, step_time INTEGER, status INTEGER)");
        // The snooze settings have one row that the alarms read.
        db.execSQL("INSERT INTO alarms_repeat (alarm_duration, alarm_interval, alarm_num, alarm_prompt) VALUES (5, 5, 3, 0)");
        // settings also starts with one row; only alarm_gradually_rings is set, to the text
        // 'true', and the other columns stay NULL.
        db.execSQL("INSERT INTO settings (alarm_gradually_rings) VALUES ('true')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
