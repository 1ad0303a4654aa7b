package timing;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/** Clock texts of the timer alert: the time the timer rang. */
public final class TimerFormatter {
    private TimerFormatter() {
    }

    public static String formatRingTime(Context context) {
        return DateFormat.getTimeFormat(context).format(new Date());
    }

    public static String formatCaseTime(Context context) {
        return DateFormat.format(DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm", new Date()).toString();
    }
}
