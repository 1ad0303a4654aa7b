/*
 * Both clock texts read the current time when called. formatRingTime follows the system's
 * 12/24-hour time format, while formatCaseTime uses "HH:mm" or "hh:mm", with no AM/PM marker.
 * formatDescription hands its arguments straight to TimeFormatter.formatCountDown.
 */
package timing;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

import helper.TimeFormatter;

/** Clock texts of the timer alert (the time the timer rang) and the spoken form of a timer's time. */
public final class TimerFormatter {
    private TimerFormatter() {
    }

    public static String formatRingTime(Context context) {
        return DateFormat.getTimeFormat(context).format(new Date());
    }

    public static String formatCaseTime(Context context) {
        return DateFormat.format(DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm", new Date()).toString();
    }

    public static String formatDescription(Context context, long time, boolean withZero) {
        return TimeFormatter.formatCountDown(context, time, withZero);
    }
}
