/*
 * Formats one lap as text. Its split is the lap's total minus the previous lap's total, clamped at
 * 0, so 65000 and 60000 ms give "00:05.00".
 */
package timing;

import android.content.Context;

/**
 * Texts of one lap: its total time and its time since the previous lap.
 */
public class TimeDiffCalculator {
    private final long mElapsedTime;

    public TimeDiffCalculator(long elapsedTime, Context context) {
        mElapsedTime = elapsedTime;
    }

    public String getFormattedTime() {
        return StopWatchTimeUtils.formatTime(mElapsedTime);
    }

    public String getTimeDiff(long previousLapTime) {
        return StopWatchTimeUtils.formatTime(Math.max(0L, mElapsedTime - previousLapTime));
    }
}
