/*
 * A full-screen alarm alert that can show over the lock screen, turning volume or camera keys,
 * slide gestures, a lock-close button and device-case state changes into snooze, dismiss or close
 * actions. It binds to a launcher keyguard service and sends it numbered messages through a
 * Messenger that the service connection fills in. When a device case is supported, the first
 * case-state callback, moved onto the UI thread, decides whether to show the slide view. That
 * callback, rather than onCreate, also starts the wake-lock handoff. onDestroy undoes the binding,
 * the callback registration, the slide view and the alerting flag.
 */
package com.oplus.alarmclock.alert;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.oplus.alarmclock.AlarmClockApplication;
import com.oplus.hardware.devicecase.OplusDeviceCaseStateCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import alarm.util.AlarmActionDispatcher;
import alarm.util.AlarmPreferences;
import util.DeviceCaseHelper;

import city.SpecialCityIds;

import log.Logger;

import alarm.AlarmDbHelper;
import timer.floating.TimerWakeLock;

import ringutils.AlarmRingUtils;

import boot.AlarmBootHelper;

import bootstrap.ServiceBootstrap;

public class AlarmAlertFullScreen extends AlarmAlert implements AlarmSlideController.SlideListener {

    private static final String TAG = "AlarmAlertFullScreen";

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; sendMessageToLauncher
     * checks it before sending.
     */
    private Messenger mLauncherMessenger;
    /**
     * Set on the first ACTION_DOWN on mView so volume reduction is started once per alert;
     * onNewIntent and onDestroy clear it.
     */
    private boolean mFlagChangeVolume = false;
    /**
     * True until the first device-case state is handled or the activity is destroyed; it separates
     * the initial case state from later case changes.
     */
    private boolean mFistEnter = true;

    private OplusDeviceCaseStateCallback mDeviceCaseCallback;
    private ExecutorService mDeviceCaseExecutor;

