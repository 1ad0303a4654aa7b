package alarm.util;

import android.content.Context;

/**
 * The app's environment facade (NAMES §1.4). Least form written by the store area until common's
 * lands: only the member the store's files call.
 */
public class AlarmActionDispatcher {
    /** The application context of the given context (the context itself when it has none). */
    public static Context getAppContext(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        return app != null ? app : context;
    }
}
