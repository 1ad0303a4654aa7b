package alarm.util;

import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Vibrator;
import android.provider.Settings;

/** Device facade (NAMES §1.4): only the members the timer area calls. */
public final class DeviceUtils {
    private static final String SUPER_POWER_SAVE = "super_powersave_mode_state";

    public enum LayoutStyle {
        SMALL, NORMAL, MIDDLE, LARGE_VERTICAL, LARGE_HORIZONTAL
    }

    private DeviceUtils() {
    }

    public static LayoutStyle getLayoutStyle(Context context) {
        Configuration c = context.getResources().getConfiguration();
        if (c.smallestScreenWidthDp >= 600) {
            return c.orientation == Configuration.ORIENTATION_LANDSCAPE ? LayoutStyle.LARGE_HORIZONTAL : LayoutStyle.LARGE_VERTICAL;
        }
        return c.smallestScreenWidthDp >= 480 ? LayoutStyle.MIDDLE : LayoutStyle.NORMAL;
    }

    public static boolean isLargeScreen(Context context) {
        LayoutStyle s = getLayoutStyle(context);
        return s == LayoutStyle.LARGE_HORIZONTAL || s == LayoutStyle.LARGE_VERTICAL;
    }

    public static boolean isSuperPowerSaveMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), SUPER_POWER_SAVE, 0) == 1;
    }

    public static void registerSuperPowerSaveObserver(Context context, ContentObserver observer) {
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor(SUPER_POWER_SAVE), false, observer);
    }

    public static void unregisterSuperPowerSaveObserver(Context context, ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /** The export build is the one not made for the home market. */
    public static boolean isExpVersion(Context context) {
        return !"CN".equalsIgnoreCase(java.util.Locale.getDefault().getCountry());
    }

    public static boolean supportsVibration(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return v != null && v.hasVibrator();
    }
}
