/*
 * Builds a TimerSchedule from the preference keys the timer engine writes: the stored name and
 * total time. Every non-null id gets the same stored run, and no stored name means no run is
 * known.
 */
package data;

import android.content.Context;

import alarm.util.PrefUtils;
import timerdata.TimerSchedule;

/**
 * Looks up a timer run for the alert receiver. The timer engine (TimerService) keeps its runs in
 * memory and the last one of timer 0 in "shared_prefs_alarm_app"; a run is known while its name
 * is stored there. The engine's alert carries no first-start time, so none is given.
 */
public final class TimerRepository {
    private TimerRepository() {
    }

    public static TimerSchedule getTimer(Context context, String id) {
        if (id == null) {
            return null;
        }
        String name = PrefUtils.getStringPref(context, "shared_prefs_alarm_app", "timer_name", "");
        if (name == null || name.isEmpty()) {
            return null;
        }
        TimerSchedule schedule = new TimerSchedule();
        schedule.setName(name);
        // The total time is 0 when the key is unset.
        schedule.setDuration(PrefUtils.getLongPref(context, "shared_prefs_alarm_app", "timer_total_time", 0L));
        return schedule;
    }
}
