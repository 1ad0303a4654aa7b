/*
 * Logs the restore start, then sets AlarmBackupHelper's pending flag to true; nothing else
 * happens, and repeated calls just set the same flag again.
 */
package o5;

import android.content.Context;

import backup.AlarmBackupHelper;
import log.Logger;

/**
 * Marks the start of a restore from a backup: the restored alarms then wait to be armed, which
 * AlarmStateRestorer does once they are in the store.
 */
public final class RestoreHelper {
    private RestoreHelper() {
    }

    public static void onRestoreStart(Context context) {
        Logger.info("RestoreHelper", "onRestoreStart");
        AlarmBackupHelper.setBackupPending(context, true);
    }
}
