/*
 * Covers adding and editing an alarm through AddAlarmActivity, whose editor sits in a content
 * fragment inside alarmFragment, so every view is looked up there. Times go in through the
 * TimePicker, and repeat days come back as an AlarmCycleActivity result handed in by hand. Saving
 * stores a row through AlarmDbHelper and schedules an alert for AlarmService that carries the
 * AlarmSchedule as an extra. Other cases fire the saved alarm to check sound and vibration, send a
 * time tick to the remaining-time text, deliver a permission result before the editor exists, and
 * measure a type tab that has no titles.
 */
package com.oplus.alarmclock.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;

import com.oplus.alarmclock.R;
import com.oplus.alarmclock.alert.AlarmTestSupport;
import com.oplus.alarmclock.view.AlarmTypeTab;

import alarm.Alarm;
import alarm.AlarmDbHelper;
import alarm.AlarmSchedule;

/** Add and edit an alarm through AddAlarmActivity: the row lands in the store and the alarm is set. */
@RunWith(RobolectricTestRunner.class)
public class AddAlarmActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // Runs before every test, so each editor opens with notification permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private AddAlarmActivity open(Intent intent) {
        // setup alone leaves the panel's setup posted; idling the main looper afterwards creates
        // the editor fragment that view() reads.
        ActivityController<AddAlarmActivity> c = Robolectric.buildActivity(AddAlarmActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    // the editor shows in the panel's dialog window
    private static <T extends android.view.View> T view(AddAlarmActivity activity, int id) {
        // requireView throws if the content fragment has no view yet, so callers must open the
        // activity through open first.
        return activity.alarmFragment.getContentFragment().requireView().findViewById(id);
    }

    private static void pickTime(AddAlarmActivity activity, int hour, int minute) {
        TimePicker picker = view(activity, R.id.alarm_edit_time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    private AlarmSchedule scheduledAlarm() {
        // Returns the schedule after checking that the next scheduled alarm is an
        // ACTION_ALARM_ALERT for AlarmService and that its AlarmSchedule extra holds the same time
        // as the trigger.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertNotNull(next);
        Intent alert = shadowOf(next.operation).getSavedIntent();
        assertEquals(AlarmStateManager.ACTION_ALARM_ALERT, alert.getAction());
        assertEquals("com.oplus.alarmclock.alert.AlarmService", alert.getComponent().getClassName());
        AlarmSchedule schedule = alert.getParcelableExtra(AlarmStateManager.EXTRA_ALARM);
        // Trigger time and schedule time must agree exactly, both in epoch milliseconds.
        assertEquals(next.triggerAtTime, schedule.getAlarmTime());
        return schedule;
    }

    @Test
    public void setTimeAndDaysThenSaveStoresAndSchedules() {
        AddAlarmActivity activity = open(new Intent(app, AddAlarmActivity.class));
        pickTime(activity, 7, 30);
        // the repeat row opens AlarmCycleActivity; its result comes back through the activity
        view(activity, R.id.alarm_edit_repeat_row).performClick();
        // The repeat row's launch is the started activity recorded for a result.
        Intent cycle = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AlarmCycleActivity.class.getName(), cycle.getComponent().getClassName());
        // -1 is Activity.RESULT_OK, and 0x01 | 0x10 picks Monday and Friday.
        shadowOf(activity).receiveResult(cycle, -1,
                new Intent().putExtra("day_ring_frequence", 0x01 | 0x10).putExtra("holiday_switch_preference", 0));
        view(activity, R.id.alarm_edit_save).performClick();
        assertTrue(activity.isFinishing());

        ArrayList<Alarm> alarms = AlarmDbHelper.getAllAlarms(app);
        assertEquals(1, alarms.size());
        Alarm saved = alarms.get(0);
        assertEquals(7, saved.getHour());
        assertEquals(30, saved.getMinutes());
        // 0x11 is 0x01 for Monday plus 0x10 for Friday.
        assertEquals(0x11, saved.getDaysOfWeek());

        AlarmSchedule schedule = scheduledAlarm();
        assertEquals(saved.getId(), schedule.getAlarmId());
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(schedule.getAlarmTime());
        assertEquals(7, ring.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, ring.get(Calendar.MINUTE));
        int day = ring.get(Calendar.DAY_OF_WEEK);
        // The ring lands on the next Monday or Friday at 07:30, whichever comes first from today.
        assertTrue(day == Calendar.MONDAY || day == Calendar.FRIDAY);

        // editing the saved alarm changes its row and its schedule
        AddAlarmActivity edit = open(new Intent(app, AddAlarmActivity.class)
                .putExtra(AlarmEditFragment.EXTRA_ALARM_ID, saved.getId()));
        // The summary text is built from the stored 0x11 mask.
        assertEquals("Mon, Fri", ((TextView) view(edit, R.id.alarm_edit_repeat_summary)).getText().toString());
        pickTime(edit, 6, 45);
        view(edit, R.id.alarm_edit_save).performClick();
        // The edit rewrites the same row, so the count stays at one and the day mask is kept.
        alarms = AlarmDbHelper.getAllAlarms(app);
        assertEquals(1, alarms.size());
        assertEquals(6, alarms.get(0).getHour());
        assertEquals(45, alarms.get(0).getMinutes());
        assertEquals(0x11, alarms.get(0).getDaysOfWeek());
        // Only the minute is checked, because the ring day depends on today.
        ring.setTimeInMillis(scheduledAlarm().getAlarmTime());
        assertEquals(45, ring.get(Calendar.MINUTE));
    }

    @Test
    public void alarmSavedInTheEditorRingsWithTheDefaultSoundAndVibrates() {
        // AsyncTask work runs inline so the firing path completes within the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AlarmTestSupport s = new AlarmTestSupport();
        DataSource sound = DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI);
        // Registering 60 s of media info for the default alarm URI lets ShadowMediaPlayer accept
        // and play that source; without it the shadow does not know the source.
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(60_000, 0));
        AddAlarmActivity activity = open(new Intent(app, AddAlarmActivity.class));
        Calendar in2 = Calendar.getInstance();
        // Two minutes ahead keeps the picked time in the future even if the minute turns during
        // the test, and Calendar carries the hour over past midnight.
        in2.add(Calendar.MINUTE, 2);
        pickTime(activity, in2.get(Calendar.HOUR_OF_DAY), in2.get(Calendar.MINUTE));
        view(activity, R.id.alarm_edit_save).performClick();
        s.fireNextAlarm();
        // The player helper keeps its MediaPlayer in the private field mMediaPlayer, which is read
        // here by reflection.
        MediaPlayer player = ReflectionHelpers.getField(AlarmTestSupport.player(), "mMediaPlayer");
        assertEquals(sound, shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(s.vibrating());
        s.tearDown();
    }

    @Test
    public void timeTickReachesTheController() {
        AddAlarmActivity activity = open(new Intent(app, AddAlarmActivity.class));
        TextView remain = view(activity, R.id.alarm_edit_remain);
        // Clearing the text first means the later check passes only if the tick rewrote it.
        remain.setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertTrue(remain.getText().toString().startsWith("Rings in"));
    }

    @Test
    public void permissionResultBeforeThePanelSetupIsDropped() {
        // create() alone leaves the panel setup posted, so no editor exists when the result
        // arrives.
        ActivityController<AddAlarmActivity> c =
                Robolectric.buildActivity(AddAlarmActivity.class, new Intent(app, AddAlarmActivity.class)).create();
        // the panel setup is still posted: no editor yet
        c.get().onRequestPermissionsResult(AlarmEditContentFragment.REQUEST_NOTIFICATION,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{0});
        // Finishing the lifecycle only after the early result shows that the result did not throw.
        c.start().resume().visible();
        ShadowLooper.idleMainLooper();
        // The posted setup still runs once the looper idles, so the fragment exists afterwards.
        assertNotNull(c.get().alarmFragment);
    }

    @Test
    public void typeTabWithoutTitlesShowsOneSelectedTab() {
        // The themed wrapper supplies the theme attributes, and the empty attribute set gives the
        // tab no titles.
        AlarmTypeTab tab = new AlarmTypeTab(new ContextThemeWrapper(app, R.style.AppNoTitleThemeTranslucent),
                Robolectric.buildAttributeSet().build());
        // The tab is measured at exactly 600 px wide and at most 200 px high before its tabs are
        // read.
        tab.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        assertEquals(0, tab.getCurrentSelectedItem());
        // With no titles, index 0 is selected and shows the alert_no_ring string.
        assertEquals(app.getString(R.string.alert_no_ring), ((TextView) tab.getTabAt(0)).getText().toString());
    }
}
