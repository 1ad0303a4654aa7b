/*
 * Drives the timer page from TimerTestBase. Each test sets the picker, taps the main button and
 * moves the clock with advance. It then reads the engine through the shared TimerService (running,
 * paused, remaining and total millis) and the page through shown, which joins the visible texts.
 * Timing checks use ranges, because advance adds 1.1 s of looper time and some real sleep beyond
 * what it is asked for.
 */
package com.oplus.alarmclock.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.coloros.alarmclock.widget.OplusTimePickerCustomClock;

import com.oplus.alarmclock.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The timer page (tab 3) as the launcher opens it: set, start, count down, pause, resume, reset. */
public class TimerPageTest extends TimerTestBase {
    @Test
    public void startPauseResumeReset() {
        // 0 h 1 min 30 s; just after the start the text shows "01:30".
        tc.timePicker.setTime(0, 1, 30);
        tapStart();

        assertTrue(service.isTimerRunning(0));
        assertEquals("01:30", shown(tc.timerText));
        assertEquals(View.VISIBLE, tc.progressLayout.getVisibility());

        advance(10_000);
        // advance(10_000) moves the clock 11,100 ms in all, so either of two second values is
        // accepted.
        assertTrue(shown(tc.timerText), shown(tc.timerText).matches("01:(19|20)"));

        // Pause and resume are taken at once; while paused the text blinks, so no frames are run.
        tc.startButton.getMainFloatingButton().performClick(); // pause
        assertTrue(service.isTimerPaused(0));
        long held = service.getRemainMillis(0);
        String paused = shown(tc.timerText);
        // ShadowSystemClock.advanceBy moves time without running the looper, so while paused,
        // neither the engine's remaining time nor the text may change.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(held, service.getRemainMillis(0));
        assertEquals(paused, shown(tc.timerText));

        tc.startButton.getMainFloatingButton().performClick(); // resume
        assertTrue(service.isTimerRunning(0));
        advance(20_000);
        long left = service.getRemainMillis(0);
        // advance(20_000) moves the clock about 21,100 ms, so left should be near held − 21,100;
        // the band from 19 to 23 s below held allows for timing slack.
        assertTrue("left " + left, left < held - 19_000 && left > held - 23_000);

        clock.findViewById(R.id.first_component).performClick(); // reset
        // Gives the reset's posted work time to run before the state is read.
        advance(500);
        assertTrue(!service.isTimerRunning(0) && !service.isTimerPaused(0));
        assertEquals(View.VISIBLE, tc.timePicker.getVisibility());
        assertEquals(View.INVISIBLE, tc.progressLayout.getVisibility());
    }

    @Test
    public void aServiceRecreatedAfterAPauseKeepsTheTimeLeft() {
        tc.timePicker.setTime(0, 1, 30);
        tapStart();
        advance(10_000);
        tc.startButton.getMainFloatingButton().performClick(); // pause
        // The 30 s spent paused must not be taken off the remaining time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        tc.startButton.getMainFloatingButton().performClick(); // resume
        advance(10_000);
        long left = service.getRemainMillis(0);
        // The process ends with the page's own record; the engine comes back from its saved state.
        helper.CalendarTimeCalculator.setTimerActive(false);
        TimerService again = Robolectric.buildService(TimerService.class).create().get();
        long recovered = again.getRemainMillis(0);
        // The recovered value may only have lost up to 2 s more than left; if the 30 s pause had
        // been counted, it would be far lower.
        assertTrue(left + " then " + recovered, recovered <= left && recovered > left - 2_000);
    }

    @Test
    public void theTextCountsDownItsSchedule() {
        timerdata.TimerSchedule run = new timerdata.TimerSchedule();
        run.setState(timerdata.TimerState.STARTED);
        run.setDuration(60_000L);
        run.setRemainTime(60_000L);
        // The text is given a started 60 s schedule on its own, with no engine, and counts down on
        // the looper.
        tc.timerText.setTimerData(run, null);
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        // getTime is in milliseconds; after 5 s of looper time, 60,000 counts down to about
        // 55,000, and dividing by 1000 gives 55.
        assertEquals(55, tc.timerText.getTime() / 1000);
    }

    @Test
    public void presetIsAddedPickedAndDeleted() {
        clock.findViewById(R.id.timer_add).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's positive button leads to the preset editor; its start is read from the
        // clock activity's recorded starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent edit = shadowOf(clock).getNextStartedActivity();
        assertEquals(TimerEditActivity.class.getName(), edit.getComponent().getClassName());
        TimerEditActivity editor = Robolectric.buildActivity(TimerEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.timer_edit_name)).setText("Tea");
        ((OplusTimePickerCustomClock) editor.findViewById(R.id.timer_edit_picker)).setTime(0, 3, 0);
        editor.findViewById(R.id.timer_edit_save).performClick();
        // Robolectric does not return results by itself, so the editor's result intent is handed
        // back to the clock as RESULT_OK.
        shadowOf(clock).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        advance(100);
        assertEquals(1, tc.getTimerList().size());
        assertEquals("Tea", tc.getTimerList().get(0).getDescription());

        View row = tc.timerListView.getLayoutManager().findViewByPosition(0);
        // shown joins visible texts depth-first, so the row reads the name and then its time,
        // "Tea03:00".
        assertTrue(shown(row), shown(row).startsWith("Tea03:00"));
        tc.timePicker.setTime(0, 0, 5);
        row.performClick(); // pick
        // Picking the preset replaces the 5 s just set with its 3 minutes and makes it the current
        // timer.
        assertEquals(3, tc.timePicker.getCurrentMinute());
        assertEquals("Tea", tc.getCurrentTimer().getDescription());

        row.performLongClick(); // edit mode
        advance(100);
        // The row is looked up again after the long press, once edit mode has had time to run.
        tc.timerListView.getLayoutManager().findViewByPosition(0).performClick(); // check
        clock.findViewById(R.id.timer_delete).performClick();
        advance(100);
        assertEquals(0, tc.getTimerList().size());
        // The delete is also written through to TimerDataHelper's saved list, not just the page's
        // list.
        assertEquals(0, data.TimerDataHelper.loadTimers(app).size());
    }

    @Test
    public void zeroOnThePickerBecomesOneSecond() {
        tc.timePicker.setTime(0, 0, 0);
        // The 300 ms lets the picker change its zero into 1 second before start, so the engine
        // gets a total of 1000 ms.
        advance(300);
        assertEquals(1, tc.timePicker.getCurrentSecond());
        tapStart();
        assertEquals(1000L, service.getTotalMillis(0));
    }
}
