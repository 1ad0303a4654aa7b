/*
 * Calls StopWatchService's lap methods directly on a Robolectric-created service. It checks each
 * returned lap map (item_title, item_time_diff, item_data), the service's records, maxDuration and
 * minDuration, what loadRecords returns, and what reset leaves behind. The records list starts
 * with three placeholder rows titled with a space. RecordAdapter is built over the same records
 * list and counts only real laps. The last test follows start() to StopWatchForegroundService and
 * checks that reset stops it.
 */
package com.oplus.alarmclock.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.oplus.alarmclock.view.LocalColorRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Map;

import alarm.util.DeviceUtils;
import timing.StopWatchNotificationManager;
import watch.RecordAdapter;

/**
 * Lap rules of StopWatchService (numbering over the placeholder rows, split times, fastest and slowest,
 * saved list) and their display in RecordAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class StopWatchLapRulesTest {
    private ServiceController<StopWatchService> controller;
    private StopWatchService service;

    @Before
    public void createService() throws InterruptedException {
        // create() runs onCreate only. No start command is delivered, so a test calls start()
        // itself when it needs a running session.
        controller = Robolectric.buildService(StopWatchService.class).create();
        service = controller.get();
        // onCreate clears the stored lap range on the background executor: let it finish first.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // await has no timeout, so a stalled executor would hang the setup.
        alarm.util.BackgroundExecutor.execute(done::countDown);
        done.await();
    }

    @After
    public void destroyService() {
        // The recreation test reassigns controller, so teardown always destroys the newest
        // service.
        controller.destroy();
    }

    @Test
    public void lapsAreNumberedPastThePlaceholdersWithTheirSplits() {
        // Before any lap the list holds only the three placeholder rows.
        assertEquals(3, service.records.size());
        assertEquals(" ", service.records.get(0).get("item_title"));

        Map<String, String> first = lap(5_000L);
        assertEquals("01", first.get("item_title"));
        // The first lap's split is its own time.
        assertEquals("00:05.00", first.get("item_time_diff"));
        // Split 8000 − 5000 = 3000 ms, shown as 00:03.00. The total is the elapsed time itself,
        // 00:08.00.
        Map<String, String> second = lap(8_000L);
        assertEquals("02", second.get("item_title"));
        assertEquals("00:03.00", second.get("item_time_diff"));
        assertEquals("00:08.00", second.get("item_data"));
        // Laps at 12 s and 13 s have splits of 4 s and 1 s. After four laps the list holds 4 rows.
        lap(12_000L);
        Map<String, String> fourth = lap(13_000L);
        assertEquals("04", fourth.get("item_title"));
        assertEquals(4, service.records.size());
        assertEquals("04", service.getCurrentTitle());
        // Slowest 5 s (lap 01), fastest 1 s (lap 04).
        assertEquals("00:05.00", service.maxDuration);
        assertEquals("00:01.00", service.minDuration);
    }

    @Test
    public void savedLapsComeBackInOrderAndResetLeavesPlaceholders() {
        lap(5_000L);
        lap(7_500L);
        // loadRecords returns newest first: 02 with split 7500 − 5000 = 2500 ms, then 01, then one
        // placeholder row. Two laps plus one placeholder make 3 rows, and placeholderCount reports
        // that 1.
        List<Map<String, String>> loaded = service.loadRecords();
        assertEquals(3, loaded.size());
        assertEquals("02", loaded.get(0).get("item_title"));
        assertEquals("00:02.50", loaded.get(0).get("item_time_diff"));
        assertEquals("01", loaded.get(1).get("item_title"));
        assertEquals(" ", loaded.get(2).get("item_title"));
        assertEquals(1, service.placeholderCount);

        // reset restores the three placeholder rows, sets the current title to null and sets
        // maxDuration to an empty string.
        service.reset();
        assertEquals(3, service.records.size());
        assertEquals(" ", service.records.get(0).get("item_title"));
        assertNull(service.getCurrentTitle());
        assertEquals("", service.maxDuration);
    }

    @Test
    public void aResetStartsTheLapRangeAfresh() {
        service.start();
        lap(5_000L);
        lap(8_000L);
        // Reset as the notification's action does it with no page open, then a new session.
        service.reset();
        service.start();
        // The new session's splits are 2 s and 1 s. If the earlier laps had carried over, the
        // maximum would still be 5 s.
        lap(2_000L);
        lap(3_000L);
        assertEquals("00:02.00", service.maxDuration);
        assertEquals("00:01.00", service.minDuration);
    }

    @Test
    public void aLapAfterTheServiceIsRecreatedRunsFromTheLastLap() {
        service.start();
        lap(5_000L);
        // The process goes away while running; a new service restores the session.
        controller.destroy();
        // The reassignment lets teardown destroy the recreated service.
        controller = Robolectric.buildService(StopWatchService.class).create();
        service = controller.get();
        // 7000 − 5000 = 2000 ms, so the new service kept the previous lap's time from the
        // destroyed one.
        assertEquals("00:02.00", lap(7_000L).get("item_time_diff"));
    }

    @Test
    public void adapterShowsRealLapsOnlyAndMarksFastestAndSlowest() {
        Context context = RuntimeEnvironment.getApplication();
        LocalColorRecyclerView list = new LocalColorRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // The adapter shares service.records, yet reports 0 items while that list holds only
        // placeholder rows.
        RecordAdapter adapter = new RecordAdapter(list, context, DeviceUtils.LayoutStyle.SMALL, service.records);
        assertEquals(0, adapter.getItemCount());

        adapter.addRecord(lap(5_000L));
        assertEquals(1, adapter.getItemCount());
        // One lap is neither fastest nor slowest.
        assertEquals(-1, adapter.getFastestPosition());
        // These laps give splits of 5 s, 2 s and 6 s.
        adapter.addRecord(lap(7_000L));
        adapter.addRecord(lap(13_000L));
        // Rows newest first: 03 (6 s), 02 (2 s), 01 (5 s).
        assertEquals(1, adapter.getFastestPosition());
        assertEquals(0, adapter.getSlowestPosition());

        // Replacing the rows with the saved list still gives three real laps, newest (03) first.
        adapter.setRecords(service.loadRecords());
        assertEquals(3, adapter.getItemCount());
        assertEquals("03", adapter.getRecords().get(0).get("item_title"));
    }

    @Test
    public void foregroundServiceHoldsTheNotificationUntilTheStopwatchIsReset() {
        service.start();
        // start() asks for StopWatchForegroundService, and Robolectric only records that intent.
        // The test builds the service from the intent and delivers a start command to it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(StopWatchForegroundService.class.getName(), started.getComponent().getClassName());
        StopWatchForegroundService foreground = Robolectric.buildService(StopWatchForegroundService.class, started)
                .create().startCommand(0, 1).get();
        // The foreground notification uses the stopwatch notification id.
        assertEquals(StopWatchNotificationManager.NOTIFICATION_ID, shadowOf(foreground).getLastForegroundNotificationId());

        service.reset();
        // Idling lets the main-thread work queued by reset run before the service is checked for
        // stopping itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(foreground).isStoppedBySelf());
    }

    /** A lap as the page records it: stored, then the previous-lap time moves to it. */
    private Map<String, String> lap(long elapsed) {
        return service.addLapRecord(elapsed);
    }
}
