/*
 * Stores the workday type and the time it was chosen as two keys through PrefUtils; both getters
 * return 0 when nothing has been saved.
 */
package alarm;

import android.content.Context;

import alarm.util.PrefUtils;

/**
 * The workday calendar the user chose for workday alarms (setting_set_workday_type) and when it was
 * chosen (setting_set_workday_type_time; 0 while never chosen), in shared_prefs_alarm_app.
 */
public final class WorkdaySettings {
    private static final String PREFS = "shared_prefs_alarm_app";
    private static final String KEY_TYPE = "setting_set_workday_type";
    private static final String KEY_TIME = "setting_set_workday_type_time";

    private WorkdaySettings() {
    }

    public static int getSetWorkdayType(Context context) {
        return PrefUtils.getIntPref(context, PREFS, KEY_TYPE, 0);
    }

    public static long getSetWorkdayTime(Context context) {
        return PrefUtils.getLongPref(context, PREFS, KEY_TIME, 0L);
    }

    public static void setWorkdayType(Context context, int type, long time) {
        // Type and time are saved together here, type first, and no setter changes only one of
        // them.
        PrefUtils.saveInt(context, PREFS, KEY_TYPE, type);
        PrefUtils.saveLong(context, PREFS, KEY_TIME, time);
    }
}
