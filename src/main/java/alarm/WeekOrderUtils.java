/*
 * Offsets the default Calendar's first weekday from Sunday; a Monday-first locale gives 2 - 1 = 1.
 */
package alarm;

import java.util.Calendar;

/**
 * The order in which week days are listed: it starts at the locale's first day of the week.
 */
public class WeekOrderUtils {
    /** Index of the first listed day in a Sunday-first week (0 = Sunday, 1 = Monday ... 6 = Saturday). */
    public static int getStartIndex() {
        return Calendar.getInstance().getFirstDayOfWeek() - Calendar.SUNDAY;
    }
}
