/*
 * Keeps one boolean preference that marks restored alarm data still waiting to be armed; it reads
 * false when it was never set.
 */
package backup;

import android.content.Context;

import alarm.util.PrefUtils;

/**
 * Whether restored alarm data waits to be armed: the restore marks it, AlarmStateRestorer clears it.
 */
public final class AlarmBackupHelper {
    /**
     * Package-visible, so other classes in backup can use the same key.
     */
    static final String KEY_PENDING = "backup_restore_pending";

    private AlarmBackupHelper() {
    }

    public static boolean hasBackup(Context context) {
        return PrefUtils.getAlarmBoolean(context, KEY_PENDING, false);
    }

    public static void setBackupPending(Context context, boolean pending) {
        PrefUtils.saveAlarmBoolean(context, KEY_PENDING, pending);
    }
}
