/*
 * Builds a Calendar on today's date at the alarm's hour and minute, with seconds and milliseconds
 * set to zero; that time may already be past.
 */
package utils;

import java.util.Calendar;

import alarm.Alarm;

public class AlarmTimeCalculator {
    /** Today at the garb alarm's hour and minute: the time its card shows. */
    public static Calendar getGarbAlarmCalendar(Alarm alarm) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        c.set(Calendar.MINUTE, alarm.getMinutes());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
