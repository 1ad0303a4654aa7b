/*
 * Holds the fixed content URIs for the alarm clock provider's tables (alarms, timers, repeats,
 * holidays, rings, settings, schedules, cities) and the column projections used to query some of
 * them. Each URI is parsed once at class load and shared as a constant. The nested column types
 * extend BaseColumns so each projection can start with _ID.
 */
package app.alarm.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * alarmclock database contract.
 */
public final class AlarmContract {
    public static final Uri alarmUri = Uri.parse("content://com.coloros.alarmclock.alarmclock/alarm");
    public static final Uri alarmsTempUri = Uri.parse("content://com.coloros.alarmclock.alarmclock/alarms_temp");
    public static final Uri timersUri = Uri.parse("content://com.coloros.alarmclock.alarmclock/timers");
    public static final Uri timersTempUri = Uri.parse("content://com.coloros.alarmclock.alarmclock/timers_temp");
    public static final Uri timerScheduleUri = Uri.parse("content://com.coloros.alarmclock.alarmclock/timer_schedule");
    public static final Uri alarmsRepeatUri = Uri.parse("content://com.coloros.alarmclock.alarmclock/alarms_repeat");
    public static final Uri alarmRepeatTempUri = Uri.parse("content://com.coloros.alarmclock.alarmclock/alarm_repeat_temp");
    public static final Uri alarmHolidayUri = Uri.parse("content://com.coloros.alarmclock.alarmclock/alarm_holiday");
    public static final Uri alarmRingUri = Uri.parse("content://com.coloros.alarmclock.alarmclock/alarm_ring");
    public static final Uri settingsUri = Uri.parse("content://com.coloros.alarmclock.alarmclock/settings");
    public static final Uri majorHolidaysUri = Uri.parse("content://com.coloros.alarmclock.alarmclock/major_holidays");
    public static final Uri settingsTempUri = Uri.parse("content://com.coloros.alarmclock.alarmclock/settings_temp");
    /**
     * Unlike every other URI here, this one has a different authority, so requests on it resolve
     * to whichever provider registers that authority.
     */
    public static final Uri scheduleChangeUri = Uri.parse("content://com.oplus.alarmclock.alarmclock/schedule_change");

    public static final class MajorHolidayColumns implements BaseColumns {
        /**
         * _ID comes first, so column 0 of a cursor built from this projection is the row id.
         */
        public static final String[] PROJECTION = {_ID, "major_holidays_days", "major_holidays_month"};

        public static String[] getProjection() {
            // Returns the shared array itself, so a caller that writes into it changes PROJECTION
            // for every later query.
            return PROJECTION;
        }
    }

    /**
     * Alarm settings columns.
     */
    public static final class AlarmSettingsColumns implements BaseColumns {
        /**
         * Column order here fixes the cursor column indexes when this array is passed as a
         * projection.
         */
        public static final String[] PROJECTION = {_ID, "alarm_close_model", "alarm_default_ringtone",
                "alarm_default_vibrate", "alarm_early_morning_notify", "alarm_morning_report", "alarm_gradually_rings"};
    }

    /**
     * Schedule table uris.
     */
    public interface ScheduleColumns extends BaseColumns {
        /**
         * Interface fields are implicitly public static final, so these URIs are shared constants
         * like the top-level ones.
         */
        Uri schedulesUri = Uri.parse("content://com.coloros.alarmclock.alarmclock/schedules");
        Uri alarmScheduleTempUri = Uri.parse("content://com.coloros.alarmclock.alarmclock/alarm_schedule_temp");
    }

    /**
     * Alarm prompt columns.
     */
    public interface AlarmPromptColumns extends BaseColumns {
        /**
         * _ID first, then four prompt columns, giving cursor indexes 0 to 4.
         */
        String[] PROJECTION = {_ID, "alarm_duration", "alarm_interval", "alarm_num", "alarm_prompt"};
    }

    /**
     * Sign columns.
     */
    public interface SignColumns extends BaseColumns {
        /**
         * Column order fixes cursor indexes 0 to 5 when used as a projection.
         */
        String[] PROJECTION = {_ID, "sign_title", "year", "year_day", "location", "color_type"};
    }

    public interface NewCitiesColumns extends BaseColumns {
        Uri newCitiesUri = Uri.parse("content://com.coloros.alarmclock.alarmclock/new_cities");
    }
}
