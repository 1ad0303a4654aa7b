/*
 * Creates the case manager lazily, and only on devices that report the feature. On other devices
 * getDeviceCaseManager returns null, so callers have to check for it.
 */
package util;

import android.content.pm.PackageManager;

import com.oplus.alarmclock.AlarmClockApplication;
import com.oplus.hardware.devicecase.OplusDeviceCaseManager;

/** The smart cover of the device, where it has one (the feature "oplus.hardware.devicecase"). */
public final class DeviceCaseHelper {
    private static OplusDeviceCaseManager sManager;

    private DeviceCaseHelper() {
    }

    public static boolean isDeviceCaseSupported() {
        return AlarmClockApplication.getInstance().getPackageManager()
                .hasSystemFeature("oplus.hardware.devicecase");
    }

    /**
     * Synchronized so two threads cannot create two managers; while the feature is unsupported, it
     * is queried again on every call.
     */
    public static synchronized OplusDeviceCaseManager getDeviceCaseManager() {
        if (sManager == null && isDeviceCaseSupported()) {
            sManager = new OplusDeviceCaseManager();
        }
        return sManager;
    }
}
