/*
 * Shared test helper for the alert and receiver tests; each test makes one instance. The
 * constructor clears static alarm state, grants a permission, registers the test ring with the
 * shadow media player and binds the keyguard service that the alert screen uses. Tests then call
 * saveAlarm to insert and schedule a row, fireNextAlarm to run the next AlarmManager alarm into
 * AlarmService, and settle after every step that hands work to BackgroundExecutor, the ring thread
 * or the main looper. tearDown ends the ring and clears AlarmKlaxon's static player, which
 * player() reads by reflection.
 */
package com.oplus.alarmclock.alert;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.oplus.alarmclock.alarmclock.AlarmStateManager;
import com.oplus.keyguardservice.KeyGuardDismissedService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import alarm.AlarmDbHelper;
import alarm.util.BackgroundExecutor;
import alert.CurrentAlarmHolder;
import app.alarm.data.AlarmContract;
import b6.AsyncRingtonePlayer;

/** Shared steps: store an alarm, fire what AlarmManager holds, wait for the app's worker threads. */
public final class AlarmTestSupport {
    /**
     * saveAlarm stores this ring, and the constructor registers it as 60-second media so that the
     * shadow player can play it.
     */
    public static final Uri RING = Uri.parse("content://media/internal/audio/media/7");
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The alarms the app schedules collect in this shadow and fire only when a test calls
     * fireAlarm.
     */
    public final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    public AlarmTestSupport() {
        // Static state other tests of this sandbox may have left.
        AlarmDbHelper.resetCache();
        CurrentAlarmHolder.setCurrentSchedule(null);
        shadowOf(app).grantPermissions("oppo.permission.OPPO_COMPONENT_SAFE");
        // 60,000 ms of audio with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RING), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // The launcher's keyguard service the alert screen binds.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.oplus.launcher", "com.oplus.keyguardservice.KeyGuardDismissedService"),
                Robolectric.buildService(KeyGuardDismissedService.class).create().get().onBind(new Intent()));
    }

    /** An alarm saved through the provider for minutesAhead from now, then scheduled; returns its id. */
    public long saveAlarm(int minutesAhead, int days, String label) {
        // Only the hour and minute are stored, so the seconds are dropped; for example, at
        // 10:59:50 one minute ahead stores 11:00, just 10 seconds away, which is why callers round
        // and allow a delta.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesAhead);
        ContentValues v = new ContentValues();
        v.put("hour", c.get(Calendar.HOUR_OF_DAY));
        v.put("minutes", c.get(Calendar.MINUTE));
        // The days mask; tests pass 0 for an alarm that does not repeat.
        v.put("daysofweek", days);
        v.put("message", label);
        v.put("alert", RING.toString());
        v.put("volume", 8);
        v.put("vibrate", 1);
        v.put("alerttype", 2);
        // insert returns the new row's URI, and parseId reads the id from its end.
        long id = ContentUris.parseId(app.getContentResolver().insert(AlarmContract.alarmUri, v));
        // The row does nothing until onAlarmChanged schedules it with AlarmManager.
        AlarmStateManager.onAlarmChanged(app, id);
        return id;
    }

    /** AlarmManager fires the next alarm: its intent starts AlarmService, which is run with it. */
    public ServiceController<AlarmService> fireNextAlarm() {
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // Firing sends the alarm's PendingIntent, and idling the main looper delivers it so the
        // receiver can start the service.
        alarms.fireAlarm(next);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Skips other started services; the firing must start AlarmService, or the queue runs out
        // and started becomes null.
        while (!AlarmService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Robolectric does not run started services on its own, so the service is built with the
        // started intent and given onStartCommand with flags 0 and start id 1.
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, started).create()
                .startCommand(0, 1);
        settle();
        return service;
    }

    /** Ends a ring left over by a test and drops the ring engine bound to that test's application. */
    public void tearDown() {
        // A test may end while an alarm is still current; dismissing it keeps that alarm from
        // carrying into the next test.
        if (CurrentAlarmHolder.getCurrentSchedule() != null) {
            AlarmService.dismissAlarm(app, AlarmService.EVENT_DISMISS);
        }
        AlarmKlaxon.stop(app);
        settle();
        try {
            // The static player was made with this test's application and is cleared so the next
            // test does not reuse it.
            Field f = AlarmKlaxon.class.getDeclaredField("sAsyncRingtonePlayerApi");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns AlarmKlaxon's static player, or null if none has been made since it was last
     * cleared.
     */
    public static AsyncRingtonePlayer player() {
        try {
            Field f = AlarmKlaxon.class.getDeclaredField("sAsyncRingtonePlayerApi");
            f.setAccessible(true);
            return (AsyncRingtonePlayer) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public boolean vibrating() {
        return shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
    }

    /** Lets queued background work (BackgroundExecutor, the ring thread) and the main looper finish. */
    public static void settle() {
        // Waits up to 5 seconds for a countdown task posted to BackgroundExecutor to run.
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.execute(done::countDown);
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Background work may post to the main looper, so the looper is idled after the wait.
        shadowOf(Looper.getMainLooper()).idle();
        AsyncRingtonePlayer p = player();
        if (p != null) {
            // The ring player runs on its own handler's looper, which must also be idled for its
            // queued commands to run.
            shadowOf(p.getHandler().getLooper()).idle();
        }
    }
}
