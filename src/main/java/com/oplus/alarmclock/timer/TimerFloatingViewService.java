/*
 * showTimerAlert is the entry point: it resets the silenced flag, starts the ring, then either
 * starts this service or launches the full-screen activity, depending on canFloat. The service
 * keeps a static reference to itself so that static callers can reach the current window. Each
 * start command replaces any existing window with a new one built from the intent's id and name.
 * The window's callback stops the ring, hides the window or ends the ringing state, and both
 * dismissFloatingView and onDestroy remove the window.
 */
package com.oplus.alarmclock.timer;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.WindowManager;

import a6.TimerCallback;
import alarm.util.FloatingWindowUtils;
import log.Logger;
import ring.TimerRingState;
import timer.floating.TimerFloatingWindowViewWrapper;

/**
 * Shows a ringing timer: over other apps in a floating window when the phone is in use and the
 * app may draw there, else as the full-screen alert. The ring (TimerKlaxon) plays in both cases.
 */
public class TimerFloatingViewService extends Service {
    private static final String TAG = "TimerFloatingViewService";
    public static final String EXTRA_ID = "timer_id";
    public static final String EXTRA_NAME = "timer_name";

    private static TimerFloatingViewService sInstance;
    /**
     * Written and read only through static methods; volatile makes each write visible to later
     * reads on any thread.
     */
    private static volatile boolean sRingSilenced;
    private TimerFloatingWindowViewWrapper window;

    public static boolean isRingSilenced() {
        return sRingSilenced;
    }

    public static TimerFloatingWindowViewWrapper getWindow() {
        return sInstance == null ? null : sInstance.window;
    }

    private static boolean canFloat(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Floats only when overlays are allowed, the screen is interactive and the keyguard is not
        // locked. A missing power service means full screen, while a missing keyguard service
        // counts as unlocked.
        return FloatingWindowUtils.canShowFloatingWindow(context) && pm != null && pm.isInteractive()
                && (km == null || !km.isKeyguardLocked());
    }

    public static void showTimerAlert(Context context, String id, String name, int ownerUserId, String ringUri,
            String ringName) {
        // Cleared for every new alert, so silencing an earlier alert does not carry over.
        sRingSilenced = false;
        Intent ring = new Intent();
        ring.putExtra("timer_ring_uri", ringUri);
        ring.putExtra("timer_ring_name", ringName);
        TimerAlertReceiver.startKlaxon(ring);
        if (canFloat(context)) {
            Logger.debug(TAG, "show floating window for timer " + id);
            Intent intent = new Intent(context, TimerFloatingViewService.class);
            intent.putExtra(EXTRA_ID, id);
            intent.putExtra(EXTRA_NAME, name);
            context.startService(intent);
        } else {
            Logger.debug(TAG, "show full screen for timer " + id);
            Intent intent = new Intent(context, TimerAlertFullScreen.class);
            // A new task is required when starting from a non-activity context. NO_USER_ACTION
            // keeps the current foreground activity from getting onUserLeaveHint.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("timer_name", name);
            context.startActivity(intent);
        }
    }

    /** Removes the floating window; unless the timer is restarting, the timer's ring is over. */
    public static void dismissFloatingView(Context context, boolean restartRequested) {
        if (!restartRequested) {
            TimerRingState.clearRinging();
        }
        // With no live instance, the call only changes the ringing state.
        if (sInstance != null) {
            sInstance.removeWindow();
            sInstance.stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start replaces the old window instead of stacking a second one.
        removeWindow();
        // A null intent gives id "0" and index 0. A missing or non-numeric id makes parseInt
        // throw, which is logged, and the index also stays 0.
        String id = intent == null ? "0" : intent.getStringExtra(EXTRA_ID);
        String name = intent == null ? null : intent.getStringExtra(EXTRA_NAME);
        int index = 0;
        try {
            index = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "bad timer id " + id);
        }
        // Full width and content height on the overlay layer. FLAG_NOT_TOUCH_MODAL lets touches
        // outside the window reach the app beneath, and TOP gravity pins the window to the top of
        // the screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        window = new TimerFloatingWindowViewWrapper(this, index, name, params, callback, true,
                name == null ? getString(com.oplus.alarmclock.R.string.timer_title) : name);
        getSystemService(WindowManager.class).addView(window, params);
        return START_NOT_STICKY;
    }

    private final TimerCallback callback = new TimerCallback() {
        @Override
        public void onWindowHidden() {
            removeWindow();
        }

        @Override
        public void onStopAlert() {
            TimerAlertReceiver.stopKlaxon();
        }

        @Override
        public Point getWindowPosition() {
            // Always reports the top-left origin, whatever the window's real place.
            return new Point(0, 0);
        }

        @Override
        public void onTimerFinished() {
            TimerRingState.clearRinging();
            TimerAlertReceiver.removePhoneStateListener();
        }
    };

    private void removeWindow() {
        if (window != null) {
            // Receivers are unregistered first. The field is cleared even when removeView finds
            // the view detached.
            window.unregisterReceivers();
            try {
                getSystemService(WindowManager.class).removeView(window);
            } catch (IllegalArgumentException ignored) {
                // Not attached.
            }
            window = null;
        }
    }

    /** The floating window's volume key silenced the ring. */
    public static void setRingSilenced(boolean silenced) {
        sRingSilenced = silenced;
    }

    @Override
    public void onDestroy() {
        removeWindow();
        // Clears the static reference only if it still points here, so a newer instance stays
        // reachable.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
