/*
 * Returns a fixed phrase for four day sets; otherwise it joins localized weekday names in the
 * locale's week order, with the separator string placed only between names.
 */
package alarm;

import android.content.Context;

import com.oplus.alarmclock.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The text of an alarm's repeat days (bit mask Monday 0x01 .. Sunday 0x40).
 */
public class RepeatUtils {
    /**
     * Monday 0x01 through Friday 0x10; WEEKEND is Saturday 0x20 plus Sunday 0x40.
     */
    public static final int WORKDAYS = 0x1f;
    public static final int WEEKEND = 0x60;

    /**
     * "Once" for no day, "Every day", "Weekdays", "Weekends", else the days' names in the order of
     * the locale's week, short names when shortNames.
     */
    public static String getRepeatText(Context context, int dayFlags, boolean shortNames) {
        int days = dayFlags & Alarm.ALL_DAYS;
        if (days == 0) {
            return context.getString(R.string.alarm_repeat_once);
        } else if (days == Alarm.ALL_DAYS) {
            return context.getString(R.string.alarm_repeat_every_day);
        } else if (days == WORKDAYS) {
            return context.getString(R.string.alarm_repeat_workdays);
        } else if (days == WEEKEND) {
            return context.getString(R.string.alarm_repeat_weekends);
        }
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        String[] names = shortNames ? symbols.getShortWeekdays() : symbols.getWeekdays();
        StringBuilder text = new StringBuilder();
        int first = WeekOrderUtils.getStartIndex() + Calendar.SUNDAY;
        for (int i = 0; i < 7; i++) {
            // Walks seven days from the locale's first day and wraps around. With a Monday start,
            // first is 2: i = 0 gives 2 (Monday) and i = 6 gives (1 + 6) % 7 + 1 = 1 (Sunday).
            int calendarDay = (first - Calendar.SUNDAY + i) % 7 + Calendar.SUNDAY;
            if ((days & Alarm.dayBit(calendarDay)) != 0) {
                if (text.length() > 0) {
                    text.append(context.getString(R.string.alarm_repeat_separator));
                }
                // DateFormatSymbols weekday arrays are indexed by the Calendar day constants 1 to
                // 7, so calendarDay picks the name directly.
                text.append(names[calendarDay]);
            }
        }
        return text.toString();
    }
}
