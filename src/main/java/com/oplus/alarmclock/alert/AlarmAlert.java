/*
 * Base activity for the ringing-alarm screen. onCreate sets up the window, buttons and a done
 * receiver, then bindAlarm reads the ringing schedule and starts a timeout. The schedule comes
 * from the intent, or from the current-alarm holder. A new intent rebinds and restarts the
 * countdown. Every way out (snooze, dismiss, silence, timeout or the done broadcast) removes the
 * pending timeout before finishing, so it cannot fire later. Subclasses can override
 * shouldShowWhenLocked and can set mContext through initContext before onCreate.
 */
package com.oplus.alarmclock.alert;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.oplus.alarmclock.R;

import alarm.Alarm;
import alarm.AlarmDbHelper;
import alarm.AlarmRepeat;
import alarm.AlarmSchedule;
import alarm.util.PrefUtils;
import alert.CurrentAlarmHolder;
import log.Logger;

/**
 * The alert screen's base: shows the ringing alarm (time and label) with snooze and close, ends the ring when
 * the user answers or the ring times out, and closes when the ring ends elsewhere (notification, receiver).
 */
public class AlarmAlert extends Activity {
    private static final String TAG = "AlarmAlert";
    /** Minutes an unanswered alarm rings when the snooze settings name no duration. */
    private static final int DEFAULT_RING_MINUTES = 5;

    protected Context mContext;
    protected AlarmSchedule mSchedule;
    protected Alarm mAlarm;
    protected boolean mIsPoweroffAlarm;
    protected boolean mAlertShowing;
    protected View mView;
    protected View mBtnLockClose;
    private View mBtnSnooze;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper; posted once per bind and removed on every exit.
     */
    private final Runnable mTimeout = this::onAlarmTimeout;

    /**
     * Finishes the screen when the service reports that the ring ended through another path.
     */
    private final BroadcastReceiver mDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(TAG, "ring ended elsewhere");
            finishByAction(intent.getAction());
        }
    };

    /** The wake-lock flags the alert was started with, if any. */
    public static class AlertInfo {
        private final int mWakeLockFlags;

        AlertInfo(int wakeLockFlags) {
            mWakeLockFlags = wakeLockFlags;
        }

        public int getWakeLockFlags() {
            return mWakeLockFlags;
        }
    }

    public void initContext(Context context) {
        mContext = context;
    }

    /** Whether the screen shows over the lock screen and turns the screen on. */
    public boolean shouldShowWhenLocked() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A context already set through initContext is kept.
        if (mContext == null) {
            mContext = getApplicationContext();
        }
        boolean overLock = shouldShowWhenLocked();
        // The base class returns false, so only subclasses overriding shouldShowWhenLocked show
        // over the lock screen and turn the screen on.
        setShowWhenLocked(overLock);
        setTurnScreenOn(overLock);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.alarm_alert);
        mView = findViewById(R.id.alarm_alert_root);
        mBtnLockClose = findViewById(R.id.alarm_alert_close);
        mBtnSnooze = findViewById(R.id.alarm_alert_snooze);
        mBtnSnooze.setOnClickListener(v -> snoozeAlarm());
        // Registered as not exported, so other apps cannot close the screen; unregistered in
        // onDestroy.
        registerReceiver(mDoneReceiver, new IntentFilter(AlarmService.ACTION_ALARM_DONE), Context.RECEIVER_NOT_EXPORTED);
        bindAlarm(getIntent());
    }

    private void bindAlarm(Intent intent) {
        AlarmSchedule schedule = intent == null ? null : intent.getParcelableExtra(AlarmService.EXTRA_ALARM);
        // The intent's schedule wins; the holder supplies the ringing one when the screen opens
        // without it.
        mSchedule = schedule != null ? schedule : CurrentAlarmHolder.getCurrentSchedule();
        if (mSchedule == null) {
            Logger.warn(TAG, "no ringing alarm");
            // An empty alarm keeps mAlarm non-null for any method that runs after this early
            // finish.
            mAlarm = new Alarm();
            finish();
            return;
        }
        mAlarm = mSchedule.getAlarm() != null ? mSchedule.getAlarm() : new Alarm();
        // Read from the launching intent; false when the extra is absent.
        mIsPoweroffAlarm = intent != null && intent.getBooleanExtra("poweroff_alarm", false);
        ((TextView) findViewById(R.id.alarm_alert_time)).setText(
                AlarmNotifications.timeText(this, mSchedule.getAlarmTime()));
        ((TextView) findViewById(R.id.alarm_alert_label)).setText(AlarmNotifications.title(this, mSchedule));
        // Removing first means a second bind restarts the countdown instead of adding a second
        // one.
        mHandler.removeCallbacks(mTimeout);
        mHandler.postDelayed(mTimeout, getRingMinutes() * 60_000L);
    }

    private int getRingMinutes() {
        AlarmRepeat repeat = null;
        try {
            repeat = AlarmDbHelper.getAlarmRepeat(mContext);
        } catch (RuntimeException e) {
            Logger.warn(TAG, "getAlarmRepeat " + e.getMessage());
        }
        // A missing or failing read, or a duration of 0 or less, gives 5 minutes, so the timeout
        // is 300,000 ms.
        return repeat != null && repeat.getDuration() > 0 ? repeat.getDuration() : DEFAULT_RING_MINUTES;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        bindAlarm(intent);
    }

    public AlertInfo getAlertInfo() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("wake_lock_flags")) {
            return new AlertInfo(intent.getIntExtra("wake_lock_flags", 0));
        }
        return null;
    }

    /** A volume key was pressed: the ring is answered, so it no longer times out. */
    public void handleVolumeKey() {
        // Only the timeout stops here; what the key does to the ring is up to the caller.
        mHandler.removeCallbacks(mTimeout);
    }

    /** Volume keys snooze unless the user set them to close the alarm. */
    public boolean isVolumeKeySnooze() {
        return PrefUtils.getAlarmBoolean(mContext, "volume_key_snooze", true);
    }

    public void setButtonPressed(View view, boolean pressed) {
        view.setPressed(pressed);
    }

    public void snoozeAlarm() {
        mHandler.removeCallbacks(mTimeout);
        AlarmService.snoozeAlarm(mContext);
        finish();
    }

    public void closeAlarm() {
        dismissAlarm();
    }

    public void dismissAlarm() {
        mHandler.removeCallbacks(mTimeout);
        AlarmService.dismissAlarm(mContext, AlarmService.EVENT_DISMISS);
        finish();
    }

    /** The ring is silenced without an answer: the alarm counts as missed. */
    public void onSilenceAlarm() {
        mHandler.removeCallbacks(mTimeout);
        AlarmService.missAlarm(mContext);
        finish();
    }

    /** Nobody answered in the ring duration: snooze while snoozes are left, else silence. */
    public void onAlarmTimeout() {
        Logger.info(TAG, "onAlarmTimeout");
        // Snoozes while the schedule has snoozes left for the alarm's ring count; otherwise the
        // ring ends as missed.
        if (mSchedule != null && mSchedule.getRemainingSnoozeCount(mAlarm.getRingNum()) > 0) {
            snoozeAlarm();
        } else {
            onSilenceAlarm();
        }
    }

    public void finishByAction(String action) {
        Logger.info(TAG, "finishByAction " + action);
        mHandler.removeCallbacks(mTimeout);
        // Cleared before finishing, so subclasses stop treating the alert as shown.
        mAlertShowing = false;
        finish();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mTimeout);
        mAlertShowing = false;
        unregisterReceiver(mDoneReceiver);
        super.onDestroy();
    }
}
