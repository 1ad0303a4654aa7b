/*
 * When an alert ends, broadcasts SET_NEXT_ALERT limited to this app's own package, so only its
 * receivers get it.
 */
package city;

import android.content.Context;
import android.content.Intent;

/**
 * After an alert ends: the app's init receiver is asked to set the next alert, so the next alarm shown
 * everywhere is the one after the ring that ended.
 */
public final class SpecialCityIds {
    private SpecialCityIds() {
    }

    public static void onAlertFinished(Context context) {
        context.sendBroadcast(new Intent("com.oplus.alarmclock.alarmclock.SET_NEXT_ALERT")
                .setPackage(context.getPackageName()));
    }
}
