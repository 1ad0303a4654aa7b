/*
 * Small helpers for the garb alarm's seedling card: ending it, and checking whether the device
 * supports such cards.
 */
package com.oplus.alarmclock.alarmclock.fluid;

import android.content.Context;

import alert.AlarmServiceController;
import com.oplus.alarmclock.AlarmClockApplication;
import log.Logger;

/**
 * The garb alarm's seedling card (the card shown while a garb alarm rings).
 */
public class GarbAlarmSeedlingHelper {
    private static final String TAG = "GarbAlarmSeedlingHelper";

    /**
     * Finishes the garb alarm's card; with dismiss the garb alarm's ring ends with it, as closing
     * the card does.
     */
    public static void finishGarbAlarm(Context context, boolean dismiss) {
        Logger.info(TAG, "finishGarbAlarm dismiss:" + dismiss);
        // Without dismiss, only the log entry remains and the ring goes on.
        if (dismiss) {
            AlarmServiceController.dismissAlarm(context);
        }
    }

    /** Whether this device shows seedling cards (the system feature of the card host). */
    public static boolean isSeedlingSupported() {
        // Uses the package manager of the app instance, so no context is needed.
        return AlarmClockApplication.getInstance().getPackageManager()
                .hasSystemFeature("oplus.software.support.seedling");
    }
}
