/*
 * Reports whether alarms.db exists in the app's database directory; a null context gives false.
 */
package com.oplus.alarmclock.backup.custom;

import android.content.Context;

import log.Logger;

/**
 * Whether the clock's data can be backed up: the alarm database exists.
 */
public final class ClockDataHelper {
    static final String ALARM_DB = "alarms.db";

    private ClockDataHelper() {
    }

    public static boolean canBackClockData(Context context) {
        boolean can = context != null && context.getDatabasePath(ALARM_DB).exists();
        Logger.debug("ClockDataHelper", "canBackClockData: " + can);
        return can;
    }
}
