/*
 * Checks StopWatchTimeUtils.formatTime and parseTime and the two texts of TimeDiffCalculator as
 * plain values; parseTime's first argument is given as null throughout.
 */
package timing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The text form of stopwatch times and its reading back, which the fastest/slowest lap rule relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class StopWatchTimeUtilsTest {
    @Test
    public void formatsMinutesUnderAnHourAndHoursFromAnHour() {
        assertEquals("00:00.00", StopWatchTimeUtils.formatTime(0L));
        // 61,234 ms is 1 min 1 s 234 ms; only hundredths are shown, so the 4 is dropped and the
        // result is "01:01.23".
        assertEquals("01:01.23", StopWatchTimeUtils.formatTime(61_234L));
        assertEquals("59:59.99", StopWatchTimeUtils.formatTime(3_599_999L));
        // From 3,600,000 ms an hours field is added in front, with no zero padding.
        assertEquals("1:00:00.00", StopWatchTimeUtils.formatTime(3_600_000L));
        assertEquals("26:02:03.45", StopWatchTimeUtils.formatTime(93_723_450L));
    }

    @Test
    public void readsBackWhatItWrites() {
        // Every value is a multiple of 10 ms, because the text keeps only hundredths; 61,234 would
        // come back as 61,230.
        for (long ms : new long[]{0L, 990L, 61_230L, 3_599_990L, 3_600_000L, 93_723_450L}) {
            assertEquals(ms, StopWatchTimeUtils.parseTime(null, StopWatchTimeUtils.formatTime(ms)));
        }
    }

    @Test
    public void blankOrBrokenTextReadsAsZero() {
        assertEquals(0L, StopWatchTimeUtils.parseTime(null, " "));
        assertEquals(0L, StopWatchTimeUtils.parseTime(null, ""));
        assertEquals(0L, StopWatchTimeUtils.parseTime(null, "ab:cd"));
    }

    @Test
    public void lapTextsAreTotalAndTimeSincePreviousLap() {
        // A total of 25,000 ms with the previous lap at 10,000 ms gives the lap text 00:15.00.
        TimeDiffCalculator lap = new TimeDiffCalculator(25_000L, null);
        assertEquals("00:25.00", lap.getFormattedTime());
        assertEquals("00:15.00", lap.getTimeDiff(10_000L));
    }
}
