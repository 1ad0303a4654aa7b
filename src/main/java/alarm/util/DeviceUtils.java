package alarm.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** Device facade (NAMES §1.4): only the members the store area calls, until common's lands. */
public final class DeviceUtils {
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

    /** Puts the current default locale into the context's resources when they still hold another. */
    @SuppressWarnings("deprecation")
    public static void updateLocale(Context context) {
        Configuration c = new Configuration(context.getResources().getConfiguration());
        if (!Locale.getDefault().equals(c.getLocales().get(0))) {
            c.setLocale(Locale.getDefault());
            context.getResources().updateConfiguration(c, context.getResources().getDisplayMetrics());
        }
    }
}
