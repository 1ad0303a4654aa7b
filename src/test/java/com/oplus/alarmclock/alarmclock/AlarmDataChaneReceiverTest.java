package com.oplus.alarmclock.alarmclock;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.oplus.linkeddevices.LinkedDeviceChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.alarm.data.AlarmContract;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmDataChaneReceiverTest {
    static long insertAlarm(Application app, int enableAssociate) {
        ContentValues v = new ContentValues();
        v.put("hour", 7);
        v.put("minutes", 30);
        v.put("enableAssociate", enableAssociate);
        return ContentUris.parseId(app.getContentResolver().insert(AlarmContract.alarmUri, v));
    }

    static int associateOf(Application app, long id) {
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(AlarmContract.alarmUri, id),
                new String[]{"enableAssociate"}, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void iotBroadcastStoresAssociateStateAndSyncsIt() {
        Application app = RuntimeEnvironment.getApplication();
        long id = insertAlarm(app, 1);
        Intent intent = new Intent().setComponent(new ComponentName(app, AlarmDataChaneReceiver.class))
                .putExtra("alarm_id", id).putExtra("enableAssociate", 0);
        app.sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, associateOf(app, id));
        LinkedDeviceChannel.AlarmState device = LinkedDeviceChannel.getDeviceAlarm(id);
        assertEquals(0, device.enableAssociate);
        assertEquals(true, device.enabled);
    }
}
