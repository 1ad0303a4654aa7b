package alarm.util;

import android.content.Context;
import android.os.UserManager;

/** App state facade (NAMES §1.4): only the members the timer area calls. */
public final class AppStateUtils {
    private AppStateUtils() {
    }

    /** Restricted (guest / demo) user. */
    public static boolean isRestricted(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return um != null && um.isDemoUser();
    }

    public static boolean isScreenOffByUser() {
        return false;
    }
}
