/*
 * Maps the system haptic switch to level 2 when it is on or unset, and to 0 when it is off. The
 * intensity is the level divided by 3, so about 0.67 or 0.
 */
package utils;

import android.content.Context;
import android.provider.Settings;

/** The picker's tick vibration strength, from the system haptic setting. */
public final class VibrateUtils {
    private VibrateUtils() {
    }

    public static float getIntensity(Context context) {
        return getLevel(context) / 3f;
    }

    public static int getLevel(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1 ? 2 : 0;
    }
}
