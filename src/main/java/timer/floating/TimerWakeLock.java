/*
 * Holds two process-wide wake locks for timer alerts, both guarded by the class monitor: a full
 * lock that wakes the screen and keeps it on, and a partial lock that keeps the CPU running. Each
 * is acquired with a 60000 ms timeout and only when no held lock exists, so repeated calls while a
 * lock is held neither stack nor extend it. The partial lock also schedules a main-looper message
 * for the same 60 seconds that releases it and clears the field.
 * releasePartialLockAndCancelTimeout drops that message before it releases.
 */
package timer.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import log.Logger;

public class TimerWakeLock {
    /**
     * Either null or the last lock created; set back to null on release, or when it is found no
     * longer held.
     */
    public static PowerManager.WakeLock fullWakeLock;
    public static PowerManager.WakeLock partialWakeLock;
    private static final String TAG = "TimerWakeLock";
    /**
     * Runs on the main thread; message 1 is the partial lock's timeout, posted by
     * acquirePartialWakeLock.
     */
    public static final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                TimerWakeLock.onPartialTimeout();
            }
        }
    };

    @SuppressLint({"InvalidWakeLockTag"})
    public static void acquireFullWakeLock(Context context) {
        synchronized (TimerWakeLock.class) {
            Logger.info(TAG, "acquireCpuWakeLockFull sCpuWakeLockFull = " + fullWakeLock);
            if (context == null) {
                return;
            }
            // A lock that timed out on its own is no longer held, so it is replaced; a held lock
            // is left as is, and its 60-second timeout is not renewed.
            if (fullWakeLock == null || !fullWakeLock.isHeld()) {
                fullWakeLock = null;
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    // Not reference-counted, so one release frees it. The flags turn the screen on
                    // when the lock is acquired and keep it on briefly after release.
                    fullWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
                    fullWakeLock.setReferenceCounted(false);
                    fullWakeLock.acquire(60000L);
                }
            }
        }
    }

    @SuppressLint({"InvalidWakeLockTag"})
    public static void acquirePartialWakeLock(Context context) {
        if (context == null) {
            Logger.error(TAG, "Context is null in acquireCpuWakeLockPartial");
            return;
        }
        synchronized (TimerWakeLock.class) {
            Logger.info(TAG, "acquireCpuWakeLockPartial sCpuWakeLockPartial = " + partialWakeLock);
            try {
                // Drops a lock the system already released by timeout, so the next check creates a
                // fresh one.
                if (partialWakeLock != null && !partialWakeLock.isHeld()) {
                    partialWakeLock = null;
                }
                if (partialWakeLock == null || !partialWakeLock.isHeld()) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (pm != null) {
                        partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                        partialWakeLock.acquire(60000L);
                        // Restarts the release message so it fires 60 seconds after this
                        // acquisition, matching the lock's own timeout.
                        timeoutHandler.removeMessages(1);
                        timeoutHandler.sendEmptyMessageDelayed(1, 60000L);
                    } else {
                        Logger.error(TAG, "PowerManager is null in acquireCpuWakeLockPartial");
                    }
                }
            } catch (Exception e) {
                // On any failure, a lock that was already set is released if held and then
                // cleared, leaving the field null.
                Logger.error(TAG, "Error in acquireCpuWakeLockPartial: " + e.getMessage());
                if (partialWakeLock != null) {
                    try {
                        if (partialWakeLock.isHeld()) {
                            partialWakeLock.release();
                        }
                    } catch (Exception ve) {
                        Logger.debug(TAG, "acquireCpuWakeLockPartial cleanup: " + ve.getMessage());
                    }
                    partialWakeLock = null;
                }
            }
        }
    }

    public static void releaseFullWakeLock() {
        synchronized (TimerWakeLock.class) {
            Logger.info(TAG, "releaseCpuLockFull sCpuWakeLockFull = " + fullWakeLock);
            if (fullWakeLock != null) {
                try {
                    if (fullWakeLock.isHeld()) {
                        fullWakeLock.release();
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "releaseCpuLockFull error: " + e.getMessage());
                }
                // Cleared even when release throws, so the next acquire builds a new lock.
                fullWakeLock = null;
            }
        }
    }

    /**
     * Cancels the scheduled timeout message and then releases; releasePartialWakeLock alone would
     * leave that message queued.
     */
    public static void releasePartialLockAndCancelTimeout() {
        Logger.info(TAG, "releaseCpuLockPartial");
        timeoutHandler.removeMessages(1);
        releasePartialWakeLock();
    }

    public static void releasePartialWakeLock() {
        synchronized (TimerWakeLock.class) {
            if (partialWakeLock != null) {
                try {
                    if (partialWakeLock.isHeld()) {
                        partialWakeLock.release();
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "releasePartialWakeLockInner error: " + e.getMessage());
                }
                partialWakeLock = null;
            }
        }
    }

    /**
     * Called from timeoutHandler for message 1, after the 60-second delay set at acquisition.
     */
    public static void onPartialTimeout() {
        releasePartialWakeLock();
    }
}
