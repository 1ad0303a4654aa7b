/*
 * Groups static helpers that other classes call instead of using platform APIs directly: version
 * checks, storage and application contexts, PendingIntent flags, broadcasts and batch writes for
 * alarm actions, boolean flags in preferences, alert window flags, vibration, and text size
 * scaling. It holds no mutable state. Members without a Context parameter reach resources,
 * services and preferences through the application instance returned by app(). The shadow, dial
 * background, water animation and display refresh answers all come from ChannelProvider's
 * isLightOs, so they change together.
 */
package alarm.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.UserManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.oplus.alarmclock.AlarmClockApplication;

import java.util.ArrayList;
import java.util.Locale;

import app.spotify.StatusBarUtils;
import log.Logger;

/**
 * Environment facade: platform version checks, storage context, window flags, vibration, text size and
 * small app-wide flags. All members are static.
 */
public final class AlarmActionDispatcher {
    private static final String TAG = "AlarmActionDispatcher";
    /** The preferences file of the one-shot flags (getBooleanFlag / setBooleanFlag). */
    public static final String FLAG_PREFS = "shared_prefs_alarm_app";
    /** Alarm actions go to the app's own components only. */
    public static final String AUTHORITY_ALARM = "com.coloros.alarmclock.alarmclock";
    /** The largest font scale the large-text levels allow (index = level). */
    private static final float[] LEVEL_MAX_SCALE = {1.0f, 1.0f, 1.15f, 1.3f, 1.45f, 1.6f};

    private AlarmActionDispatcher() {
    }

    private static Context app() {
        return AlarmClockApplication.getInstance();
    }

    // Version checks

    public static boolean isTiramisu() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isAndroidS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean supportsForegroundService() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    // Contexts and users

    /** The device-protected storage context, so that preferences and ring copies are readable before unlock. */
    public static Context getStorageContext(Context context) {
        if (context == null) {
            return null;
        }
        // A context that is already device-protected is returned as it is rather than created
        // again.
        if (context.isDeviceProtectedStorage()) {
            return context;
        }
        Context storage = context.createDeviceProtectedStorageContext();
        return storage != null ? storage : context;
    }

    public static Context getAppContext(Context context) {
        if (context == null) {
            // A null context falls back to the application instance instead of failing.
            return app();
        }
        Context appContext = context.getApplicationContext();
        return appContext != null ? appContext : context;
    }

    public static boolean isUserUnlocked(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // A missing UserManager counts as unlocked.
        return um == null || um.isUserUnlocked();
    }

    public static boolean isMultiUserEnabled() {
        return UserManager.supportsMultipleUsers();
    }

    /** Adds FLAG_IMMUTABLE (required from Android 12) to PendingIntent flags. */
    public static int getPendingFlags(int flags) {
        // A caller that asked for FLAG_MUTABLE keeps its flags unchanged, since a PendingIntent
        // cannot be both mutable and immutable. Otherwise, for example, FLAG_UPDATE_CURRENT
        // becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
        if ((flags & PendingIntent.FLAG_MUTABLE) != 0) {
            return flags;
        }
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }

    /** The alarm-fix step of the widget start is skipped while the user is locked. */
    public static boolean shouldSkipAlarmFix(Context context) {
        // A null context also skips the step, because no unlock state can be read from it.
        return context == null || !isUserUnlocked(context);
    }

    // Broadcast actions of the alarm alert

    /** Sends an alarm action (snooze, dismiss ...) to the app's own alert components. */
    public static void startAlarmAction(Context context, String action) {
        startAlarmIntent(context, new Intent(action));
    }

    public static void startAlarmIntent(Context context, Intent intent) {
        // Setting the package makes the broadcast go to this app only, so only its own receivers
        // get the action.
        intent.setPackage(context.getPackageName());
        Logger.debug(TAG, "startAlarmIntent " + intent.getAction());
        context.sendBroadcast(intent);
    }

