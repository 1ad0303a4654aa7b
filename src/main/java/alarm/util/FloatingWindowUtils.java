/*
 * Wraps Settings.canDrawOverlays so callers check the overlay permission through one static helper
 * that cannot be instantiated.
 */
package alarm.util;

import android.content.Context;
import android.provider.Settings;

/** Whether the app may draw windows over other apps. */
public final class FloatingWindowUtils {
    private FloatingWindowUtils() {
    }

    public static boolean canShowFloatingWindow(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
