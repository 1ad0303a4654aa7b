/*
 * All overloads funnel into show, which takes the application instance when no context is passed
 * and runs the toast on the main looper. When the caller is already on the main thread, the toast
 * is shown at once.
 */
package alarm.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.oplus.alarmclock.AlarmClockApplication;

/**
 * Shows toasts from any thread, on the main thread.
 */
public final class ToastHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastHelper() {
    }

    public static void showToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text) {
        show(AlarmClockApplication.getInstance(), text, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text, int duration) {
        show(AlarmClockApplication.getInstance(), text, duration);
    }

    public static void showToast(int resId, int duration) {
        Context context = AlarmClockApplication.getInstance();
        show(context, context.getString(resId), duration);
    }

    private static void show(Context context, String text, int duration) {
        // A null context or null text shows nothing.
        if (context == null || text == null) {
            return;
        }
        // Prefers the application context and falls back to the given one when it has none.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Any duration other than LENGTH_LONG, for example 5000, is shown as LENGTH_SHORT.
        Runnable r = () -> Toast.makeText(app, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