    /**
     * Tries the primary launcher package first; the second package is tried only if the first
     * bindService call throws, not if it merely returns false.
     */
    private void bindLauncherService() {
        Intent serviceIntent = new Intent();
        try {
            serviceIntent.setClassName("com.oplus.launcher",
                    "com.oplus.keyguardservice.KeyGuardDismissedService");
            bindService(serviceIntent, mLauncherServiceConnection, Context.BIND_AUTO_CREATE);
            Logger.info(TAG, "bindLauncherService");
        } catch (Exception e) {
            Logger.error(TAG, "bindLauncherService error: " + e.getMessage());
            try {
                serviceIntent.setClassName("com.oppo.launcher",
                        "com.oppo.keyguardservice.KeyGuardDismissedService");
                bindService(serviceIntent, mLauncherServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e2) {
                Logger.error(TAG, "bindLauncherService error: " + e2.getMessage());
            }
        }
    }

    private ServiceConnection mLauncherServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug(TAG, "onServiceDisconnected");
            mLauncherMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug(TAG, "onServiceConnected");
            mLauncherMessenger = new Messenger(service);
        }
    };

    @Override
    public boolean shouldShowWhenLocked() {
        return true;
    }

    /**
     * Volume and camera keys are consumed on both down and up, but act only on up, so one press
     * snoozes or closes once; isVolumeKeySnooze picks which.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean up = (event.getAction() == KeyEvent.ACTION_UP);
        Logger.info(TAG, "dispatchKeyEvent KeyCode: " + keyCode + ", up = " + up);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
                if (up) {
                    handleVolumeKey();
                    if (isVolumeKeySnooze()) {
                        snoozeAlarm();
                        AlarmRingUtils.recordSnooze(mAlarm.getId(), 2);
                    } else {
                        closeAlarm();
                        AlarmRingUtils.recordClose(mAlarm.getId(), 8);
                    }
                    AlarmBootHelper.reportEvent(this, mAlarm, "event_alarm_auto_stop", "volume_key_clicked");
                }
                return true;
            // Consumed without action so the menu key does nothing on the alert.
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                Logger.debug(TAG, "KEYCODE_HEADSETHOOK mIsPoweroffAlarm: " + mIsPoweroffAlarm);
                // For a power-off alarm the headset hook is consumed here; otherwise it falls
                // through to the default handling.
                if (mIsPoweroffAlarm) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        Logger.debug(TAG, "onTouchEvent: " + event.toString());
        return super.onTouchEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        Logger.debug(TAG, "dispatchTouchEvent: " + event.toString());
        return super.dispatchTouchEvent(event);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the application context is in place before the base class
        // sets up the alert.
        initContext(AlarmClockApplication.getInstance());
        super.onCreate(savedInstanceState);
        AlarmDbHelper.setAlarmAlerting(AlarmClockApplication.getInstance(), true);
        mAlertShowing = true;
        mFistEnter = true;

        // Get window instance, set system ui visibility and transparent system bars.
        final Window window = getWindow();
        View decorView = window.getDecorView();
        // Full screen layout with hidden navigation, including platform-specific flags.
        decorView.setSystemUiVisibility(23107330);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        AlarmActionDispatcher.setAlertWindowState(this, 1, 1);
        bindLauncherService();
        // Register device case callback when deviceCase is enabled.
        if (DeviceCaseHelper.isDeviceCaseSupported()) {
            registerDeviceCaseCallback();
        } else {
            scheduleWakeLockRelease();
        }

        if (mBtnLockClose != null) {
            mBtnLockClose.setOnTouchListener((v, event) ->
                    onLockCloseTouch(v, event));
            mBtnLockClose.setOnClickListener(v ->
                    onLockCloseClick(v));
        }

        mView.setOnTouchListener((v, event) ->
                onViewTouch(v, event));
        ServiceBootstrap.start();
    }

    /**
     * The release below runs synchronously, while acquireCpuWakeLock is posted to the view's
     * queue, so the held partial lock is released first and acquired again afterwards on the UI
     * thread.
     */
    private void scheduleWakeLockRelease() {
        mView.post(this::acquireCpuWakeLock);
        try {
            if (TimerWakeLock.partialWakeLock != null && TimerWakeLock.partialWakeLock.isHeld()) {
                TimerWakeLock.releasePartialLockAndCancelTimeout();
            } else {
                Logger.debug(TAG, "null locking");
            }
        } catch (Exception e) {
            Logger.error(TAG, "onCreate release wakelock error,e:" + e.getMessage());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(TAG, "onNewIntent");
        // A new alert intent re-acquires the wake lock and clears mFlagChangeVolume so the next
        // touch can start volume reduction again.
        acquireCpuWakeLock();
        mFlagChangeVolume = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AlarmActionDispatcher.setAlertWindowState(this, 1, 1);
    }

    /**
     * Returns false so the button's click listener still receives the gesture; ACTION_DOWN alone
     * sends message type 1 to the launcher.
     */
    private boolean onLockCloseTouch(View v, MotionEvent event) {
        Logger.debug(TAG, "mBtnLockClose TOUCH " + event.toString());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setButtonPressed(v, true);
            sendMessageToLauncher(1);
        } else if (MotionEvent.ACTION_UP == event.getAction()
                || MotionEvent.ACTION_CANCEL == event.getAction()) {
            setButtonPressed(v, false);
        }
        return false;
    }

    private void onLockCloseClick(View v) {
        Logger.debug(TAG, "mBtnLockClose CLICKED ");
        dismissAlarm();
    }

    /**
     * Only the first ACTION_DOWN while mFlagChangeVolume is false calls volumeReduceByTime; later
     * touches just log. Returning false leaves the touch unconsumed.
     */
    private boolean onViewTouch(View view, MotionEvent event) {
        Logger.debug(TAG, "mView TOUCH " + event.toString() + " mFlagChangeVolume:" + mFlagChangeVolume);
        if (!mFlagChangeVolume) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mFlagChangeVolume = true;
                AlarmKlaxon.volumeReduceByTime(this);
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        AlarmActionDispatcher.setAlertWindowState(this, 0, 0);
    }

    /**
     * Window state and the partial wake lock are cleared before super.onDestroy; the alerting flag
     * and the launcher message (type 2) follow it.
     */
    public void onDestroy() {
        mFlagChangeVolume = false;
        AlarmActionDispatcher.setAlertWindowState(this, 0, 0);
        TimerWakeLock.releasePartialWakeLock();
        super.onDestroy();
        AlarmDbHelper.setAlarmAlerting(AlarmClockApplication.getInstance(), false);
        sendMessageToLauncher(2);

        unbindService(mLauncherServiceConnection);
        AlarmSlideController slideController = AlarmSlideController.INSTANCE;
        slideController.hide();
        // Unregister device case.
        if (DeviceCaseHelper.getDeviceCaseManager() != null && mDeviceCaseCallback != null) {
            DeviceCaseHelper.getDeviceCaseManager().unregisterCallback(mDeviceCaseCallback);
        }
        if (mDeviceCaseExecutor != null) {
            mDeviceCaseExecutor.shutdown();
        }
        // Cleared so a case-state callback arriving after destruction takes the non-first branch.
        mFistEnter = false;
        slideController.setShowing(false);
    }

    /**
     * arg1 is 1 only for message type 1, else 0; for example type 2 from onDestroy sends arg1 0.
     * With no Messenger yet, the call starts a bind and this message is not sent.
     */
    private void sendMessageToLauncher(int msgType) {
        Logger.debug(TAG, "sendMessageToLauncher what: " + msgType);
        final Message msgObj = Message.obtain(null, msgType);
        msgObj.arg1 = (msgType == 1) ? 1 : 0;
        if (mLauncherMessenger == null) {
            bindLauncherService();
        } else {
            try {
                mLauncherMessenger.send(msgObj);
            } catch (RemoteException e) {
                Logger.error(TAG, "sendMessageToLauncher error : " + e.getMessage());
            }
        }
    }

    /**
     * Register device case callback.
     */
    private void registerDeviceCaseCallback() {
        Logger.info(TAG, "alarm registerOplusDeviceCase");
        // Without a manager no callback is registered, and onDestroy's unregister check then skips
        // it.
        if (DeviceCaseHelper.getDeviceCaseManager() == null) {
            return;
        }
        mDeviceCaseCallback = new OplusDeviceCaseStateCallback() {

            // The first state decides the initial UI: closed (1) shows the slide view, and both
            // states start the wake-lock handoff. Later, a closed case finishes the alert and
            // hides the slide view, while an open case only hides it.
            private void onDeviceCaseState(int state) {
                // 1 means the device case is closed
                if (state == 1) {
                    Logger.info(TAG, "DEVICE_CASE_CLOSE");
                    if (mFistEnter) {
                        AlarmSlideController slideController = AlarmSlideController.INSTANCE;
                        slideController.show(slideController.createSlideView(AlarmAlertFullScreen.this,
                                mAlarm, AlarmAlertFullScreen.this));
                        // This activity is passed as the SlideListener, so slides on that view
                        // reach onSnoozeSlide or onDismissSlide.
                        scheduleWakeLockRelease();
                    } else {
                        finishByAction("oplus.intent.action.DEVICE_CASE");
                        AlarmSlideController.INSTANCE.hide();
                    }
                } else {
                    Logger.info(TAG, "DEVICE_CASE_OPEN");
                    if (mFistEnter) {
                        scheduleWakeLockRelease();
                    } else {
                        AlarmSlideController.INSTANCE.hide();
                    }
                }
                mFistEnter = false;
            }

            @Override
            public void onStateChanged(int state) {
                super.onStateChanged(state);
                Logger.info(TAG, "DeviceCaseState:" + state + "mFistEnter :" + mFistEnter);
                // Support to perform operations on the main thread.
                runOnUiThread(() -> onDeviceCaseState(state));
            }
        };
        // A single-thread executor delivers case callbacks one at a time and in order; onDestroy
        // shuts it down.
        mDeviceCaseExecutor = Executors.newSingleThreadExecutor();
        DeviceCaseHelper.getDeviceCaseManager().registerCallback(mDeviceCaseExecutor, mDeviceCaseCallback);
    }

    @Override
    public void onSnoozeSlide() {
        // The stored action is "1" for a snooze slide and "2" for a dismiss slide, written before
        // the alarm action runs.
        AlarmPreferences.setSlideAction("1");
        snoozeAlarm();
    }

    @Override
    public void onDismissSlide() {
        AlarmPreferences.setSlideAction("2");
        dismissAlarm();
    }

    @Override
    public void onAlarmTimeout() {
        super.onAlarmTimeout();
        // After the base timeout handling, message type 1 (arg1 1) goes to the launcher.
        sendMessageToLauncher(1);
    }

    public void acquireCpuWakeLock() {
        Logger.info(TAG, "acquireCpuWakeLockPartial");
        if (getAlertInfo() != null) {
            TimerWakeLock.acquirePartialWakeLock(AlarmClockApplication.getInstance());
        } else {
            TimerWakeLock.acquirePartialWakeLock(AlarmClockApplication.getInstance());
        }
    }

    @Override
    public void onSilenceAlarm() {
        // SpecialCityIds.onAlertFinished runs before the base class silences or dismisses the
        // alarm, in both this method and dismissAlarm.
        SpecialCityIds.onAlertFinished(this);
        super.onSilenceAlarm();
    }

    @Override
    public void dismissAlarm() {
        SpecialCityIds.onAlertFinished(this);
        super.dismissAlarm();
    }
}
