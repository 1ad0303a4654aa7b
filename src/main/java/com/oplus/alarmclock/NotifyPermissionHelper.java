package com.oplus.alarmclock;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/** Asks for the notification permission (NAMES §1.3, note N1): only the members the timer area calls. */
public class NotifyPermissionHelper {
    public interface Callback {
        void doAfterGranted(boolean isGranted);

        void doAfterDenied();

        void doAfterClickOutside();

        default void onDismiss() {
        }

        default void onPermissionPending() {
        }
    }

    public static final int REQUEST_CODE = 1001;
    private final Activity activity;
    private final Callback callback;

    public NotifyPermissionHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public boolean isPermissionGranted() {
        return activity == null || activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission() {
        if (activity == null) {
            return;
        }
        activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
    }

    /** Called with the activity's permission result. */
    public void onRequestPermissionsResult(int[] grantResults) {
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            callback.doAfterGranted(true);
        } else {
            callback.doAfterDenied();
            callback.doAfterGranted(false);
        }
    }
}
