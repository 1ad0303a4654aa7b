package alarm.util;

import android.widget.Toast;

/** Toast facade (NAMES §1.7): only the members the timer area calls. */
public final class ToastHelper {
    private ToastHelper() {
    }

    public static void showToast(int resId, int duration) {
        Toast.makeText(com.oplus.alarmclock.AlarmClockApplication.getInstance(), resId, duration).show();
    }
}
