/*
 * True on API level 26 (Android 8.0) and later, judged only by the running SDK version.
 */
package common;

import android.os.Build;

/** Whether a running timer needs a foreground service to keep counting in the background. */
public final class DeviceChecker {
    private DeviceChecker() {
    }

    public static boolean isForegroundServiceRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
