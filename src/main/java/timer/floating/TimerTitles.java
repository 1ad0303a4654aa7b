/*
 * Reads the floating timer window's title from the context's string resources, so it follows the
 * device language.
 */
package timer.floating;

import android.content.Context;

import com.oplus.alarmclock.R;

/** The title of the floating timer window. */
public final class TimerTitles {
    private TimerTitles() {
    }

    public static String titleFor(Context context) {
        return context.getString(R.string.timer_title);
    }
}
