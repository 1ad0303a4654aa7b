/*
 * Robolectric tests of an alarm going off. AlarmTestSupport stores an alarm, fires it from the
 * shadow AlarmManager and starts AlarmService. The tests then inspect the player, the vibrator,
 * the current schedule, the notifications and the next scheduled alarm. The alert screen is built
 * by showAlert from the activity intent the service started and is driven by clicks and key
 * events, with settle after each step so background and looper work completes. Some tests first
 * edit the stored row through changeAlarm to set the ring, alert type or snooze count before
 * firing.
 */
package com.oplus.alarmclock.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.os.UserManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.oplus.alarmclock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.TimeUnit;

import alarm.AlarmDbHelper;
import alarm.util.FbeRingUtils;
import alarm.util.PrefUtils;
import alarm.util.RingtoneUriStore;
import alert.CurrentAlarmHolder;
import app.alarm.data.AlarmContract;

/** An alarm fires: the service rings and vibrates, the alert screen shows; snooze, close, keys and timeout end it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private AlarmTestSupport s;

    @Before
    public void setUp() {
        // Runs AsyncTask bodies inline so that settle leaves no AsyncTask work pending.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        s = new AlarmTestSupport();
    }

    @After
    public void tearDown() {
        s.tearDown();
    }

    /**
     * Takes the next started activity off the shadow queue, checks that it is the full-screen
     * alert, and runs it through setup so its views exist; each firing yields one such intent.
     */
    private ActivityController<AlarmAlertFullScreen> showAlert() {
        Intent alert = shadowOf(s.app).getNextStartedActivity();
        assertEquals(AlarmAlertFullScreen.class.getName(), alert.getComponent().getClassName());
        return Robolectric.buildActivity(AlarmAlertFullScreen.class, alert).setup();
    }

    /**
     * Converts a millisecond distance to rounded minutes; for example, 299,400 ms is 4.99 minutes
     * and gives 5.
     */
    private static long minutesFromNow(long triggerAt) {
        return Math.round((triggerAt - System.currentTimeMillis()) / 60000.0);
    }

    /**
     * Joins the title and text of every posted notification as "title|text" lines, so asserts can
     * search them and print them as the failure message.
     */
    private String notificationTexts() {
        StringBuilder b = new StringBuilder();
        for (Notification n : shadowOf(s.app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            b.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append('|')
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return b.toString();
    }

    @Test
    public void alarmRingsAndSnoozeSetsItAgain() {
        long id = s.saveAlarm(1, 0, "Wake up");
        AlarmService service = s.fireNextAlarm().get();
        assertEquals(id, CurrentAlarmHolder.getCurrentSchedule().getAlarmId());
        assertTrue(AlarmTestSupport.player().isPlaying());
        assertTrue(s.vibrating());
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        ActivityController<AlarmAlertFullScreen> alert = showAlert();
        assertEquals("Wake up", ((TextView) alert.get().findViewById(R.id.alarm_alert_label)).getText().toString());
        // Snooze is clicked on the screen; the settle that follows lets the service stop the ring
        // and reschedule.
        alert.get().findViewById(R.id.alarm_alert_snooze).performClick();
        AlarmTestSupport.settle();

        assertFalse(AlarmTestSupport.player().isPlaying());
        assertFalse(s.vibrating());
        assertNull(CurrentAlarmHolder.getCurrentSchedule());
        assertTrue(alert.get().isFinishing());
        // A snooze is set 5 minutes from now.
        assertEquals(5, minutesFromNow(s.alarms.peekNextScheduledAlarm().triggerAtTime));
        assertTrue(notificationTexts(), notificationTexts().contains("Snoozed until"));
    }

    @Test
    public void lockedUserHearsTheDeviceProtectedCopy() throws Exception {
        // RING_FILE_DIR is static and is cleared before getRingDirPath is asked, so the copy lands
        // in the directory worked out for this test's application.
        FbeRingUtils.RING_FILE_DIR = null;
        File copy = new File(FbeRingUtils.getRingDirPath(s.app), "ringtone_dawn.ogg");
        assertTrue(copy.createNewFile());
        // Records that RING has a copy stored under this file name.
        RingtoneUriStore.saveRingtoneData(s.app, AlarmTestSupport.RING, copy.getName());
        DataSource copySource = DataSource.toDataSource(s.app, Uri.fromFile(copy));
        // The shadow player only plays sources with registered media info; here that is 60,000 ms
        // of audio with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(copySource, new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // With the user locked, the ring must come from the device-protected copy rather than from
        // RING.
        shadowOf(s.app.getSystemService(UserManager.class)).setUserUnlocked(false);

        s.saveAlarm(1, 0, "Locked");
        s.fireNextAlarm();
        // Reads the player's private mMediaPlayer field to see which data source it was given.
        MediaPlayer player = ReflectionHelpers.getField(AlarmTestSupport.player(), "mMediaPlayer");
        assertEquals(copySource, shadowOf(player).getDataSource());
    }

    @Test
    public void alarmInsertedWithoutARingRingsWithTheDefaultSound() {
        DataSource sound = DataSource.toDataSource(s.app, Settings.System.DEFAULT_ALARM_ALERT_URI);
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(60_000, 0));
        long id = s.saveAlarm(1, 0, "No ring");
        ContentValues noRing = new ContentValues();
        // A NULL alert column makes the ring fall back to the system default alarm sound, which is
        // registered just above so it can play.
        noRing.putNull("alert");
        changeAlarm(id, noRing);
        s.fireNextAlarm();
        MediaPlayer player = ReflectionHelpers.getField(AlarmTestSupport.player(), "mMediaPlayer");
        assertEquals(sound, shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void vibrateOnlyAlarmStaysStillInBatterySaver() {
        shadowOf(s.app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        long id = s.saveAlarm(1, 0, "Vibrate");
        ContentValues vibrateOnly = new ContentValues();
        // Alert type 1 is what this test treats as vibrate-only; saveAlarm stores 2.
        vibrateOnly.put("alerttype", 1);
        changeAlarm(id, vibrateOnly);
        s.fireNextAlarm();
        assertNotNull(CurrentAlarmHolder.getCurrentSchedule());
        // The alarm still counts as ringing, yet in battery saver the vibrator stays off.
        assertFalse(s.vibrating());
    }

    @Test
    public void closeButtonDismissesAndSetsTheNextAlarm() {
        long once = s.saveAlarm(1, 0, "Once");
        // A second alarm leaves something to schedule once the first one is dismissed.
        s.saveAlarm(30, 0, "Later");
        s.fireNextAlarm();
        showAlert().get().findViewById(R.id.alarm_alert_close).performClick();
        AlarmTestSupport.settle();

        assertFalse(AlarmTestSupport.player().isPlaying());
        assertFalse(s.vibrating());
        // Closing a one-shot alarm (days 0) disables it.
        assertFalse(AlarmDbHelper.getAlarm(s.app, once).isEnabled());
        // About 29 minutes remain, so a delta of 1 is allowed; for example, 29.6 rounds to 30.
        assertEquals(30, minutesFromNow(s.alarms.peekNextScheduledAlarm().triggerAtTime), 1);
    }

    @Test
    public void volumeKeySnoozesOnReleaseOrClosesWhenSetTo() {
        long id = s.saveAlarm(1, 0, "Keys");
        s.fireNextAlarm();
        AlarmAlertFullScreen alert = showAlert().get();
        // Key down is consumed but the ring continues; the action happens on release.
        assertTrue(alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertTrue(AlarmTestSupport.player().isPlaying());
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        AlarmTestSupport.settle();
        assertEquals(5, minutesFromNow(s.alarms.peekNextScheduledAlarm().triggerAtTime));

        // With volume_key_snooze off, a volume key closes the alarm instead of snoozing it.
        PrefUtils.saveAlarmBoolean(s.app, "volume_key_snooze", false);
        // Fires the snoozed instance scheduled above.
        s.fireNextAlarm();
        showAlert().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        AlarmTestSupport.settle();
        assertNull(CurrentAlarmHolder.getCurrentSchedule());
        assertFalse(AlarmDbHelper.getAlarm(s.app, id).isEnabled());
    }

    @Test
    public void unansweredAlarmWithoutSnoozesLeftIsMissed() {
        long id = s.saveAlarm(1, 0, "Late");
        ContentValues noSnooze = new ContentValues();
        // A ringNum of 0 leaves no snoozes, so an unanswered ring ends as missed rather than
        // snoozed.
        noSnooze.put("ringNum", 0);
        changeAlarm(id, noSnooze);
        s.fireNextAlarm();
        showAlert();
        // Moves the main looper clock five minutes on, so the ring timeout posted there runs.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        AlarmTestSupport.settle();

        assertNull(CurrentAlarmHolder.getCurrentSchedule());
        assertFalse(AlarmTestSupport.player().isPlaying());
        assertTrue(notificationTexts(), notificationTexts().contains("Missed alarm|Late"));
        // The missed notice is recorded under 1000000 plus the alarm id.
        assertEquals(id, PrefUtils.getLongPref(s.app, "shared_prefs_alarm_app_notify", String.valueOf(1000000 + (int) id), -1));
    }

    @Test
    public void stopRingBroadcastSilencesButTheAlertStays() {
        s.saveAlarm(1, 0, "Quiet");
        s.fireNextAlarm();
        // The broadcast carries no package, so it reaches any registered receiver for this action.
        s.app.sendBroadcast(new Intent("oplus.intent.action.AlarmAlert.STOPRING"));
        AlarmTestSupport.settle();
        assertFalse(AlarmTestSupport.player().isPlaying());
        assertFalse(s.vibrating());
        // The stop broadcast sets the same flag that a volume key sets, while the alarm stays
        // current.
        assertTrue(AlarmKlaxon.isStopedByVolumeKey());
        assertNotNull(CurrentAlarmHolder.getCurrentSchedule());
    }

    /** Updates a saved alarm's row through the provider and schedules it again. */
    private void changeAlarm(long id, ContentValues values) {
        // The cache is reset after the update and before onAlarmChanged, so scheduling reads the
        // new row and not the cached one.
        s.app.getContentResolver().update(AlarmContract.alarmUri, values, "_id=?", new String[]{String.valueOf(id)});
        AlarmDbHelper.resetCache();
        com.oplus.alarmclock.alarmclock.AlarmStateManager.onAlarmChanged(s.app, id);
    }
}
