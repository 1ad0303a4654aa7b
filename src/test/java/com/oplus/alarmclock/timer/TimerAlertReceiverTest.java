/*
 * Checks the timer alert broadcast through Robolectric: each test sends an intent built by
 * TimerService.createTimerAlertIntent, runs the main looper, and then reads the next started
 * activity and TimerRingState's ringing id. Setup empties the shared ringing slot and stores a
 * timer name and a false data-cleared flag in the app prefs, so an alert is accepted unless a test
 * changes them. Broadcasts are delivered on the main looper here, so nothing can be checked until
 * nextActivity has idled it.
 */
package com.oplus.alarmclock.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import alarm.util.PrefUtils;
import ring.TimerRingState;
import timer.floating.TimerWakeLock;

/** The receiver's checks on the alert broadcast, its single-ringer rule and its 60 s timeout. */
@RunWith(RobolectricTestRunner.class)
public class TimerAlertReceiverTest {
    Application app;

    @Before
    public void aTimerRan() {
        app = RuntimeEnvironment.getApplication();
        // TimerRingState is static and outlives a test; a ringing id left behind would make the
        // single-ringer rule refuse every alert in the next test.
        TimerRingState.clearRinging();
        PrefUtils.saveString(app, "shared_prefs_alarm_app", "timer_name", "Eggs");
        PrefUtils.saveBoolean(app, "shared_prefs_alarm_app", "timer_data_clear", false);
    }

    /** The alert intent as the engine (TimerService.startTimerAlert) builds it. */
    Intent engineAlert(String name, String index, int flag) {
        Intent i = TimerService.createTimerAlertIntent(app, name, null, null, "", index);
        // timer_flag and timer_duration are the two extras whose absence gets the bare intent
        // rejected in the first test.
        i.putExtra("timer_flag", flag);
        i.putExtra("timer_duration", 10_000L);
        return i;
    }

    Intent nextActivity() {
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void alertWithoutTheExtrasIsRejectedAndTheEnginesIsShown() {
        app.sendBroadcast(TimerService.createTimerAlertIntent(app, "Eggs", null, null, "", "0"));
        // No screen and no claimed ringing id shows the bare intent was dropped before the
        // receiver did anything.
        assertNull(nextActivity());
        assertNull(TimerRingState.getRingingTimerId());

        app.sendBroadcast(engineAlert("Eggs", "0", -1));
        Intent shown = nextActivity();
        assertEquals(TimerAlertFullScreen.class.getName(), shown.getComponent().getClassName());
        assertEquals("Eggs", shown.getStringExtra("timer_name"));
        assertEquals("0", TimerRingState.getRingingTimerId());
    }

    @Test
    public void presetIndexNameIsLookedUpAndOtherNamesKept() {
        // With flag 0, a name of "2" is read as an index into default_timer_description, so the
        // alert shows element [2]; a name that is not such an index, as "Tea", is passed through
        // unchanged.
        app.sendBroadcast(engineAlert("2", "0", 0));
        assertEquals(app.getResources().getStringArray(com.oplus.alarmclock.R.array.default_timer_description)[2],
                nextActivity().getStringExtra("timer_name"));
        // Frees the slot, else the second alert would be refused because timer "0" is still
        // ringing.
        TimerRingState.clearRinging();
        app.sendBroadcast(engineAlert("Tea", "0", 0));
        assertEquals("Tea", nextActivity().getStringExtra("timer_name"));
    }

    @Test
    public void onlyOneTimerRingsAtATime() {
        app.sendBroadcast(engineAlert("Eggs", "0", -1));
        nextActivity();
        app.sendBroadcast(engineAlert("Tea", "1", -1));
        // The second timer's alert brings up nothing, and the slot keeps the first timer's id "0".
        assertNull(nextActivity());
        assertEquals("0", TimerRingState.getRingingTimerId());
    }

    @Test
    public void anAlertRejectedAfterClearedDataHoldsNoWakeLock() {
        // An empty stored name counts as cleared data; the alert must bail out without leaving the
        // partial wake lock held.
        PrefUtils.saveString(app, "shared_prefs_alarm_app", "timer_name", "");
        app.sendBroadcast(engineAlert("Eggs", "0", -1));
        assertNull(nextActivity());
        // The static lock is null if it was never taken, and that also passes.
        assertFalse(TimerWakeLock.partialWakeLock != null && TimerWakeLock.partialWakeLock.isHeld());

        // The name is still empty here and the flag key is now gone too; the alert is rejected the
        // same way.
        PrefUtils.removeAlarmPref(app, "timer_data_clear");
        app.sendBroadcast(engineAlert("Eggs", "0", -1));
        assertNull(nextActivity());
        assertFalse(TimerWakeLock.partialWakeLock != null && TimerWakeLock.partialWakeLock.isHeld());
        assertNull(TimerRingState.getRingingTimerId());
    }

    @Test
    public void anUnansweredAlertClosesAfterAMinute() {
        app.sendBroadcast(engineAlert("Eggs", "0", -1));
        TimerAlertFullScreen alert = Robolectric.buildActivity(TimerAlertFullScreen.class, nextActivity()).setup().get();
        // Drops the service starts recorded so far; the assertion below reads only the
        // stopped-service list.
        shadowOf(app).clearStartedServices();
        // 61 s of looper time, one more than the alert's 60 s limit, so its delayed close has run:
        // the screen finishes and TimerKlaxon is stopped.
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(true, alert.isFinishing());
        assertEquals(TimerKlaxon.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
