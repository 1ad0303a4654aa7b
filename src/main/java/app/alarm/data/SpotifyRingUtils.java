/*
 * Only writes a debug log line naming the database path. A null database logs the text null, and
 * nothing is read or written.
 */
package app.alarm.data;

import android.database.sqlite.SQLiteDatabase;

import log.Logger;

/**
 * Called after the city database was copied afresh. Alarm rings are kept in alarms.db, which the copy does not
 * touch, so there is nothing to update; the call is logged.
 */
public class SpotifyRingUtils {
    public static void updateAlarmRings(SQLiteDatabase alarmsDb) {
        Logger.debug("SpotifyRingUtils", "updateAlarmRings: " + (alarmsDb == null ? null : alarmsDb.getPath()));
    }
}
