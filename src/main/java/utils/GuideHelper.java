/*
 * The hint shows until it is first hidden. The constructor reads the stored flag, and
 * setShowing(false) stores it in shared_prefs_alarm_app, so later instances start hidden.
 */
package utils;

import android.content.Context;

/** The first-use hint over the preset list; it is dismissed when the user touches the list. */
public class GuideHelper {
    private static final String KEY = "timer_guide_shown";
    private final Context context;
    private boolean showing;

    public GuideHelper(Context context) {
        this.context = context;
        showing = !context.getSharedPreferences("shared_prefs_alarm_app", Context.MODE_PRIVATE)
                .getBoolean(KEY, false);
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
        // Showing the hint again is kept in memory only; nothing here clears the stored flag.
        if (!showing) {
            context.getSharedPreferences("shared_prefs_alarm_app", Context.MODE_PRIVATE).edit()
                    .putBoolean(KEY, true).apply();
        }
    }
}
