/*
 * Handles a broadcast that carries an alarm id and an association flag. It queries the alarm
 * provider for rows with that _id and turns each row into a minimal Alarm. It then passes the
 * list, the flag and the id to AlarmRingDispatcher.syncAssociateAlarms.
 */
package com.oplus.alarmclock.alarmclock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.alarm.data.AlarmColumns;
import app.alarm.data.AlarmContract;

import java.util.ArrayList;
import java.util.List;

import log.Logger;

import alarm.Alarm;
import alarmdata.AlarmRingDispatcher;

public class AlarmDataChaneReceiver extends BroadcastReceiver {
    /**
     * Reads columns by position, so it depends on the projection listing id, enabled and status
     * first. Only a stored 1 counts as enabled.
     */
    public final Alarm buildAlarmFromCursor(Cursor cursor) {
        Alarm alarm = new Alarm();
        alarm.setId(cursor.getLong(0));
        alarm.setEnabled(cursor.getInt(1) == 1);
        alarm.setStatus(cursor.getInt(2));
        return alarm;
    }

    public final List<Alarm> getAssociateAlarms(Context context, long alarmId) {
        List<Alarm> alarms = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The id is concatenated into the selection and no selection arguments are used.
            String selection = "_id=" + alarmId;
            cursor = context.getContentResolver().query(AlarmContract.alarmUri, AlarmColumns.projection.getColumns(), selection, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    alarms.add(buildAlarmFromCursor(cursor));
                }
            }
        } catch (Exception e) {
            // On a query error or a null cursor, an empty list is returned. The finally block
            // closes any cursor that was opened.
            Logger.error("AlarmDataChaneReceiver", "getAssociateAlarm error:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return alarms;
    }

    @Override
    @SuppressLint({"UnsafeBroadcastReceiverActionDetector"})
    public void onReceive(Context context, Intent intent) {
        Logger.info("AlarmDataChaneReceiver", "iot intent:" + intent);
        // A missing alarm_id becomes -1 and is still queried and passed on. A missing flag
        // defaults to 1.
        long alarmId = intent.getLongExtra("alarm_id", -1L);
        int enableAssociate = intent.getIntExtra("enableAssociate", 1);
        AlarmRingDispatcher.syncAssociateAlarms(getAssociateAlarms(context, alarmId), enableAssociate, alarmId);
    }
}
