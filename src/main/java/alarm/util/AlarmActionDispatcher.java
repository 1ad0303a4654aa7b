package alarm.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

/** Environment facade (NAMES §1.4): only the members the timer area calls. */
public final class AlarmActionDispatcher {
    private AlarmActionDispatcher() {
    }

    public static Context getStorageContext(Context context) {
        return context;
    }

    /** Adds FLAG_IMMUTABLE on S and later. */
    public static int getPendingFlags(int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    public static boolean isMultiUserEnabled() {
        return android.os.UserManager.supportsMultipleUsers();
    }

    public static boolean supportsForegroundService() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isTiramisu() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    private static SharedPreferences flags() {
        return com.oplus.alarmclock.AlarmClockApplication.getInstance()
                .getSharedPreferences("shared_prefs_alarm_app", Context.MODE_PRIVATE);
    }

    public static boolean getBooleanFlag(String key) {
        return flags().getBoolean(key, false);
    }

    public static void setBooleanFlag(String key, boolean value) {
        flags().edit().putBoolean(key, value).apply();
    }

    /** Gives the target the press ripple of the touched view. */
    public static void applyRippleFeedback(View view, View target) {
        if (view != null && target != null) {
            view.setOnTouchListener((v, e) -> {
                target.setPressed(e.getActionMasked() == android.view.MotionEvent.ACTION_DOWN);
                return false;
            });
        }
    }

    /** The water-ripple alert background needs the vendor VFX engine, which this device lacks. */
    public static boolean supportsWaterAnimation() {
        return false;
    }

    /** state 1 shows the activity over the lock screen and turns the screen on; 0 undoes it. */
    public static void setAlertWindowState(Activity activity, int state, int keepScreenOn) {
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        if (keepScreenOn == 1) {
            flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        if (state == 1) {
            activity.getWindow().addFlags(flags);
        } else {
            activity.getWindow().clearFlags(flags);
        }
    }

    public static int readFontWeight(Context context, AttributeSet attrs, int attr, int def) {
        if (attrs == null) {
            return def;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        int value = a.getInt(0, def);
        a.recycle();
        return value;
    }

    public static float adjustTextSize(float size) {
        return size;
    }

    public static boolean isBoldFontEnabled() {
        return false;
    }

    public static android.graphics.Typeface getTypeface(boolean bold) {
        return bold ? android.graphics.Typeface.DEFAULT_BOLD : android.graphics.Typeface.DEFAULT;
    }
}
