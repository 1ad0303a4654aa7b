/*
 * Static accessors for the user id of this process and the fixed owner user id 0.
 */
package alarm.util;

import android.os.Process;

/**
 * The Android user the app runs as.
 */
public final class RomUtils {
    /** The device owner (system user) id. */
    public static final int OWNER_USER_ID = 0;

    private RomUtils() {
    }

    /** The id of the user this process runs for (UserHandle's hash code is its id). */
    public static int getCurrentUserId() {
        return Process.myUserHandle().hashCode();
    }

    public static int getOwnerUserId() {
        return OWNER_USER_ID;
    }
}
