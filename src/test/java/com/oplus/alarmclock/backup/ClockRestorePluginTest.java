/*
 * Robolectric round trips through the clock backup and restore plugins, run by a BRPluginHost over
 * a phone_clone folder in the app's files directory. Each test fills the store with alarms,
 * cities, timers, loop alarms and settings, runs ClockBackupPlugin to write
 * Clock/clock_backup.xml, and wipes the store and settings. It then runs ClockRestorePlugin and
 * compares what comes back, along with the progress counts in the result bundles. The last test
 * writes the XML by hand to see how a missing or malformed file ends a restore.
 */
package com.oplus.alarmclock.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserManager;

import com.oplus.alarmclock.alarmclock.AlarmStateManager;
import com.oplus.backup.sdk.host.BRPluginHost;
import com.oplus.backup.sdk.host.listener.ProgressHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alarm.Alarm;
import alarm.AlarmDbHelper;
import alarm.util.LoopAlarmHelper;
import app.alarm.data.AlarmContract;
import app.clock.ui.CityInfo;
import app.clock.ui.CityUtils;
import c7.TimerRecordHelper;
import morning.MorningSettings;
import timer.TimerRecord;

/** Backup to clock_backup.xml and restore from it, driven by the stand-in backup app. */
@RunWith(RobolectricTestRunner.class)
public class ClockRestorePluginTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Backups are written under this folder, and the restore in the same test reads them from
     * there.
     */
    private final BRPluginHost host = new BRPluginHost(context, new File(context.getFilesDir(), "phone_clone"));

    @Before
    public void freshStore() {
        // the alarm cache is static and outlives the provider of an earlier test
        AlarmDbHelper.resetCache();
    }

    /**
     * Builds an enabled alarm with snooze 1; its message serves as the key that alarmsByMessage
     * looks it up by.
     */
    private Alarm alarm(int hour, int minutes, int days, String message, Uri alert) {
        Alarm a = new Alarm(hour, minutes, days);
        a.setEnabled(true);
        a.setMessage(message);
        a.setAlert(alert);
        a.setSnooze(1);
        return a;
    }

    /**
     * Keyed by message, so two alarms with the same message would collapse into one; the cache is
     * reset so the read comes from the provider.
     */
    private Map<String, Alarm> alarmsByMessage() {
        AlarmDbHelper.resetCache();
        Map<String, Alarm> map = new HashMap<>();
        for (Alarm a : AlarmDbHelper.getAllAlarms(context)) {
            map.put(a.getMessage(), a);
        }
        return map;
    }

    /**
     * City ids in the order getAllCities returns them, so the assert also checks order.
     */
    private List<Integer> cityIds() {
        List<Integer> ids = new ArrayList<>();
        for (CityInfo c : CityUtils.getAllCities(context)) {
            ids.add(c.getCityId());
        }
        return ids;
    }

    /**
     * Deletes everything and sets the two settings opposite to the values the backup holds, so
     * only a working restore can make the asserts pass; the broadcast log is cleared so
     * recoverSent sees only the restore's intents.
     */
    private void wipe() {
        context.getContentResolver().delete(AlarmContract.alarmUri, null, null);
        context.getContentResolver().delete(AlarmContract.timersUri, null, null);
        context.getContentResolver().delete(AlarmContract.alarmsRepeatUri, null, null);
        CityUtils.deleteCities(context, "(308,612)");
        AlarmDbHelper.setGraduallyRings(context, true);
        MorningSettings.setMorningState(context, false);
        shadowOf(context).clearBroadcastIntents();
    }

    /**
     * True only for the recover action addressed to this app's package.
     */
    private boolean recoverSent() {
        for (Intent i : shadowOf(context).getBroadcastIntents()) {
            if ("com.oplus.alarmclock.recover".equals(i.getAction()) && context.getPackageName().equals(i.getPackage())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void restoreBringsBackWhatTheBackupWrote() throws IOException {
        File ring = new File(context.getFilesDir(), "bell.ogg");
        assertTrue(ring.createNewFile());
        // The 0x1f day mask, together with snooze time 10 and ring count 5, must come back
        // unchanged.
        Alarm work = alarm(7, 30, 0x1f, "work", Uri.fromFile(ring));
        work.setSnoozeTime(10);
        work.setRingNum(5);
        AlarmDbHelper.addAlarm(context, work);
        AlarmDbHelper.addAlarm(context, alarm(22, 15, 0, "once", null));
        CityUtils.addCity(context, 612, 0);
        CityUtils.addCity(context, 308, 1);
        ContentValues timer = new ContentValues();
        timer.put("description", "tea");
        timer.put("duration", 180000L);
        timer.put("ring", "content://settings/system/alarm_alert");
        timer.put("ringName", "Bell");
        context.getContentResolver().insert(AlarmContract.timersUri, timer);
        // Both settings are saved opposite to the values wipe sets, so restoring them is visible.
        AlarmDbHelper.setGraduallyRings(context, false);
        MorningSettings.setMorningState(context, true);

        Bundle backup = host.backup(new ClockBackupPlugin());
        // A result of 1 is what a finished run reports in these tests.
        assertEquals(1, ProgressHelper.getBRResult(backup));
        assertTrue(new File(host.getFolder(), "Clock/clock_backup.xml").exists());
        wipe();

        Bundle restore = host.restore(new ClockRestorePlugin());

        // 2 alarms, 2 cities, 1 timer, 1 repeat row
        assertEquals(6, ProgressHelper.getMaxCount(host.getPreview()));
        assertEquals(1, ProgressHelper.getBRResult(restore));
        // Each of the 6 counted items is restored.
        assertEquals(6, ProgressHelper.getCompletedCount(restore));
        Map<String, Alarm> alarms = alarmsByMessage();
        assertEquals(2, alarms.size());
        Alarm w = alarms.get("work");
        assertEquals(7, w.getHour());
        assertEquals(30, w.getMinutes());
        assertEquals(0x1f, w.getDaysOfWeek());
        assertEquals(Uri.fromFile(ring), w.getAlertUri());
        assertEquals(10, w.getSnoozeTime());
        assertEquals(5, w.getRingNum());
        assertTrue(w.isEnabled());
        Alarm once = alarms.get("once");
        assertEquals(22, once.getHour());
        assertEquals(0, once.getDaysOfWeek());
        // no ring in the backup: the default alarm ring
        assertEquals(android.provider.Settings.System.DEFAULT_ALARM_ALERT_URI, once.getAlertUri());
        // Cities come back in the order they were added, 612 then 308.
        assertEquals(List.of(612, 308), cityIds());
        List<TimerRecord> timers = TimerRecordHelper.getTimerRecords(context);
        assertEquals(1, timers.size());
        assertEquals("tea", timers.get(0).getDescription());
        assertEquals(180000L, timers.get(0).getDuration());
        assertEquals("content://settings/system/alarm_alert", timers.get(0).getRing());
        assertEquals("Bell", timers.get(0).getRingName());
        assertFalse(AlarmDbHelper.isBellGraduallyRings(context));
        assertTrue(MorningSettings.isMorningEnabled(context));
        // the restored alarms are armed again, and AlarmInitReceiver is told
        assertEquals(2, AlarmStateManager.getSchedules(context).size());
        assertNotNull(shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        assertTrue(recoverSent());
    }

    @Test
    public void loopChildrenComeBackUnderTheRestoredParent() {
        Alarm parent = alarm(6, 0, 0, "shift", null);
        // A loop parent with a 3-day cycle; its children are built from it below and linked by its
        // id cast to int.
        parent.setLoopSwitch(1);
        parent.setLoopCycleDays(3);
        AlarmDbHelper.addAlarm(context, parent);
        LoopAlarmHelper.insertLoopAlarms(context, LoopAlarmHelper.createLoopAlarms("2", -1, parent),
                (int) parent.getId(), false);
        host.backup(new ClockBackupPlugin());
        wipe();

        host.restore(new ClockRestorePlugin());

        AlarmDbHelper.resetCache();
        List<Alarm> all = AlarmDbHelper.getAllAlarms(context);
        // The parent and its three children.
        assertEquals(4, all.size());
        long parentId = -1;
        for (Alarm a : all) {
            // Restored rows may have new ids, so the parent is found by its loop switch rather
            // than taken from parent.getId().
            parentId = a.getLoopSwitch() == 1 ? a.getId() : parentId;
        }
        int rest = 0;
        for (Alarm a : all) {
            // the parent and its three children, one of them the rest day 2
            assertEquals(parentId, a.getLoopId());
            // Sums the loop day of disabled rows; only rest day 2 is disabled, so the sum is 2,
            // while an extra disabled day 1 would make it 3.
            rest += a.isEnabled() ? 0 : a.getLoopDay();
        }
        assertEquals(2, rest);
    }

    @Test
    public void restoreOnAMultiUserDeviceBringsBackTheAlarms() {
        // Multi-user support is switched on, and the restore must still bring the alarms back.
        shadowOf(context.getSystemService(UserManager.class)).setSupportsMultipleUsers(true);
        AlarmDbHelper.addAlarm(context, alarm(6, 45, 0, "shared", null));
        host.backup(new ClockBackupPlugin());
        wipe();

        Bundle restore = host.restore(new ClockRestorePlugin());

        // Every item counted in the preview is restored.
        assertEquals(ProgressHelper.getMaxCount(host.getPreview()), ProgressHelper.getCompletedCount(restore));
        assertEquals(List.of("shared"), new ArrayList<>(alarmsByMessage().keySet()));
    }

    @Test
    public void aMissingOrBrokenFileEndsTheRestoreAsTheCodeSays() throws IOException {
        // With no backup file in the folder, the restore still reports 1, counts 0 items and sends
        // the recover broadcast.
        Bundle missing = host.restore(new ClockRestorePlugin());
        assertEquals(1, ProgressHelper.getBRResult(missing));
        assertEquals(0, ProgressHelper.getMaxCount(missing));
        assertTrue(recoverSent());

        // a parse error keeps what came before it
        File xml = new File(host.getFolder(), "Clock/clock_backup.xml");
        // Creates the Clock directory that the restore reads from.
        xml.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(xml)) {
            // The second row's hour is not a number, so the third row, although valid, is never
            // restored.
            w.write("<clockrecord><CLOCK_ROOT hour=\"8\" minutes=\"5\" message=\"kept\" enabled=\"true\" />"
                    + "<CLOCK_ROOT hour=\"x\" message=\"bad\" /><CLOCK_ROOT hour=\"9\" message=\"lost\" /></clockrecord>");
        }
        Bundle broken = host.restore(new ClockRestorePlugin());
        // Only the row before the bad one is counted as completed.
        assertEquals(1, ProgressHelper.getCompletedCount(broken));
        assertEquals(List.of("kept"), new ArrayList<>(alarmsByMessage().keySet()));
    }
}
