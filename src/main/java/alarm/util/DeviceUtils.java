/*
 * Static queries over the current Configuration, system features, secure settings and the default
 * locale, mostly through the application instance when no context is given. Layout style and
 * screen type both key off smallestScreenWidthDp thresholds of 480 and 600, and a fold device is
 * recognised by its hinge sensor. Region comes from the locale, and the export, holiday and city
 * checks all reduce to the region not being CN. The super power-save helpers read and watch one
 * secure setting.
 */
package alarm.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.alarmclock.AlarmClockApplication;

import java.util.Locale;

import log.Logger;

/**
 * Facts about the device: its layout class, region, power modes, fold state and capabilities.
 */
public final class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    /** Secure setting of the super power-save mode (1 = on). */
    public static final String SUPER_POWER_SAVE = "super_power_save_mode";
    public static final int SCREEN_TYPE_PHONE = 0;
    public static final int SCREEN_TYPE_FOLD = 1;
    public static final int SCREEN_TYPE_TABLET = 2;

    /** The layout class of the current window, from its size. */
    public enum LayoutStyle {
        SMALL, NORMAL, MIDDLE, LARGE_VERTICAL, LARGE_HORIZONTAL
    }

    private DeviceUtils() {
    }

    private static Context app() {
        return AlarmClockApplication.getInstance();
    }

    /**
     * Window width under 320 dp: SMALL; smallest width under 480 dp: NORMAL; under 600 dp: MIDDLE;
     * otherwise LARGE_HORIZONTAL in landscape and LARGE_VERTICAL in portrait.
     */
    public static LayoutStyle getLayoutStyle(Context context) {
        // A null context falls back to the application instance.
        Configuration config = (context != null ? context : app()).getResources().getConfiguration();
        // The first test uses the window width, the others the smallest width; e.g. a phone in
        // landscape with width 780 and smallest width 360 is NORMAL.
        if (config.screenWidthDp < 320) {
            return LayoutStyle.SMALL;
        }
        if (config.smallestScreenWidthDp < 480) {
            return LayoutStyle.NORMAL;
        }
        if (config.smallestScreenWidthDp < 600) {
            return LayoutStyle.MIDDLE;
        }
        // Example: a tablet with smallest width 800 in portrait is LARGE_VERTICAL; only explicit
        // landscape gives LARGE_HORIZONTAL, and an undefined orientation counts as vertical.
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? LayoutStyle.LARGE_HORIZONTAL : LayoutStyle.LARGE_VERTICAL;
    }

    public static boolean isLargeScreen(Context context) {
        LayoutStyle style = getLayoutStyle(context);
        return style == LayoutStyle.LARGE_VERTICAL || style == LayoutStyle.LARGE_HORIZONTAL;
    }

    public static boolean isLargeScreen() {
        return isLargeScreen(app());
    }

    /** 0 phone, 1 foldable, 2 tablet. */
    public static int getScreenType() {
        // The fold check comes first, so a foldable at 600 dp or more still reports 1, not 2.
        if (isFoldDevice()) {
            return SCREEN_TYPE_FOLD;
        }
        return app().getResources().getConfiguration().smallestScreenWidthDp >= 600
                ? SCREEN_TYPE_TABLET : SCREEN_TYPE_PHONE;
    }

    /** The device declares a hinge sensor (Android's foldable feature). */
    public static boolean isFoldDevice() {
        // Only the declared hardware feature counts; the fold posture is not read here.
        return app().getPackageManager().hasSystemFeature("android.hardware.sensor.hinge_angle");
    }

    /** A foldable whose inner (large) screen is in use. */
    public static boolean isUnfoldState(Context context) {
        // The inner screen is inferred from the given context's smallest width reaching 600 dp.
        return isFoldDevice() && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** A small-screen flip phone ("dragonfly"): a foldable whose outer screen is under 360 dp. */
    public static boolean isDragonfly() {
        // Uses the application's configuration, not an activity's, so it reflects the app-wide
        // smallest width.
        return isFoldDevice() && app().getResources().getConfiguration().smallestScreenWidthDp < 360;
    }

    /** Hover (half-folded) layouts are offered on foldables. */
    public static boolean isDeviceSupported() {
        return isFoldDevice();
    }

    /** The display size was raised above the default density (large display scaling). */
    public static boolean isScaledDevice(Context context) {
        int density = context.getResources().getConfiguration().densityDpi;
        // Compares the current density with the device's stable default; e.g. 480 against a stable
        // 440 gives true, while equal values give false.
        return density > android.util.DisplayMetrics.DENSITY_DEVICE_STABLE;
    }

    /** Tablets keep their layout under display scaling. */
    public static boolean isScaleExempt() {
        // Follows getScreenType, so foldables (type 1) are never exempt even when their smallest
        // width reaches 600.
        return getScreenType() == SCREEN_TYPE_TABLET;
    }

    /** The user's region (country code, upper case). */
    public static String getRegion() {
        String region = Locale.getDefault().getCountry();
        // An empty country reads as CN, so a locale without a country counts as mainland.
        return TextUtils.isEmpty(region) ? "CN" : region.toUpperCase(Locale.ROOT);
    }

    /** An export (non-mainland China) build: the region is not CN. */
    public static boolean isExpVersion(Context context) {
        // Decided by the default locale's country alone, so the answer changes when the user
        // changes locale.
        return !"CN".equals(getRegion());
    }

    /** Android 11 or later. */
    public static boolean isRPlus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** Legal holidays are known for mainland China only. */
    public static boolean isHolidayUnsupported(Context context) {
        // Same test as isExpVersion: holidays are off whenever the region is not CN.
        return isExpVersion(context);
    }

    public static boolean supportsVibration(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A missing vibrator service returns false.
        return vibrator != null && vibrator.hasVibrator();
    }

    /** The device uses file-based encryption (it has a device-protected storage area). */
    public static boolean isFbeDevice() {
        // Decided by API level alone: true on API 24 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** Re-reads the locale into the application's resources after a language change. */
    public static void updateLocale(Context context) {
        if (context == null) {
            return;
        }
        Configuration config = context.getResources().getConfiguration();
        Locale current = Locale.getDefault();
        // The configuration is rebuilt only when its first locale differs from the default, so a
        // repeat call changes nothing.
        if (!current.equals(config.getLocales().get(0))) {
            Configuration updated = new Configuration(config);
            updated.setLocale(current);
            context.getResources().updateConfiguration(updated, context.getResources().getDisplayMetrics());
        }
    }

    public static boolean isNightMode(Context context) {
        return app.theme.ThemeUtils.isNightMode(context);
    }

    // Super power save

    public static boolean isSuperPowerSaveMode(Context context) {
        if (context == null) {
            return false;
        }
        // A null context or an unset setting gives false; only the value 1 means on.
        return Settings.Secure.getInt(context.getContentResolver(), SUPER_POWER_SAVE, 0) == 1;
    }

    public static void registerSuperPowerSaveObserver(Context context, ContentObserver observer) {
        try {
            // Observes only the exact setting URI, not its descendants; a registration failure is
            // logged rather than thrown.
            context.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor(SUPER_POWER_SAVE), false, observer);
        } catch (Exception e) {
            Logger.warn(TAG, "registerSuperPowerSaveObserver: " + e.getMessage());
        }
    }

    public static void unregisterSuperPowerSaveObserver(Context context, ContentObserver observer) {
        try {
            // Any exception is logged and swallowed.
            context.getContentResolver().unregisterContentObserver(observer);
        } catch (Exception e) {
            Logger.warn(TAG, "unregisterSuperPowerSaveObserver: " + e.getMessage());
        }
    }

    static boolean hasPackage(Context context, String pkg) {
        // Package-private; an absent package surfaces as NameNotFoundException and maps to false.
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
