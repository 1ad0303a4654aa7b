/*
 * Boolean checks the alert and UI code ask about the environment: restricted mode and the vibrator
 * from system settings and features, weather availability through ChannelProvider, audio and power
 * state from system services, and region and layout answers that forward to DeviceUtils. Every
 * method reads live state on each call and keeps no cache of its own.
 */
package alarm.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;

import com.oplus.alarmclock.AlarmClockApplication;

import java.util.Locale;

/**
 * The app's state in its environment: restricted mode, power modes, calls, region flavours and the
 * vendor features the alert uses.
 */
public final class AppStateUtils {
    /** Secure setting the vendor's restricted (children / guest) mode sets to 1. */
    public static final String RESTRICTED_MODE = "oplus_customize_restricted_mode";
    /** System feature of the vendor's linear-motor vibrator. */
    public static final String FEATURE_LINEAR_MOTOR = "oplus.software.vibrator_lmvibrator";

    private AppStateUtils() {
    }

    /** The app runs in the vendor's restricted mode: no background start-up work. */
    public static boolean isRestricted(Context context) {
        // A null context gives false; an unset setting reads as 0, so only an explicit 1 counts as
        // restricted.
        return context != null
                && Settings.Secure.getInt(context.getContentResolver(), RESTRICTED_MODE, 0) == 1;
    }

    public static boolean isLinearmotorSupported(Context context) {
        // False for a null context; otherwise asks the package manager whether the feature string
        // is declared.
        return context != null && context.getPackageManager().hasSystemFeature(FEATURE_LINEAR_MOTOR);
    }

    /** Weather alarms are offered when the weather service is installed. */
    public static boolean isWeatherAlertEnabled(Context context) {
        // Answered by ChannelProvider's WeatherConfig, which looks up the weather service packages
        // through the application instance; isWeatherHidden is its exact negation.
        return ChannelProvider.Companion.getWeatherConfig().isEnabled();
    }

    /** The weather widget hides its weather text when there is no weather service. */
    public static boolean isWeatherHidden(Context context) {
        return !ChannelProvider.Companion.getWeatherConfig().isEnabled();
    }

    /** Audio can drive haptics (Android's haptic playback). */
    public static boolean isHapticRingtoneSupported(Context context) {
        // A static platform query on AudioManager, so no system-service lookup is needed.
        return AudioManager.isHapticPlaybackSupported();
    }

    /** A phone or VoIP call holds the audio. */
    public static boolean isDeviceBusy(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing audio service is treated as not busy.
        if (am == null) {
            return false;
        }
        int mode = am.getMode();
        // Only in-call and in-communication modes count; ringtone and normal modes report false.
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }

    /** Battery saver matters only while the device is not charging. */
    public static boolean needsPowerSaveCheck(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // A missing battery service returns true, so the battery-saver check still runs; while
        // charging the check is skipped.
        return bm == null || !bm.isCharging();
    }

    /** Ordinary battery saver. */
    public static boolean isPowerSaveMode(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }

    /** The stopwatch ticks at 25 instead of 32 frames a second in battery saver or on a light build. */
    public static boolean useSlowRefresh(Context context) {
        // True when either battery saver is on or ChannelProvider flagged the device as low-RAM
        // (its light flag).
        return isPowerSaveMode(context) || ChannelProvider.Companion.getInstance().isLightOs();
    }

    /** The screen went off (power key or timeout) rather than being off already. */
    public static boolean isScreenOffByUser() {
        PowerManager pm = (PowerManager) AlarmClockApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        // Decided from PowerManager.isInteractive at call time; a missing power service returns
        // false.
        return pm != null && !pm.isInteractive();
    }

    /** Mainland China region. */
    public static boolean isDomesticRegion(Context context) {
        // Region answers come from the default locale's country via DeviceUtils: any country other
        // than CN counts as export, and an empty country reads as CN.
        return !DeviceUtils.isExpVersion(context);
    }

    /** A build without workday and holiday alarms (no holiday calendar for the region). */
    public static boolean isSpecialVersion(Context context) {
        return DeviceUtils.isHolidayUnsupported(context);
    }

    /** Export builds renumbered some city ids; old ids are mapped there. */
    public static boolean shouldMapCityIds(Context context) {
        // Same test as isExpVersion, so city-id mapping applies exactly when the region is not CN.
        return DeviceUtils.isExpVersion(context);
    }

    /** Region-specific city flags (e.g. KZ) apply to export builds. */
    public static boolean isFeatureEnabled() {
        return DeviceUtils.isExpVersion(AlarmClockApplication.getInstance());
    }

    /** Chinese city names carry no "(country)" suffix. */
    public static boolean shouldSuppressSuffix(Context context) {
        // Tests only the language of the default locale, so Chinese in any region suppresses the
        // suffix.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /** World-clock times take the theme colour except on the plain AOSP channel. */
    public static boolean useThemeColor(Context context) {
        // ChannelProvider derives the channel from the device brand; only the AOSP channel (0)
        // turns the theme colour off.
        return !ChannelProvider.Companion.getInstance().isAosOrSimple();
    }

    /** The mid-size layout is drawn scaled down. */
    public static boolean isScaledLayout(DeviceUtils.LayoutStyle style) {
        return style == DeviceUtils.LayoutStyle.MIDDLE;
    }

    public static boolean isLargeUiMode(DeviceUtils.LayoutStyle style) {
        // Same set as DeviceUtils.isLargeScreen, but takes an already computed style instead of
        // reading the configuration.
        return style == DeviceUtils.LayoutStyle.LARGE_VERTICAL || style == DeviceUtils.LayoutStyle.LARGE_HORIZONTAL;
    }
}
