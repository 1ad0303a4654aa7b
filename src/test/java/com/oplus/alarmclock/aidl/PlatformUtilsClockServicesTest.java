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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import alarm.AlarmDbHelper;
import alarm.AlarmSchedule;
import alarms.AlarmRepository;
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
        shadowOf(app).setComponentNameAndServiceForBindService(cn,
                Robolectric.setupService(PlatformUtilsClockServices.class).onBind(intent));
        AlarmClockAidl[] client = new AlarmClockAidl[1];
        assertTrue(app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                client[0] = AlarmClockAidl.Stub.asInterface(service);
            }

            @Override public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE));
        shadowOf(Looper.getMainLooper()).idle();
        return client[0];
    }

    /** The alarm rings as AlarmService makes it ring: its due schedule becomes the current one. */
    private AlarmSchedule ring(long alarmId) {
        for (AlarmSchedule s : AlarmRepository.getSchedules(app)) {
            if (s.getAlarmId() == alarmId) {
                CurrentAlarmHolder.setCurrentSchedule(s);
                return s;
            }
        }
        throw new AssertionError("no schedule");
    }

    private String lastAction() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void clientReadsSnoozesAndDismissesTheRingingAlarm() throws Exception {
        long id = AlarmDataChaneReceiverTest.insertAlarm(app, 0);
        com.oplus.alarmclock.alarmclock.AlarmStateManager.updateNextAlert(app);
        AlarmSchedule schedule = ring(id);
        AlarmClockAidl client = bind();

        AlertInfo info = client.getCurrentAlertAlarmInfo();
        assertEquals(schedule.getId(), info.scheduleId);
        assertEquals(schedule.getAlarmTime(), info.alarmTime);
        assertEquals(3, info.remainingSnoozeCount);
        assertEquals(5, info.snoozeInterval);

        List<Object[]> heard = new ArrayList<>();
        assertTrue(client.registerListener(new AlarmListener.Stub() {
            @Override
            public void onAlertInfo(AlertInfo alertInfo, int type) {
                heard.add(new Object[]{alertInfo.scheduleId, type});
            }
        }));
        client.reWakeUpCurrentAlarmRing();
        assertEquals(schedule.getId(), heard.get(0)[0]);
        assertEquals(3, heard.get(0)[1]);

        assertTrue(client.snoozeClock(schedule.getId()));
        assertEquals("com.oplus.alarmclock.ALARM_SNOOZE", lastAction());

        CurrentAlarmHolder.setCurrentSchedule(null);
        AlarmSchedule next = ring(id);
        assertTrue(client.dismissClock(next.getId()));
        assertEquals("com.oplus.alarmclock.ALARM_DISMISS", lastAction());
        try (Cursor c = app.getContentResolver().query(AlarmContract.alarmRingUri, new String[]{"status"},
                "alarm_id=?", new String[]{String.valueOf(id)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(15, c.getInt(0));
        }
    }

    @Test
    public void notifyDataChangeStoresAssociateFlagAndNoRingGivesNoInfo() throws Exception {
        long id = AlarmDataChaneReceiverTest.insertAlarm(app, 0);
        AlarmClockAidl client = bind();
        assertNull(client.getCurrentAlertAlarmInfo());
        assertTrue(client.dismissClock(99));

        client.notifyDataChange(0, id);
        assertEquals(0, AlarmDbHelper.getAlarm(app, id).getEnableAssociate());
        client.notifyDataChange(1, id);
        assertEquals(1, AlarmDbHelper.getAlarm(app, id).getEnableAssociate());
    }
}
