/*
 * Reads night mode from the context's configuration; a null context counts as day.
 */
package app.theme;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Theme state.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** The context's configuration is in night (dark) mode. */
    public static boolean isNightMode(Context context) {
        if (context == null) {
            return false;
        }
        // The mask keeps only the night bits of uiMode and drops the UI type bits, so NIGHT_NO and
        // NIGHT_UNDEFINED both give false.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
