/*
 * Gives the ringing screens their shared lifecycle and state. onCreate registers a local receiver
 * for the stop action, and onDestroy removes it and drops every pending UI callback, so subclasses
 * must call through to both. When the stop action arrives, the subclass's stopTimerView runs
 * before the activity finishes. cancelAlert and the volume key both act through
 * TimerAlertReceiver's static ring controls. Subclasses fill and read the public fields, and they
 * override the empty sensor, multi-finger and stopTimerView hooks.
 */
package com.oplus.alarmclock.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oplus.alarmclock.view.MultiFingerView;
import com.oplus.vfx.watergradient.VFXFrameLayout;

import alarm.util.DeviceUtils;
import log.Logger;
import ring.TimerRingState;

/**
 * Base of the timer's ringing screens: closes when the alert is stopped elsewhere, stops the ring
 * on a volume key, and holds the water background parts the full screen uses.
 */
public abstract class TimerAlert extends AppCompatActivity implements SensorEventListener,
        MultiFingerView.OnMultiFingerListener {
    private static final String TAG = "TimerAlert";
    /**
     * Sent through LocalBroadcastManager, so only senders within this process reach the receiver
     * below.
     */
    public static final String ACTION_STOP_TIMER_ALERT = "com.oplus.alarmclock.Timer.STOP_TIMER_ALERT";

    public boolean isSmallDragonfly;
    public View contentView;
    public VFXFrameLayout waterView;
    public MultiFingerView multiFingerView;
    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    public View snoozeLayout;
    public boolean restartRequested;
    public long ringStartTime;
    public long ringEndTime;
    public Context appContext;
    public CountDownTimer countDownTimer;
    public SensorManager sensorManager;
    public boolean isPressing;
    public boolean isCountingDown;
    public int ringMode;

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "stop alert " + intent.getAction());
            stopTimerView();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver,
                new IntentFilter(ACTION_STOP_TIMER_ALERT));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        // Passing null removes every pending callback and message, so nothing that was posted runs
        // against a destroyed activity.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public abstract void initViews(Intent intent);

    /** Stops the ring and frees the ringing slot: the timer is done. */
    public void cancelAlert() {
        Logger.debug(TAG, "cancelAlert");
        TimerAlertReceiver.stopKlaxon();
        TimerAlertReceiver.removePhoneStateListener();
        TimerRingState.clearRinging();
        // getHandler is read twice, and the null check keeps the second read from throwing when
        // there is no handler.
        if (TimerAlertReceiver.getHandler() != null) {
            TimerAlertReceiver.getHandler().removeMessages(106);
        }
    }

    public void stopTimerView() {
    }

    /** A volume key silences the ring; the screen stays until it is closed. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Reaches only receivers in this package that hold the named permission; the ring is
            // also stopped directly just below.
            Intent intent = new Intent("oplus.intent.action.STOP_TIMER_RING_BY_VOLUME_KEY");
            intent.setPackage(getPackageName());
            sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
            TimerAlertReceiver.stopKlaxon();
            // Returning true consumes the key, so it is not passed on for the usual volume
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public DeviceUtils.LayoutStyle getAlertStyle() {
        return DeviceUtils.getLayoutStyle(this);
    }

    public void setLockPressed(View view, boolean pressed) {
        // A pressed view dims to 60% opacity and returns to full opacity on release.
        view.setAlpha(pressed ? 0.6f : 1f);
    }

    public void initWaterAnimation() {
        // The sensor service is looked up once and reused on later calls.
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
    }

    /** 1 plain ripple, 3 pressed (held by several fingers). */
    public void setRingMode(int mode) {
        ringMode = mode;
    }

    public void startWaterAnimation() {
        // Both water calls only change visibility, and they do nothing until a subclass sets
        // waterView.
        if (waterView != null) {
            waterView.setVisibility(View.VISIBLE);
        }
    }

    public void stopWaterAnimation() {
        if (waterView != null) {
            waterView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMultiFingerTouch(MotionEvent event) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
