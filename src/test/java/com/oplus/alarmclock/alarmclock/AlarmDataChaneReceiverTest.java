/*
 * Robolectric tests that deliver a directed broadcast to AlarmDataChaneReceiver and check the
 * effect of its "enableAssociate" extra. When "alarm_id" is present, the value is written to the
 * stored alarm and mirrored to LinkedDeviceChannel. When it is absent, the stored row is left
 * alone. Each test inserts an alarm through insertAlarm, sends the intent, then idles the main
 * looper so the receiver has run before the asserts.
 */
package com.oplus.alarmclock.alarmclock;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.oplus.linkeddevices.LinkedDeviceChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import alarm.Alarm;
import alarm.AlarmDbHelper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmDataChaneReceiverTest {
    /**
     * Stores a 7:30 alarm with days 0 and the given associate flag, and returns the id that
     * AlarmDbHelper.addAlarm gives back, which the broadcast then names.
     */
    public static long insertAlarm(Application app, int enableAssociate) {
        Alarm alarm = new Alarm(7, 30, 0);
        alarm.setEnableAssociate(enableAssociate);
        return AlarmDbHelper.addAlarm(app, alarm);
    }

    @Test
    public void iotBroadcastStoresAssociateStateAndSyncsIt() {
        Application app = RuntimeEnvironment.getApplication();
        long id = insertAlarm(app, 1);
        Intent intent = new Intent().setComponent(new ComponentName(app, AlarmDataChaneReceiver.class))
                .putExtra("alarm_id", id).putExtra("enableAssociate", 0);
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery, so idling the main looper is what runs onReceive
        // before the database is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, AlarmDbHelper.getAlarm(app, id).getEnableAssociate());
        LinkedDeviceChannel.AlarmState device = LinkedDeviceChannel.getDeviceAlarm(id);
        assertEquals(0, device.enableAssociate);
        assertEquals(true, device.enabled);
    }

    @Test
    public void broadcastWithoutAlarmIdChangesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        long id = insertAlarm(app, 1);
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, AlarmDataChaneReceiver.class))
                .putExtra("enableAssociate", 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, AlarmDbHelper.getAlarm(app, id).getEnableAssociate());
    }
}
