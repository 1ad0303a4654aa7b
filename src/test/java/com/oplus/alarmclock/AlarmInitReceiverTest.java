/*
 * Drives the boot and clock-change receiver with the broadcasts the system sends, then checks the
 * alarm manager, using AlarmTestSupport for a stored alarm, scheduled-alarm access and a ringing
 * helper. Each case first empties the scheduled alarms, so a non-null next alarm can only come
 * from the broadcast under test. Async tasks run inline. The default time zone is saved and
 * restored because the zone-change broadcast replaces the process default.
 */
package com.oplus.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Intent;

import com.oplus.alarmclock.alert.AlarmTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import alarm.util.PrefUtils;
import alert.CurrentAlarmHolder;
import timer.floating.TimerWakeLock;

/** Boot and clock changes, sent as the system sends them, set the alarms again; shutdown ends a ring. */
@RunWith(RobolectricTestRunner.class)
public class AlarmInitReceiverTest {
    private AlarmTestSupport s;
    /**
     * Captured at construction so tearDown can undo the switch to Asia/Tokyo made by the time-zone
     * case.
     */
    private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

    @Before
    public void setUp() {
        // Running AsyncTask work on the calling thread lets the receiver's background steps finish
        // within the settle calls.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        s = new AlarmTestSupport();
    }

    @After
    public void tearDown() {
        java.util.TimeZone.setDefault(zone);
        s.tearDown();
    }

    private void clearAlarmManager() {
        AlarmManager am = s.app.getSystemService(AlarmManager.class);
        // Cancelling the head by its PendingIntent removes it, so each peek reaches the next
        // alarm, and the loop ends only when nothing is scheduled.
        while (s.alarms.peekNextScheduledAlarm() != null) {
            am.cancel(s.alarms.peekNextScheduledAlarm().operation);
        }
    }

    private void broadcast(Intent intent) {
        s.app.sendBroadcast(intent);
        // Settling twice also runs work posted during the first round, such as follow-up messages
        // from the receiver's worker.
        AlarmTestSupport.settle();
        AlarmTestSupport.settle();
    }

    private long minutesToNextAlarm() {
        // Rounds to whole minutes: an alarm 20 minutes ahead with 1.2 s already elapsed gives
        // 19.98, which rounds to 20.
        return Math.round((s.alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) / 60000.0);
    }

    @Test
    public void bootAndClockChangesSetTheAlarmsAgain() {
        // The first argument is matched by the 20-minute check below, and 0x7f sets all seven day
        // bits, so the alarm repeats every day.
        s.saveAlarm(20, 0x7f, "Daily");
        for (String action : new String[]{Intent.ACTION_TIME_CHANGED, Intent.ACTION_LOCKED_BOOT_COMPLETED,
                Intent.ACTION_BOOT_COMPLETED, "com.oplus.alarmclock.alarmclock.SET_NEXT_ALERT",
                "com.oplus.alarmclock.recover"}) {
            clearAlarmManager();
            broadcast(new Intent(action));
            assertNotNull(action, s.alarms.peekNextScheduledAlarm());
            // A delta of 1 absorbs rounding and the time that passes between saving and checking.
            assertEquals(action, 20, minutesToNextAlarm(), 1);
        }
        clearAlarmManager();
        // The "time-zone" extra names the new zone, and the receiver applies it as the process
        // default, which the next assertion reads back.
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo"));
        assertEquals("Asia/Tokyo", java.util.TimeZone.getDefault().getID());
        assertNotNull(s.alarms.peekNextScheduledAlarm());
        // A null partial wake lock shows that the receiver released what it held while handling
        // the broadcasts.
        assertNull(TimerWakeLock.partialWakeLock);
    }

    @Test
    public void shutdownEndsTheRingAsMissed() {
        s.saveAlarm(1, 0, "Night");
        s.fireNextAlarm();
        broadcast(new Intent(Intent.ACTION_SHUTDOWN));
        assertNull(CurrentAlarmHolder.getCurrentSchedule());
        assertFalse(AlarmTestSupport.player().isPlaying());
        assertTrue(PrefUtils.getLongPref(s.app, "shared_prefs_alarm_app", "last_time_millis", 0) > 0);
    }

    @Test
    public void aFailingStepStillReleasesTheWakeLock() {
        // TIMEZONE_CHANGED without its extra makes a step throw on the worker thread.
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // The wake lock field ends null even though a step threw, so its release does not depend
        // on every step completing.
        assertNull(TimerWakeLock.partialWakeLock);
    }
}
