/*
 * A request either ends at once (doAfterGranted below Android 13 or when already granted,
 * doAfterDenied without a usable FragmentActivity) or adds a RequestFragment that shows the system
 * dialog. That fragment passes the answer to onResult, which calls exactly one of granted, denied
 * or click-outside, then onDismiss, and the fragment removes itself.
 */
package com.oplus.alarmclock;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import alarm.util.PermissionUtils;
import log.Logger;

/**
 * Asks for the notification permission (Android 13+) before a stopwatch or timer starts, and tells the
 * page how the request ended. The request runs through a small headless fragment added to the
 * activity, so the result comes back here without the activity forwarding it.
 */
public class NotifyPermissionHelper {
    private static final String TAG = "NotifyPermissionHelper";
    private static final String FRAGMENT_TAG = "notify_permission_request";
    static final int REQUEST_CODE = 1001;

    /** How a request ended. */
    public interface Callback {
        /** The permission was granted (or is not needed). */
        void doAfterGranted(boolean granted);

        void doAfterDenied();

        /** The request was left without an answer. */
        void doAfterClickOutside();

        /** The system dialog is up. */
        default void onPermissionPending() {
        }

        /** The request ended, whatever the answer. */
        default void onDismiss() {
        }
    }

    private final Activity activity;
    private final Callback callback;

    public NotifyPermissionHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public boolean isPermissionGranted() {
        return PermissionUtils.canPostNotification(null);
    }

    /** Shows the system permission dialog; without Android 13 or with the permission, grants at once. */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || isPermissionGranted()) {
            // The immediate paths call neither onPermissionPending nor onDismiss; only a shown
            // dialog brings those.
            callback.doAfterGranted(true);
            return;
        }
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            Logger.warn(TAG, "requestPermission: no host activity");
            callback.doAfterDenied();
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.helper = this;
        // commitNow attaches the fragment before the next line, because a fragment can request
        // permissions only while attached to its host.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
        // Called after the request is sent; the answer arrives later through RequestFragment.
        callback.onPermissionPending();
    }

    void onResult(int[] grantResults) {
        // An empty result means the request was interrupted without an answer, so it counts as a
        // click outside.
        if (grantResults == null || grantResults.length == 0) {
            callback.doAfterClickOutside();
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.doAfterGranted(true);
        } else {
            callback.doAfterDenied();
        }
        // Every answered dialog ends with onDismiss, after the outcome callback.
        callback.onDismiss();
    }

    /** Receives the permission result for the helper, then removes itself. */
    public static class RequestFragment extends Fragment {
        /**
         * Set only by requestPermission and not saved, so a fragment recreated along with its
         * activity has it null and then only removes itself.
         */
        NotifyPermissionHelper helper;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                @NonNull int[] grantResults) {
            if (requestCode == REQUEST_CODE && helper != null) {
                helper.onResult(grantResults);
            }
            if (isAdded()) {
                // Removal after each result keeps the headless fragments from piling up, one per
                // request.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
