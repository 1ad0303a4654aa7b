/*
 * Runs a whole timer end on the page from TimerTestBase: Robolectric's AlarmManager
 * auto-scheduling fires the engine's alarm when advance moves the clock. Robolectric only records
 * service and activity starts, so each test takes the recorded intent and builds TimerKlaxon,
 * TimerAlertFullScreen or TimerFloatingViewService itself. Static state is shared among these
 * parts and is checked directly: TimerRingState's ringing id, TimerKlaxon's playing flag and URI,
 * and TimerWakeLock's locks.
 */
package com.oplus.alarmclock.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.oplus.alarmclock.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import ring.TimerRingState;
import timer.floating.TimerWakeLock;

/** A 10 s timer started on the page ends: the alert broadcast, the ring, the alert screen, restart and close. */
public class TimerAlertTest extends TimerTestBase {

    /** Starts a 10 s timer on the page and lets the engine's alarm go off. */
    Intent runTenSecondsToAlert() throws Exception {
        // Without auto-scheduling, the shadow AlarmManager would only record the engine's alarm,
        // and the timer would never reach its alert.
        ShadowAlarmManager.setAutoSchedule(true);
        tc.timePicker.setTime(0, 0, 10);
        tapStart();
        assertTrue(service.isTimerRunning(0));
        // The engine must have set a real alarm for the end; the alert comes from that alarm, not
        // from the page's own ticking.
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        advance(10_000);
        return started(TimerKlaxon.class);
    }

    /** The last start of the given service since the previous look. */
    Intent started(Class<?> service) {
        // Drains every recorded start and keeps the last one of the given class. A later call
        // therefore sees only starts made after this one. If there is no match, the assertion
        // fails with the class's simple name.
        Intent found = null;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (service.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        assertNotNull(service.getSimpleName() + " not started", found);
        return found;
    }

    @Test
    public void timerEndsRingsShowsAlertRestartAndClose() throws Exception {
        Intent ring = runTenSecondsToAlert();
        // "0" is the index of the single timer the page runs.
        assertEquals("0", TimerRingState.getRingingTimerId());
        // The page went back to the picker on the alert broadcast.
        assertEquals(View.VISIBLE, tc.timePicker.getVisibility());

        Uri uri = Uri.parse(ring.getStringExtra("timer_ringtone_uri"));
        // Registers media info with a 1000 ms duration and no preparation delay for the ringtone
        // URI, so the shadow MediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // startCommand with flags 0 and start id 1 hands TimerKlaxon the engine's own start
        // intent.
        TimerKlaxon klaxon = Robolectric.buildService(TimerKlaxon.class, ring).create().startCommand(0, 1).get();
        assertTrue(TimerKlaxon.sPlaying);
        assertEquals(uri, TimerKlaxon.sPlayingUri);

        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(TimerAlertFullScreen.class.getName(), show.getComponent().getClassName());
        ActivityController<TimerAlertFullScreen> alert = Robolectric.buildActivity(TimerAlertFullScreen.class, show).setup();
        TextView name = alert.get().findViewById(R.id.timer_tv);
        assertTrue(name.getText().toString(), name.getText().toString().startsWith("Timer \u2022 "));

        // A volume key stops the ring.
        alert.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // The key press shows up only as a recorded stopService for TimerKlaxon.
        assertEquals(TimerKlaxon.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Restart runs the same timer again for its whole length.
        alert.get().findViewById(R.id.btn_lock_repeat).performClick();
        // Runs the work that the click posted before anything is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(alert.get().isFinishing());
        assertTrue(service.isTimerRunning(0));
        // The total is still the full 10,000 ms, so restart does not pick up from the remaining
        // time.
        assertTrue(service.getTotalMillis(0) == 10_000L);
        // Restart also frees the ringing slot, so the second end can ring.
        assertNull(TimerRingState.getRingingTimerId());

        // It ends again; close stops the ring and frees the ringing slot.
        klaxon.onDestroy();
        advance(10_000);
        // The second end records a fresh alert screen start, read here like the first.
        Intent show2 = shadowOf(app).getNextStartedActivity();
        ActivityController<TimerAlertFullScreen> alert2 = Robolectric.buildActivity(TimerAlertFullScreen.class, show2).setup();
        alert2.get().findViewById(R.id.btn_lock_close).performClick();
        assertTrue(alert2.get().isFinishing());
        assertNull(TimerRingState.getRingingTimerId());
        // After close the timer is not running again and the page is back on its picker.
        assertFalse(service.isTimerRunning(0));
        assertEquals(View.VISIBLE, tc.timePicker.getVisibility());
    }

    @Test
    public void theAlertScreenReleasesItsRingRefreshWakeLock() throws Exception {
        runTenSecondsToAlert();
        ActivityController<TimerAlertFullScreen> alert =
                Robolectric.buildActivity(TimerAlertFullScreen.class, shadowOf(app).getNextStartedActivity()).setup();
        // Takes the full wake lock the screen holds while it rings.
        alert.get().reacquireWakeLock();
        assertTrue(TimerWakeLock.fullWakeLock.isHeld());
        alert.get().findViewById(R.id.btn_lock_close).performClick();
        // Finishing alone does not run onDestroy under Robolectric, so the lifecycle is driven to
        // the end; only after that must the static lock field be null.
        alert.pause().stop().destroy();
        assertNull(TimerWakeLock.fullWakeLock);
    }

    @Test
    public void aTimerResetOnThePageDoesNotRing() {
        ShadowAlarmManager.setAutoSchedule(true);
        tc.timePicker.setTime(0, 0, 10);
        tapStart();
        // Reset must cancel the engine's alarm, so nothing is scheduled and nothing rings when the
        // 10 s pass.
        clock.findViewById(R.id.first_component).performClick(); // reset
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        advance(10_000);
        assertNull(TimerRingState.getRingingTimerId());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void floatingWindowShowsWhenTheAppMayDrawOverOthersAndStops() throws Exception {
        // Overlay permission is granted, so the alert also starts TimerFloatingViewService.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowAlarmManager.setAutoSchedule(true);
        tc.timePicker.setTime(0, 0, 10);
        tapStart();
        advance(10_000);
        Intent floating = started(TimerFloatingViewService.class);
        Robolectric.buildService(TimerFloatingViewService.class, floating).create().startCommand(0, 1);
        assertNotNull(TimerFloatingViewService.getWindow());
        // The window's title reads "Timer" here, the label shown for this unnamed timer.
        assertEquals("Timer", TimerFloatingViewService.getWindow().titleView.getText().toString());
        TimerFloatingViewService.getWindow().stopButton.performClick();
        ShadowLooper.idleMainLooper();
        // The stop button tears down the static window and frees the ringing slot.
        assertNull(TimerFloatingViewService.getWindow());
        assertNull(TimerRingState.getRingingTimerId());
    }
}
