/*
 * Turns a millisecond ring time into a one-time Alarm record and computes such a ring time for a
 * given day of the month. All calendar work uses the device's default time zone and locale.
 */
package alarm.util;

import java.util.Calendar;

import alarm.Alarm;

/**
 * Builds the one-day alarms of a garb alarm: each rings once, at the garb alarm's time on one of its days.
 */
public final class AlarmRecordFactory {
    private AlarmRecordFactory() {
    }

    /** A one-time alarm (id, alert type) ringing at loopTime, which is kept as its loopStartTime. */
    public static Alarm createAlarm(long id, int alertType, long loopTime) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(loopTime);
        Alarm alarm = new Alarm();
        alarm.setId(id);
        alarm.setAlertType(alertType);
        alarm.setHour(time.get(Calendar.HOUR_OF_DAY));
        alarm.setMinutes(time.get(Calendar.MINUTE));
        // Zero repeat days makes the alarm one-time; only hour and minute come from loopTime,
        // while loopStartTime keeps the full value.
        alarm.setDaysOfWeek(0);
        alarm.setEnabled(true);
        alarm.setLoopStartTime(loopTime);
        return alarm;
    }

    /** hour:minutes on day resetDay of this month (the next month when that day is past), in millis. */
    public static long computeLoopTime(int resetDay, int minutes, int hour) {
        Calendar now = Calendar.getInstance();
        Calendar time = (Calendar) now.clone();
        // Day and time are set on a copy of now, so year and month come from today; a resetDay
        // beyond the month's length rolls into the next month under Calendar's lenient default.
        time.set(Calendar.DAY_OF_MONTH, resetDay);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minutes);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // Example: on the 20th, resetDay 5 at 08:00 lies before now, so the result moves to 08:00
        // on the 5th of next month; a time earlier today also moves a month ahead.
        if (time.before(now)) {
            time.add(Calendar.MONTH, 1);
        }
        return time.getTimeInMillis();
    }
}
