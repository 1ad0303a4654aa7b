/*
 * Binds to PlatformUtilsClockServices through its AIDL interface, as a client app would, and
 * checks what it reports and does for a ringing alarm. The checks cover the alert info, listener
 * callbacks on re-wake, snooze, dismiss, and the associate flag written by notifyDataChange.
 * Binding is wired by hand: the service's binder is registered with the shadow application,
 * bindService calls back on the main looper, and idling that looper hands the proxy out through a
 * one-element array. After a broadcast on the unbind channel, a registered listener hears nothing
 * until it registers again.
 */
package com.oplus.alarmclock.aidl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;

import com.oplus.alarmclock.alarmclock.AlarmDataChaneReceiverTest;
import com.oplus.alarmclock.alert.AlarmTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import alarm.AlarmDbHelper;
import alarm.AlarmSchedule;
import alert.CurrentAlarmHolder;
import app.alarm.data.AlarmContract;
import clockaidl.AlarmClockAidl;
import clockaidl.AlarmListener;
import clockaidl.AlertInfo;

@RunWith(RobolectricTestRunner.class)
public class PlatformUtilsClockServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private AlarmClockAidl bind() {
        ComponentName cn = new ComponentName(app, PlatformUtilsClockServices.class);
        Intent intent = new Intent().setComponent(cn);
        // Robolectric returns this binder for bindService calls to the component, so the service
        // is created and bound once, right here.
        shadowOf(app).setComponentNameAndServiceForBindService(cn,
                Robolectric.setupService(PlatformUtilsClockServices.class).onBind(intent));
        // A one-element array lets the anonymous connection store the proxy from inside its
        // callback.
        AlarmClockAidl[] client = new AlarmClockAidl[1];
        assertTrue(app.bindService(intent, new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface wraps the binder in the AIDL interface the test calls.
                client[0] = AlarmClockAidl.Stub.asInterface(binder);
            }

            @Override public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE));
        // onServiceConnected is delivered through the main looper, so client[0] stays null until
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return client[0];
    }

    @Test
    public void clientReadsSnoozesAndDismissesTheRingingAlarm() throws Exception {
        AlarmTestSupport s = new AlarmTestSupport();
        long id = s.saveAlarm(1, 0, "Wake up");
        s.fireNextAlarm();
        AlarmSchedule schedule = CurrentAlarmHolder.getCurrentSchedule();
        AlarmClockAidl client = bind();

        AlertInfo info = client.getCurrentAlertAlarmInfo();
        assertEquals(schedule.getId(), info.scheduleId);
        assertEquals("Wake up", info.label);
        // Expects 3 remaining snoozes and a 5-minute interval; the snooze check below relies on
        // the same 5 minutes.
        assertEquals(3, info.remainingSnoozeCount);
        assertEquals(5, info.snoozeInterval);

        List<Object[]> heard = new ArrayList<>();
        assertTrue(client.registerListener(new AlarmListener.Stub() {
            @Override public void onAlertInfo(AlertInfo i, int type) {
                heard.add(new Object[]{i.scheduleId, type});
            }
        }));
        // A re-wake notifies listeners, and the first record must be this schedule's id with type
        // 3.
        client.reWakeUpCurrentAlarmRing();
        assertArrayEquals(new Object[]{schedule.getId(), 3}, heard.get(0));

        assertTrue(client.snoozeClock(schedule.getId()));
        AlarmTestSupport.settle();
        assertNull(CurrentAlarmHolder.getCurrentSchedule());
        assertFalse(AlarmTestSupport.player().isPlaying());
        // Snoozing sets the next alarm 5 minutes from now, within 5 s; at 07:01:00, for example,
        // the trigger falls near 07:06:00.
        assertEquals(System.currentTimeMillis() + 5 * 60_000L, s.alarms.peekNextScheduledAlarm().getTriggerAtMs(), 5_000);

        // Firing the snoozed alarm rings it again, and dismissing that ring ends it.
        s.fireNextAlarm();
        assertTrue(client.dismissClock(CurrentAlarmHolder.getCurrentSchedule().getId()));
        AlarmTestSupport.settle();
        assertNull(CurrentAlarmHolder.getCurrentSchedule());
        // After the dismiss, the alarm is disabled in the store and exactly one ring row for it
        // has status 15.
        assertFalse(AlarmDbHelper.getAlarm(app, id).isEnabled());
        try (Cursor c = app.getContentResolver().query(AlarmContract.alarmRingUri, new String[]{"status"},
                "alarm_id=? AND status=15", new String[]{String.valueOf(id)}, null)) {
            assertEquals(1, c.getCount());
        }
        s.tearDown();
    }

    @Test
    public void listenerRegisteredAfterUnbindServicesHearsTheNextReWake() throws Exception {
        AlarmTestSupport s = new AlarmTestSupport();
        s.saveAlarm(1, 0, "Again");
        s.fireNextAlarm();
        AlarmClockAidl client = bind();
        List<Integer> heard = new ArrayList<>();
        AlarmListener listener = new AlarmListener.Stub() {
            @Override public void onAlertInfo(AlertInfo i, int type) {
                heard.add(type);
            }
        };
        assertTrue(client.registerListener(listener));
        app.sendBroadcast(new Intent("com.oplus.alarmclock.service.unbind_services").setPackage(app.getPackageName())
                .putExtra("extra_channel_name", "client"));
        shadowOf(Looper.getMainLooper()).idle();
        client.reWakeUpCurrentAlarmRing();
        assertTrue(heard.isEmpty());

        // Registering the same listener again restores delivery, so the next re-wake is heard
        // once, with type 3.
        assertTrue(client.registerListener(listener));
        client.reWakeUpCurrentAlarmRing();
        assertEquals(List.of(3), heard);
        s.tearDown();
    }

    @Test
    public void notifyDataChangeStoresAssociateFlagAndNoRingGivesNoInfo() throws Exception {
        // Inserts an alarm row without ringing it, so no alert is current.
        long id = AlarmDataChaneReceiverTest.insertAlarm(app, 0);
        AlarmClockAidl client = bind();
        assertNull(client.getCurrentAlertAlarmInfo());
        // With nothing ringing, dismissClock still returns true for id 99.
        assertTrue(client.dismissClock(99));

        // The first argument becomes the alarm's associate flag: 0 and then 1 are read back from
        // the store.
        client.notifyDataChange(0, id);
        assertEquals(0, AlarmDbHelper.getAlarm(app, id).getEnableAssociate());
        client.notifyDataChange(1, id);
        assertEquals(1, AlarmDbHelper.getAlarm(app, id).getEnableAssociate());
    }
}
