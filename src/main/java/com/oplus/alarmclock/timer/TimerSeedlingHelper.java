package com.oplus.alarmclock.timer;

import android.content.Context;

/**
 * The timer's seedling card (the vendor's live card on the lock screen / status bar). Only init is
 * written here (the start-up needs it); the timer area owns the rest of this class.
 */
public final class TimerSeedlingHelper {
    private static volatile Context sContext;

    private TimerSeedlingHelper() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
