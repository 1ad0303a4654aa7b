/*
 * Remembers only the latest activity, through a WeakReference so the static field does not keep a
 * finished activity alive. allowScreenOff reaches only that activity and then forgets it.
 */
package watch;

import android.app.Activity;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * Keeps the screen on while the stopwatch runs on a visible page: keepScreenOn sets the window flag
 * of the activity, allowScreenOff clears it on the window last kept on.
 */
public final class PrefsStore {
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    private PrefsStore() {
    }

    public static void keepScreenOn(Activity activity) {
        // A null activity, or one without a window, is skipped and leaves the remembered activity
        // unchanged.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sActivity = new WeakReference<>(activity);
    }

    public static void allowScreenOff() {
        Activity activity = sActivity.get();
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        sActivity = new WeakReference<>(null);
    }
}
