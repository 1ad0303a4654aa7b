/*
 * Robolectric tests that fire the alarm notifications' actions and app broadcasts the way the
 * system would. They check the effect on the ring, the database and the AlarmManager schedule.
 * Each test gets an AlarmTestSupport in setUp to store and fire alarms, and uses send to deliver a
 * PendingIntent and then settle background threads and loopers before asserting. tearDown ends any
 * ring a test leaves going, so the next test starts with nothing current.
 */
package com.oplus.alarmclock.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.oplus.alarmclock.alert.AlarmNotifications;
import com.oplus.alarmclock.alert.AlarmTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import alarm.AlarmDbHelper;
import alarm.util.PrefUtils;
import alert.CurrentAlarmHolder;

/** The actions of the alarm notifications, sent as the notification sends them, reach AlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private AlarmTestSupport s;
    private NotificationManager nm;

    @Before
    public void setUp() {
        // Paused AsyncTasks run their body on the calling thread, so their effects are visible as
        // soon as settle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        s = new AlarmTestSupport();
        nm = s.app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() {
        s.tearDown();
    }

    /**
     * Returns null when nothing is posted under that id, which the cancel-snooze check relies on.
     */
    private Notification notification(int id) {
        return shadowOf(nm).getNotification(id);
    }

    /**
     * Sends the intent as the notification would, then settles so the receiver and any work it
     * queued have finished.
     */
    private static void send(PendingIntent pi) throws PendingIntent.CanceledException {
        pi.send();
        AlarmTestSupport.settle();
    }

    @Test
    public void closeFromTheRingingNotificationDismisses() throws Exception {
        long id = s.saveAlarm(1, 0, "Notify");
        Notification ringing = shadowOf(s.fireNextAlarm().get()).getLastForegroundNotification();
        // These tests use action 1 of the ringing notification as close and action 0 as snooze.
        send(ringing.actions[1].actionIntent);
        assertNull(CurrentAlarmHolder.getCurrentSchedule());
        assertFalse(AlarmTestSupport.player().isPlaying());
        assertFalse(AlarmDbHelper.getAlarm(s.app, id).isEnabled());
    }

    @Test
    public void snoozeThenCancelSnoozeFromTheNotifications() throws Exception {
        long id = s.saveAlarm(1, 0, "Nap");
        Notification ringing = shadowOf(s.fireNextAlarm().get()).getLastForegroundNotification();
        send(ringing.actions[0].actionIntent);
        assertFalse(AlarmTestSupport.player().isPlaying());
        Notification snoozed = notification(AlarmNotifications.snoozeNotificationId(id));
        assertTrue(AlarmDbHelper.getAlarm(s.app, id).isEnabled());

        // Action 0 of the snoozed notice cancels the snooze: the notice goes, the one-shot alarm
        // is disabled and nothing is left scheduled.
        send(snoozed.actions[0].actionIntent);
        assertNull(notification(AlarmNotifications.snoozeNotificationId(id)));
        assertFalse(AlarmDbHelper.getAlarm(s.app, id).isEnabled());
        assertNull(s.alarms.peekNextScheduledAlarm());
    }

    @Test
    public void swipingAMissedNoticeForgetsIt() throws Exception {
        long id = s.saveAlarm(1, 0, "Gone");
        s.fireNextAlarm();
        com.oplus.alarmclock.alert.AlarmService.missAlarm(s.app);
        AlarmTestSupport.settle();
        // The missed notice's id is 1000000 plus the alarm id; for example, alarm 3 gets notice
        // 1000003, and the prefs file maps that id, as a string, to the alarm id.
        int noticeId = 1000000 + (int) id;
        assertEquals(id, PrefUtils.getLongPref(s.app, "shared_prefs_alarm_app_notify", String.valueOf(noticeId), -1));
        // The deleteIntent is what a swipe fires; after it the lookup falls back to the -1
        // default.
        send(notification(noticeId).deleteIntent);
        assertEquals(-1, PrefUtils.getLongPref(s.app, "shared_prefs_alarm_app_notify", String.valueOf(noticeId), -1));
    }

    @Test
    public void alarmInsertedByAnotherAppIsScheduled() {
        s.saveAlarm(10, 0, "Inserted");
        // Cancels the scheduled alarm so that only the broadcast below can put it back.
        s.app.getSystemService(AlarmManager.class).cancel(s.alarms.peekNextScheduledAlarm().operation);
        // setPackage addresses the implicit broadcast to this app, so the app's own receiver gets
        // it.
        s.app.sendBroadcast(new Intent("oplus.intent.action.OPLUS_NEW_ALARMCLOCK_INSERTED").setPackage(s.app.getPackageName()));
        AlarmTestSupport.settle();
        // Rounds the distance to whole minutes, with a delta of 1 for the seconds that saveAlarm
        // drops; for example, 9.6 minutes rounds to 10.
        assertEquals(10, Math.round((s.alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) / 60000.0), 1);
    }

    @Test
    public void goSnoozeFromAnotherAppSnoozesTheRingingAlarm() {
        s.saveAlarm(1, 0, "Desk");
        s.fireNextAlarm();
        s.app.sendBroadcast(new Intent("com.oppo.alarmclock.alarmclock.ALARM_GO_SNOOZE").setPackage(s.app.getPackageName()));
        AlarmTestSupport.settle();
        assertNull(CurrentAlarmHolder.getCurrentSchedule());
        // Snoozing sets the alarm again 5 minutes out, checked here without a delta.
        assertEquals(5, Math.round((s.alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) / 60000.0));
    }
}
