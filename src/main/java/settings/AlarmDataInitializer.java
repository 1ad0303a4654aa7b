/*
 * Moves the two alarm preference files from the given context into the storage context supplied by
 * AlarmActionDispatcher, one file at a time.
 */
package settings;

import android.content.Context;

import alarm.util.AlarmActionDispatcher;
import log.Logger;

/**
 * Runs while the user is still locked: the alarm preferences are read from device-protected storage
 * then, so a copy left in credential storage by an older version is moved there.
 */
public final class AlarmDataInitializer {
    static final String[] PREF_FILES = {"shared_prefs_alarm_app", "shared_prefs_alarm_app_notify"};

    private AlarmDataInitializer() {
    }

    public static void init(Context context) {
        Context storage = AlarmActionDispatcher.getStorageContext(context);
        // If there is no storage context, or it is the same object as the given one, there is
        // nowhere to move the files to.
        if (storage == null || storage == context) {
            return;
        }
        for (String name : PREF_FILES) {
            // A failure on one file is logged, and the next file is still tried.
            try {
                storage.moveSharedPreferencesFrom(context, name);
            } catch (Exception e) {
                Logger.warn("AlarmDataInitializer", "move " + name + ": " + e.getMessage());
            }
        }
    }
}