    /** Applies a batch on the alarm provider; false when any operation fails. */
    public static boolean applyBatch(Context context, ArrayList<ContentProviderOperation> ops) {
        // Null or empty input returns false without calling the resolver.
        if (context == null || ops == null || ops.isEmpty()) {
            return false;
        }
        try {
            // All operations go to the authority of the first operation's Uri, or to
            // AUTHORITY_ALARM when that Uri has none.
            String authority = ops.get(0).getUri().getAuthority();
            context.getContentResolver().applyBatch(authority == null ? AUTHORITY_ALARM : authority, ops);
            return true;
        } catch (Exception e) {
            // Any exception from the batch is logged and reported as false instead of being
            // thrown.
            Logger.error(TAG, "applyBatch failed: " + e.getMessage());
            return false;
        }
    }

    // One-shot flags

    public static boolean getBooleanFlag(String key) {
        // A flag that was never set reads as false.
        return PrefUtils.getBooleanPref(app(), FLAG_PREFS, key, false);
    }

    public static void setBooleanFlag(String key, boolean value) {
        PrefUtils.saveBoolean(app(), FLAG_PREFS, key, value);
    }

    // Window and accessibility

    /**
     * Shows the alert window over the lock screen and turns the screen on (1, 1), or stops doing so
     * (0, 0).
     */
    public static void setAlertWindowState(Activity activity, int showWhenLocked, int turnScreenOn) {
        if (activity == null) {
            return;
        }
        // Any value other than 1 counts as off for both settings.
        activity.setShowWhenLocked(showWhenLocked == 1);
        activity.setTurnScreenOn(turnScreenOn == 1);
        // Keep-screen-on follows turnScreenOn, so the screen stays lit while the alert shows and
        // is released when the alert stops.
        if (turnScreenOn == 1) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean isRtl() {
        // Uses the default locale's direction, not a view's resolved layout direction.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isTalkBackEnabled() {
        AccessibilityManager am = (AccessibilityManager) app().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Touch exploration must also be on, so accessibility services that leave it off do not
        // count.
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    public static int getStatusBarHeight(Context context) {
        return context == null ? 0 : StatusBarUtils.getStatusBarHeight(context);
    }

    /** Gives target the theme's borderless ripple as press feedback, drawn on bg. */
    public static void applyRippleFeedback(View target, View bg) {
        if (target == null || bg == null) {
            return;
        }
        TypedValue value = new TypedValue();
        // The attribute is resolved with references followed. If the theme lacks it, bg keeps its
        // current background, but target still becomes clickable.
        if (bg.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)) {
            bg.setBackgroundResource(value.resourceId);
        }
        target.setClickable(true);
    }

    // Vibration

    /** Vibrates with effect, or with pattern (once) when there is no effect. */
    public static void playVibration(Vibrator vibrator, Context context, VibrationEffect effect, long[] pattern) {
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // An effect takes precedence over the pattern; when both are null, nothing vibrates.
        if (effect != null) {
            vibrator.vibrate(effect);
        } else if (pattern != null) {
            // Repeat index -1 plays the waveform once.
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        }
    }

    /** The alarm's vibration: the effect, or pattern repeated from its start until cancelled. */
    public static void vibrateRepeat(Vibrator vibrator, Context context, VibrationEffect effect, long[] pattern,
            Object alarmSchedule) {
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (effect != null) {
            vibrator.vibrate(effect);
        } else if (pattern != null) {
            // Repeat index 0 loops the whole pattern from its first entry until the vibrator is
            // cancelled.
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
        }
    }

    /** Haptic feedback is on in system settings. */
    public static boolean shouldVibrate(Context context) {
        // A missing setting counts as on, through the default of 1.
        return context != null && Settings.System.getInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1;
    }

    /** The user chose the rapid strong alarm vibration (system setting "alarm_rapid_strong_vibrate"). */
    public static boolean isRapidStrongVibrate(Context context) {
        // The setting counts as off when it is absent, through the default of 0.
        return Settings.System.getInt(context.getContentResolver(), "alarm_rapid_strong_vibrate", 0) == 1;
    }

    /** Custom (non-system) ringtones are allowed (system setting "alarm_custom_ring_enabled", on by default). */
    public static boolean isCustomRingEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "alarm_custom_ring_enabled", 1) == 1;
    }

    // Display capabilities

    /** Weather sounds are named by file (the bundled .ogg names) everywhere but on the OnePlus channel. */
    public static boolean useSoundFileNames() {
        return ChannelProvider.Companion.getInstance().getChannel() != ChannelProvider.CHANNEL_ONEPLUS;
    }

    /** Heavy effects (shadows, dial backgrounds, water animation, frame-rate refresh) need a non-low-RAM device. */
    public static boolean isShadowSupported() {
        return !ChannelProvider.Companion.getInstance().isLightOs();
    }

    public static boolean isSupportDialBg() {
        return !ChannelProvider.Companion.getInstance().isLightOs();
    }

    public static boolean supportsWaterAnimation() {
        return !ChannelProvider.Companion.getInstance().isLightOs();
    }

    public static boolean shouldRefreshDisplay() {
        return !ChannelProvider.Companion.getInstance().isLightOs();
    }

    // Text

    /** Bold text is on in accessibility settings (font weight adjustment, Android 12+). */
    public static boolean isBoldFontEnabled() {
        // Configuration.fontWeightAdjustment exists only from API 31, so the version check
        // short-circuits before the field is read.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && app().getResources().getConfiguration().fontWeightAdjustment > 0;
    }

    /** The integer attribute attrId of attrs, or def. */
    public static int readFontWeight(Context context, AttributeSet attrs, int attrId, int def) {
        if (attrs == null) {
            return def;
        }
        // A one-element attribute array is used, so the value sits at index 0.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
        try {
            return a.getInt(0, def);
        } finally {
            // Recycled in finally, so the TypedArray is released even if getInt throws.
            a.recycle();
        }
    }

    /** Caps a text size in px (already scaled by the font scale) at font scale 1.3. */
    public static float adjustTextSize(float px) {
        float scale = app().getResources().getConfiguration().fontScale;
        if (scale <= LEVEL_MAX_SCALE[3] || scale <= 0f) {
            return px;
        }
        // Removes the current scale and applies 1.3 instead; for example, 32 px at scale 1.6
        // becomes 32 / 1.6 * 1.3 = 26 px.
        return px / scale * LEVEL_MAX_SCALE[3];
    }

    /** A size in sp as px, with the font scale capped at the given large-text level (1..5). */
    public static float getScaledSize(Context context, float sp, int level) {
        float scale = context.getResources().getConfiguration().fontScale;
        float density = context.getResources().getDisplayMetrics().density;
        // Uses the smaller of the user's scale and the level's cap; for example, 20 sp at density
        // 3, scale 1.6 and level 3 gives 20 * 3 * 1.3 = 78 px.
        return sp * density * Math.min(scale, maxScaleOf(level));
    }

    static float maxScaleOf(int level) {
        // Levels 0 and 1 allow no enlargement, and each higher level adds 0.15, up to 1.6 at level
        // 5. Out-of-range levels are clamped, so -1 uses 1.0 and 9 uses 1.6.
        return LEVEL_MAX_SCALE[Math.max(0, Math.min(LEVEL_MAX_SCALE.length - 1, level))];
    }

    /** The hour marker of the locale's time pattern comes after the time (e.g. "h:mm a"). */
    public static boolean isAmPmAtEnd() {
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "hm");
        // Compares the positions of the am/pm field 'a' and the 12-hour field 'h' in the locale's
        // pattern.
        int a = pattern.indexOf('a');
        // A pattern with no 'a' counts as at the end. Without 'h', indexOf returns -1, so any 'a'
        // compares as later. For example, "h:mm a" gives 5 > 0 (true), and "a h:mm" gives 0 > 2
        // (false).
        return a < 0 || a > pattern.indexOf('h');
    }

    /** The condensed alternative clock typeface is used unless the locale writes in a non-Latin script. */
    public static boolean useAlternativeTypeface() {
        String lang = Locale.getDefault().getLanguage();
        // Only these four language codes turn it off; every other language gets the alternative
        // face.
        return !("zh".equals(lang) || "ja".equals(lang) || "ko".equals(lang) || "ar".equals(lang));
    }

    public static Typeface getTypeface(boolean bold) {
        // bold picks only the style; the family is always sans-serif-medium.
        return Typeface.create("sans-serif-medium", bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** Ringtone copies for direct boot are made when the device uses file-based encryption. */
    public static boolean isFbeRingEnabled() {
        return DeviceUtils.isFbeDevice();
    }
}
