/*
 * Robolectric tests for the alarm rules: the next ring time computed from the hour, minute and
 * repeat mask, the repeat text, and the schedules AlarmStateManager keeps as alarms are added,
 * snoozed, dismissed, skipped and deleted. The masks used here show the bit order, Monday as 0x01
 * up to Sunday as 0x40, so 0x1f is Monday to Friday and 0x60 is Saturday and Sunday. Calendars are
 * built at whole minutes so expected and computed times compare exactly.
 */
package alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oplus.alarmclock.alarmclock.AlarmStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** The repeat mask, the next ring and the schedule rules the store keeps. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds left over from the current time; without it the
        // expected Calendars would never equal the computed ones.
        c.clear();
        c.set(year, month, day, hour, minute);
        return c;
    }

    @Test
    public void nextRingFollowsTheRepeatMask() {
        // Wednesday 2026-12-16 08:00
        Calendar wed = at(2026, Calendar.DECEMBER, 16, 8, 0);
        // From the Wednesday at 08:00, a 09:00 one-time alarm rings the same day, while 07:00 has
        // passed and moves to the next day.
        assertEquals(at(2026, Calendar.DECEMBER, 16, 9, 0), new Alarm(9, 0, 0).getNextAlarmTime(wed));
        assertEquals(at(2026, Calendar.DECEMBER, 17, 7, 0), new Alarm(7, 0, 0).getNextAlarmTime(wed));
        // the same minute as now is already past
        assertEquals(at(2026, Calendar.DECEMBER, 17, 8, 0), new Alarm(8, 0, 0).getNextAlarmTime(wed));
        // Mask 0x01 | 0x10 is Monday and Friday, so from Wednesday the next ring is the Friday two
        // days later.
        Alarm monFri = new Alarm(7, 30, 0x01 | 0x10);
        assertEquals(at(2026, Calendar.DECEMBER, 18, 7, 30), monFri.getNextAlarmTime(wed));
        // Friday after the ring: next Monday
        assertEquals(at(2026, Calendar.DECEMBER, 21, 7, 30), monFri.getNextAlarmTime(at(2026, Calendar.DECEMBER, 18, 7, 30)));
        // only Wednesday, already rung today: a week later
        assertEquals(at(2026, Calendar.DECEMBER, 23, 7, 0), new Alarm(7, 0, 0x04).getNextAlarmTime(wed));
        // Going back from the Friday 07:30 ring, the previous masked day is the Monday of the same
        // week at 07:30.
        assertEquals(at(2026, Calendar.DECEMBER, 14, 7, 30).getTimeInMillis(),
                AlarmDbHelper.getPreviousAlarmTime(monFri, at(2026, Calendar.DECEMBER, 18, 7, 30).getTimeInMillis(), ""));
    }

    @Test
    public void repeatTextNamesTheDays() {
        // Mask 0 reads as a one-time alarm; in 0x41 Sunday comes before Monday in the text.
        assertEquals("Only once", RepeatUtils.getRepeatText(context, 0, true));
        assertEquals("Every day", RepeatUtils.getRepeatText(context, 0x7f, true));
        assertEquals("Weekdays", RepeatUtils.getRepeatText(context, 0x1f, true));
        assertEquals("Weekends", RepeatUtils.getRepeatText(context, 0x60, true));
        assertEquals("Sun, Mon", RepeatUtils.getRepeatText(context, 0x41, true));
    }

    @Test
    public void schedulesFollowTheAlarms() {
        Alarm once = new Alarm(6, 0, 0);
        AlarmDbHelper.addAlarm(context, once);
        // A disabled alarm gets no schedule, which the loop below checks by id.
        Alarm off = new Alarm(5, 0, 0);
        off.setEnabled(false);
        AlarmDbHelper.addAlarm(context, off);
        Alarm daily = new Alarm(23, 0, 0x7f);
        AlarmDbHelper.addAlarm(context, daily);
        AlarmStateManager.updateNextAlert(context);
        List<AlarmSchedule> schedules = AlarmStateManager.getSchedules(context);
        // Only the enabled one-time and daily alarms have schedules, so there are two.
        assertEquals(2, schedules.size());
        for (AlarmSchedule s : schedules) {
            assertTrue(s.getAlarmId() != off.getId());
        }
        AlarmSchedule first = schedules.get(0);

        long before = System.currentTimeMillis();
        AlarmStateManager.snooze(context, first);
        AlarmSchedule snoozed = AlarmStateManager.getSchedules(context).get(0);
        assertEquals(AlarmSchedule.STATE_SNOOZE, snoozed.getAlarmState());
        assertEquals(1, snoozed.getSnoozeTime());
        // Snoozing sets the snooze state, counts one snooze, and moves the ring at least five
        // minutes past the moment before the call.
        assertTrue(snoozed.getAlarmTime() >= before + 5 * 60_000L);

        // dismiss: a one-time alarm turns off, a repeating one rings next time
        for (AlarmSchedule s : AlarmStateManager.getSchedules(context)) {
            AlarmStateManager.dismiss(context, s);
        }
        assertFalse(AlarmDbHelper.getAlarm(context, once.getId()).isEnabled());
        List<AlarmSchedule> left = AlarmStateManager.getSchedules(context);
        // After dismissing everything only the daily alarm is scheduled again; the one-time alarm
        // was switched off.
        assertEquals(1, left.size());
        assertEquals(daily.getId(), left.get(0).getAlarmId());

        // skipping the daily ring moves it a day on
        long skipped = left.get(0).getAlarmTime();
        AlarmStateManager.cancelNextAlarm(context, left.get(0), skipped, 0L);
        // Skipping moves the daily ring one day on; the third argument allows an hour either way.
        assertEquals(skipped + 24 * 3600_000L, AlarmStateManager.getSchedules(context).get(0).getAlarmTime(), 3600_000L);

        AlarmDbHelper.deleteAlarm(context, daily.getId());
        AlarmStateManager.updateNextAlert(context);
        // Deleting the last enabled alarm and recomputing leaves no schedules.
        assertTrue(AlarmStateManager.getSchedules(context).isEmpty());
    }
}
