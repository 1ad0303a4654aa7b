/*
 * A single entry point that passes the context to DeviceUtils.updateLocale.
 */
package language;

import android.content.Context;

import alarm.util.DeviceUtils;

/**
 * Keeps the application's resources in the current locale.
 */
public final class LocaleManager {
    private LocaleManager() {
    }

    public static void apply(Context context) {
        DeviceUtils.updateLocale(context);
    }
}
