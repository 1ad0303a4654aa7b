package utils;

import android.content.Context;

/** The time text of the timer's flashback capsule. */
public final class TimeFormatUtils {
    private TimeFormatUtils() {
    }

    /** Milliseconds or seconds left as H:MM:SS or MM:SS. */
    public static String formatFlashbackTime(long millis, Context context) {
        return util.TimeFormatUtils.formatRemainTime(millis, context);
    }
}
