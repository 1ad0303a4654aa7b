/*
 * Opens AlarmClock on the stopwatch tab with a real StopWatchService bound through Robolectric's
 * bind shadow, then drives the page by clicking its buttons and moving the main looper's clock.
 * The service's timer thread posts ticks to tickHandler. advance() moves the clock, waits until a
 * tick is queued, then idles so the page shows it; passTime() only moves the clock and runs what
 * becomes due. The tests cover lap rows and their colours, pause and reset, the notification and
 * its pause action, restoring a running session after the service is destroyed, and text size
 * across repeated style refreshes. The service field is shared by setup, tests and teardown, and
 * teardown cancels its timer.
 */
package com.oplus.alarmclock.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.alarmclock.AlarmClock;
import com.oplus.alarmclock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import timing.StopWatchNotificationManager;

/**
 * The stopwatch page in AlarmClock, driven by its buttons, with the StopWatchService that the page binds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StopWatchPageTest {
    private Application app;
    private ServiceController<StopWatchService> serviceController;
    private StopWatchService service;
    private ActivityController<AlarmClock> activity;
    private View page;

    @Before
    public void openPage() {
        app = RuntimeEnvironment.getApplication();
        // Notification permission is granted up front so the notification test has a posted
        // notification to read.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The service is created before the activity, so its binder is registered before the page
        // calls bindService.
        serviceController = Robolectric.buildService(StopWatchService.class).create();
        service = serviceController.get();
        // bindService from the page reaches this service's binder, as the system would connect it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, StopWatchService.class), service.onBind(new Intent()));
        activity = Robolectric.buildActivity(AlarmClock.class).setup();
        activity.get().setCurrentTab(AlarmClock.TAB_STOPWATCH);
        idle();
        // The pager keeps the page of tab 2 under the tag "f1".
        Fragment fragment = activity.get().getSupportFragmentManager().findFragmentByTag("f1");
        // The fragment under that tag must be the stopwatch page, otherwise every later
        // findViewById would look in the wrong view.
        assertTrue(fragment instanceof StopWatchFragment);
        page = fragment.getView();
        // Animations end at once, so drawing them does not move the clock much.
        ValueAnimator.setDurationScale(0f);
    }

    @After
    public void closePage() {
        // A test that has already destroyed the activity skips these lifecycle calls.
        if (!activity.get().isDestroyed()) {
            activity.pause().stop().destroy();
        }
        // timer is null when the stopwatch never started. Otherwise it is cancelled so it stops
        // ticking once the test ends.
        if (service.timer != null) {
            service.timer.cancel();
        }
    }

    @Test
    public void startLapPauseReset() throws Exception {
        // Before start the display shows zero with hundredths.
        assertEquals("00:00.00", time());
        click(R.id.start);
        advance(5000);
        assertSeconds("00:05", time());
        // While running, the window keeps the screen on.
        assertTrue((activity.get().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // The lap button records a lap at about 5 s and another about 3 s later. The extra 0.4 s
        // only moves the running total.
        click(R.id.next_component);
        advance(3000);
        click(R.id.next_component);
        advance(400);
        RecyclerView list = page.findViewById(R.id.stop_watch_list);
        // Laying out creates the row views, so assertRow can get holders for positions 0 and 1.
        layout();
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: lap 02 took 3 s (fastest, green), lap 01 took 5 s (slowest, red).
        assertRow(list, 0, "02", "00:03", "00:08", R.color.stopwatch_fastest_color);
        assertRow(list, 1, "01", "00:05", "00:05", R.color.stopwatch_slowest_color);
        // The screenshot is written under target/screens for viewing and is not compared.
        saveScreen("stopwatch_running.png");

        // The same button now pauses: the display stays fixed for 2 s and status reads 2.
        click(R.id.start);
        String paused = time();
        passTime(2000);
        assertEquals(paused, time());
        assertEquals(2, service.status);

        // Pressing the left button while paused resets everything: the time returns to zero, the
        // list empties, status is 0, and the lap button is invisible.
        click(R.id.first_component);
        passTime(300);
        assertEquals("00:00.00", time());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, service.status);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.next_component).getVisibility());
    }

    @Test
    public void notificationShowsWhileRunningAndItsPauseActionPausesThePage() throws Exception {
        click(R.id.start);
        advance(1500);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(StopWatchNotificationManager.NOTIFICATION_ID);
        assertNotNull(notification);
        // At 1.5 s the notification text starts with 00:01.
        assertSeconds("00:01", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.text_timer_btn_pause), notification.actions[0].title.toString());

        // Sending the PendingIntent only records service starts. The loop skips those without
        // stopwatch_action_type 1, and the matching intent is then delivered to the service by
        // startCommand.
        notification.actions[0].actionIntent.send();
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && started.getIntExtra("stopwatch_action_type", -1) != 1) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        serviceController.withIntent(started).startCommand(0, 2);
        idle();
        assertEquals(2, service.status);
        // After the pause, the page's start button describes itself with the start text again.
        assertEquals(app.getString(R.string.text_timer_btn_start),
                page.findViewById(R.id.start).getContentDescription().toString());
        String paused = time();
        assertSeconds("00:01", paused);
        passTime(2000);
        assertEquals(paused, time());
        notification = shadowOf(nm).getNotification(StopWatchNotificationManager.NOTIFICATION_ID);
        // Once paused, the notification's first action changes to the continue text.
        assertEquals(app.getString(R.string.text_timer_btn_continue), notification.actions[0].title.toString());
    }

    @Test
    public void runningStopwatchIsRestoredByANewServiceAfterThePageGoesAway() {
        click(R.id.start);
        advance(2000);
        click(R.id.next_component);
        advance(500);
        // The page goes first, so only the service is counting when elapsedTime is read.
        activity.pause().stop().destroy();
        long counted = service.elapsedTime;
        serviceController.destroy();
        // The process is gone for 3 s; a new service restores from the saved state.
        passTime(3000);
        StopWatchService restored = Robolectric.buildService(StopWatchService.class).create().get();
        try {
            // The new service reads the saved state in onCreate and is running again (status 1)
            // without a start command.
            assertEquals(1, restored.status);
            // The 3 s while the service was gone are added to what it had counted.
            long away = restored.elapsedTime - counted;
            // The upper bound of 3500 leaves 500 ms for clock moves beyond the 3 s passed here.
            assertTrue(String.valueOf(away), away >= 3000 && away < 3500);
            // The one lap taken before the service was destroyed comes back as lap 01 with a total
            // of 00:02.
            assertEquals("01", restored.getCurrentTitle());
            assertSeconds("00:02", restored.loadRecords().get(0).get("item_data"));
        } finally {
            // Teardown only cancels the first service's timer, so the restored service's timer is
            // cancelled here, even when an assertion fails.
            restored.timer.cancel();
        }
    }

    @Test
    public void lapTimerKeepsItsTextSizeWhenItsStyleIsRefreshedAgain() {
        // The font scale is set before the first refresh. The second refresh must then keep the
        // size from the first to within 0.01 px.
        RuntimeEnvironment.setFontScale(2f);
        StopWatchTextSmallView small = page.findViewById(R.id.stop_watch_dot_tv);
        small.setElapsedTime(0L);
        small.refreshTextStyle();
        TextView digit = small.findViewById(R.id.minute_start_tv);
        float size = digit.getTextSize();
        small.refreshTextStyle();
        assertEquals(size, digit.getTextSize(), 0.01f);
    }

    private String time() {
        return ((TextView) page.findViewById(R.id.stop_watch)).getText().toString();
    }

    private void click(int id) {
        // Idling after the click runs the main-thread work the click posted before the test reads
        // the page.
        page.findViewById(id).performClick();
        idle();
    }

    /** Moves the clock on, then lets the next tick of the service's timer thread reach the page. */
    private void advance(long ms) {
        passTime(ms);
        // Yields until tickHandler has a message 1111 queued, or until the 10000 ms bound on
        // System.currentTimeMillis passes. It idles the main looper in either case.
        long end = System.currentTimeMillis() + 10000;
        while (!service.tickHandler.hasMessages(1111) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        idle();
    }

    private void layout() {
        View root = activity.get().getWindow().getDecorView();
        // 720x1520 px is w360dp-h760dp at xhdpi: 360 × 2 and 760 × 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1520, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1520);
    }

    private void saveScreen(String name) throws java.io.IOException {
        View root = activity.get().getWindow().getDecorView();
        // The bitmap takes the laid-out size, so layout() must run first. A zero width would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. mkdirs returning false for an existing
        // directory does no harm, since the file is opened next.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void assertRow(RecyclerView list, int position, String lap, String split, String total, int color) {
        // The position needs a laid-out holder, otherwise findViewHolderForAdapterPosition returns
        // null and this line throws.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        TextView title = row.findViewById(R.id.item_title);
        assertEquals(lap, title.getText().toString());
        assertSeconds(split, ((TextView) row.findViewById(R.id.item_time_diff)).getText().toString());
        assertSeconds(total, ((TextView) row.findViewById(R.id.item_data)).getText().toString());
        // Fastest and slowest are checked by the text colour of the lap title.
        assertEquals(app.getColor(color), title.getCurrentTextColor());
    }

    /** Moves the clock on; ticks queued before are handled first, at the time they were sent. */
    private static void passTime(long ms) {
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drawing moves the test clock by some ms, so times are compared to the second. */
    private static void assertSeconds(String minutesSeconds, String text) {
        // Only the "mm:ss." prefix is compared, so "00:05.03" passes for "00:05" whatever the
        // hundredths are.
        assertTrue(text, text.startsWith(minutesSeconds + "."));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
