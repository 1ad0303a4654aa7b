/*
 * Keeps a copy of the device alarm ringtone URI for the timer reminder. start() saves the current
 * value and registers one static observer that saves it again whenever the ALARM_ALERT setting
 * changes. getDefaultRingtoneUri tries the live value first, then the saved string, then the
 * system default, and getDisplayName turns the chosen URI into a title.
 */
package reminder;

import android.content.Context;
import android.database.ContentObserver;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import alarm.util.PrefUtils;
import log.Logger;

/**
 * The timer's reminder ringtone: the device's current alarm ringtone. start() keeps a copy of it in
 * device-protected preferences (and follows changes), so that it is known before the user unlocks.
 */
public final class ReminderStarter {
    private static final String TAG = "ReminderStarter";
    static final String PREFS = "shared_prefs_alarm_app";
    static final String KEY_DEFAULT_RING = "timer_default_ring_uri";
    /**
     * Set once by start() and never unregistered; because it is non-null after the first call,
     * later start() calls do not register a second observer.
     */
    private static ContentObserver sObserver;

    private ReminderStarter() {
    }

    public static synchronized void start(Context context) {
        // The observer holds this context for as long as the process lives, so the application
        // context is used to avoid keeping an activity alive; the given context is used only when
        // no application context exists.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        saveCurrent(app);
        if (sObserver == null) {
            // Callbacks arrive on the main thread, and each one reads the current URI afresh
            // rather than relying on the change notification itself.
            sObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    saveCurrent(app);
                }
            };
            app.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ALARM_ALERT), false, sObserver);
        }
    }

    private static void saveCurrent(Context context) {
        Uri current = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        // A null URI, meaning no alarm ringtone is set, leaves the previously saved copy in place.
        if (current != null) {
            PrefUtils.saveString(context, PREFS, KEY_DEFAULT_RING, current.toString());
        }
    }

    /** The current alarm ringtone; before unlock the saved copy; never null (system default alarm sound). */
    public static Uri getDefaultRingtoneUri(Context context) {
        Uri uri = null;
        try {
            uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        } catch (Exception e) {
            Logger.warn(TAG, "getDefaultRingtoneUri: " + e.getMessage());
        }
        if (uri == null) {
            String saved = PrefUtils.getStringPref(context, PREFS, KEY_DEFAULT_RING, null);
            // An empty saved string counts as missing.
            if (saved != null && !saved.isEmpty()) {
                uri = Uri.parse(saved);
            }
        }
        return uri != null ? uri : Settings.System.DEFAULT_ALARM_ALERT_URI;
    }

    /** The title of ringtone ring (the default one when null). */
    public static String getDisplayName(Context context, Uri ring) {
        Uri uri = ring != null ? ring : getDefaultRingtoneUri(context);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        // A ringtone that cannot be resolved gives an empty title, not null.
        return ringtone != null ? ringtone.getTitle(context) : "";
    }
}
