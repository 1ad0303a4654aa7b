/*
 * Static helpers that mirror alarm state to linked devices through LinkedDeviceChannel.push. Each
 * push is tagged with AlarmEngine.syncSource as read at the moment of the call.
 */
package alarmdata;

import android.content.Context;

import com.oplus.linkeddevices.LinkedDeviceChannel;

import java.util.List;

import alarm.Alarm;
import alarm.AlarmDbHelper;
import engine.AlarmEngine;
import log.Logger;

/**
 * Keeps the alarms of linked devices (watch, car ...) in step with this phone's: stores an alarm's
 * associate state and pushes alarms over the linked-device channel.
 */
public class AlarmRingDispatcher {
    private static final String TAG = "AlarmRingDispatcher";

    /**
     * Stores enableAssociate as the associate state of alarmId, then pushes the alarms (rows of
     * that alarm) with that state to the linked devices. With no rows (no such alarm) nothing is written.
     */
    public static void syncAssociateAlarms(List<Alarm> alarms, int enableAssociate, long alarmId) {
        // The database update runs once for alarmId, not once per row, and its returned row count
        // is only logged.
        int rows = alarms.isEmpty() ? 0 : AlarmDbHelper.updateAssociateState(enableAssociate, alarmId);
        Logger.info(TAG, "syncAssociateAlarms alarmId:" + alarmId + " enableAssociate:" + enableAssociate
                + " rows:" + rows + " alarms:" + alarms.size());
        for (Alarm alarm : alarms) {
            // Each in-memory alarm gets the new state before its push, so callers holding the list
            // see the change too.
            alarm.setEnableAssociate(enableAssociate);
            LinkedDeviceChannel.push(alarm.getId(), alarm.isEnabled(), alarm.getStatus(), enableAssociate,
                    AlarmEngine.syncSource);
        }
    }

    /** Pushes one alarm's current state to the linked devices. */
    public static void syncAlarm(Alarm alarm) {
        Logger.info(TAG, "syncAlarm " + alarm.getId() + " source:" + AlarmEngine.syncSource);
        // Unlike syncAssociateAlarms, this sends the associate state already stored on the alarm
        // and writes nothing to the database.
        LinkedDeviceChannel.push(alarm.getId(), alarm.isEnabled(), alarm.getStatus(), alarm.getEnableAssociate(),
                AlarmEngine.syncSource);
    }
}
