/*
 * Loads every preset timer row through the content resolver into TimerRecord objects, one per row,
 * in ascending _id order; read failures are logged and the rows read so far are returned.
 */
package c7;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.alarm.data.AlarmContract;
import log.Logger;
import timer.TimerRecord;

/**
 * Reads the preset timers (the timers table) of this device.
 */
public final class TimerRecordHelper {
    private static final String TAG = "TimerRecordHelper";

    private TimerRecordHelper() {
    }

    /** Every row of the timers table in _id order; empty when the table cannot be read. */
    public static ArrayList<TimerRecord> getTimerRecords(Context context) {
        ArrayList<TimerRecord> list = new ArrayList<>();
        // try-with-resources closes the cursor on every path; a null cursor, which query may
        // return, just ends the loop with an empty list.
        try (Cursor c = context.getContentResolver().query(AlarmContract.timersUri, null, null, null, "_id")) {
            while (c != null && c.moveToNext()) {
                TimerRecord record = new TimerRecord();
                record.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
                record.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
                record.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
                record.setFlag(c.getInt(c.getColumnIndexOrThrow("flag")));
                record.setSelected(c.getInt(c.getColumnIndexOrThrow("selected")));
                record.setRing(c.getString(c.getColumnIndexOrThrow("ring")));
                record.setRingName(c.getString(c.getColumnIndexOrThrow("ringName")));
                list.add(record);
            }
        } catch (RuntimeException e) {
            // A missing column makes getColumnIndexOrThrow throw, which lands here; a failure
            // after some rows leaves those rows in the list, so the result can be partial rather
            // than empty.
            Logger.warn(TAG, "getTimerRecords: " + e.getMessage());
        }
        return list;
    }
}
