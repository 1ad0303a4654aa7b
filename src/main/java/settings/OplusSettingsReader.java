/*
 * Looks up a Settings.System string through the application's content resolver and returns the
 * default when the key is absent.
 */
package settings;

import android.provider.Settings;

import com.oplus.alarmclock.AlarmClockApplication;

/** Reads a string of the system settings table. */
public final class OplusSettingsReader {
    private OplusSettingsReader() {
    }

    public static String getString(String key, String def) throws Exception {
        String value = Settings.System.getString(AlarmClockApplication.getInstance().getContentResolver(), key);
        return value == null ? def : value;
    }
}
