/*
 * Round-trips alarms through ClockXmlComposer into ClockXmlParser.parse, and reads timer records
 * from XML written by hand. The composer is driven in order: startCompose, one addOneAlarm per
 * alarm, endCompose, then getXmlInfo. The resulting string is parsed into a map of lists keyed by
 * the parser's KEY_ constants. The timer test checks which timer element wins when both kinds are
 * present, and what defaults a legacy element alone receives.
 */
package com.oplus.alarmclock.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import alarm.Alarm;
import reminder.ReminderStarter;
import timer.TimerRecord;

/** What the parser reads back from the composer's XML and from older backups. */
@RunWith(RobolectricTestRunner.class)
public class ClockXmlParserTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void garbAndLoopAlarmsWriteEachAttributeOnceAndReadBack() {
        // Both the special days and the loop reset days get the same value, so both attributes
        // could be written twice for this one alarm.
        Alarm garb = new Alarm(7, 0, 0);
        garb.setGarbSwitch(1);
        garb.setSpecialAlarmDays("3#9");
        garb.setLoopResetDays("3#9");
        garb.setLoopSwitch(1);
        garb.setAlert(Uri.parse("content://settings/system/alarm_alert"));
        Alarm loop = new Alarm(6, 0, 0);
        loop.setLoopSwitch(1);
        loop.setLoopCycleDays(4);
        loop.setLoopId(42);
        loop.setLoopResetDays("2#4");
        ClockXmlComposer composer = new ClockXmlComposer();
        composer.startCompose();
        composer.addOneAlarm(context, garb);
        composer.addOneAlarm(context, loop);
        composer.endCompose();
        String xml = composer.getXmlInfo();
        // Splitting on "<CLOCK_ROOT" gives one chunk per alarm element plus the text before the
        // first one. In each chunk, indexOf equals lastIndexOf only when the attribute appears at
        // most once. A chunk that lacks the attribute gives -1 for both calls and also passes.
        for (String element : xml.split("<CLOCK_ROOT")) {
            assertTrue(element, element.indexOf("specialAlarmDays=") == element.lastIndexOf("specialAlarmDays="));
            assertTrue(element, element.indexOf("loopResetDays=") == element.lastIndexOf("loopResetDays="));
        }

        // The map's values are raw lists, so each element is cast to Alarm below.
        ArrayList<?> alarms = ClockXmlParser.parse(xml, context).get(ClockXmlParser.KEY_ALARM_LIST);

        // Alarms come back in the order they were added: the garb alarm at index 0, the loop alarm
        // at index 1.
        assertEquals(2, alarms.size());
        Alarm g = (Alarm) alarms.get(0);
        assertEquals("3#9", g.getSpecialAlarmDays());
        assertEquals("3#9", g.getLoopResetDays());
        assertEquals(Uri.parse("content://settings/system/alarm_alert"), g.getAlertUri());
        Alarm l = (Alarm) alarms.get(1);
        assertEquals(42, l.getLoopId());
        assertEquals("2#4", l.getLoopResetDays());
        assertEquals(4, l.getLoopCycleDays());
    }

    @Test
    public void legacyTimersAreReadOnlyWithoutCurrentOnes() {
        // Both timer elements carry the same _id, description and duration. Only the OplusTimer
        // element has ring and ringName attributes.
        String current = "<clockrecord><OplusTimer _id=\"1\" description=\"egg\" duration=\"300000\" selected=\"1\""
                + " ring=\"file:///r.ogg\" ringName=\"R\" /><OppoTimer _id=\"1\" description=\"egg\" duration=\"300000\" />"
                + "</clockrecord>";
        HashMap<Integer, ArrayList> both = ClockXmlParser.parse(current, context);
        // One record, not two, shows that the OppoTimer element is not read alongside an
        // OplusTimer one.
        assertEquals(1, both.get(ClockXmlParser.KEY_TIMER_LIST).size());
        TimerRecord rc = (TimerRecord) both.get(ClockXmlParser.KEY_TIMER_LIST).get(0);
        assertEquals("file:///r.ogg", rc.getRing());
        // The XML says selected="1", but the record reads back 0.
        assertEquals(0, rc.getSelected());

        String legacy = "<clockrecord><OppoTimer _id=\"1\" description=\"egg\" duration=\"300000\" /></clockrecord>";
        TimerRecord old = (TimerRecord) ClockXmlParser.parse(legacy, context).get(ClockXmlParser.KEY_TIMER_LIST).get(0);
        assertEquals("egg", old.getDescription());
        // With no ring attribute, the legacy timer gets ReminderStarter's default ringtone URI as
        // a string and an empty ring name.
        assertEquals(ReminderStarter.getDefaultRingtoneUri(context).toString(), old.getRing());
        assertEquals("", old.getRingName());
    }
}
