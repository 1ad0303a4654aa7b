/*
 * Shows the full-screen alert for a ringing timer and lets the user restart it or dismiss it.
 * onCreate sets up the window and calls initViews to inflate the layout and wire the two buttons.
 * It then either registers a device-case listener or refreshes the wake lock, and finally picks a
 * background in setupBackground. initViews must run before setupBackground, updateTimeViewMargin
 * and postTimerRefresh, because those read contentView, timeView and lockCloseButton. Restart
 * sends a broadcast with the ringing timer id and finishes, close cancels the alert and finishes,
 * and onDestroy undoes the window, wake lock, case listener and animation work before logging how
 * long the alert was shown.
 */
package com.oplus.alarmclock.timer;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatButton;

import com.coui.appcompat.button.COUIButton;
import com.oplus.alarmclock.AlarmClockApplication;
import com.oplus.alarmclock.view.TimerTimeView;
import com.oplus.hardware.devicecase.OplusDeviceCaseStateCallback;
import com.oplus.vfx.watergradient.VFXFrameLayout;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import alarm.util.ClockServiceLauncher;
import util.DeviceCaseHelper;
import alarm.util.DeviceUtils;
import alarm.util.AlarmActionDispatcher;
import app.spotify.EventTracker;





import com.oplus.alarmclock.R;

import log.Logger;



import timing.TimerFormatter;
import timer.floating.TimerWakeLock;

import util.DragHelper;

import ring.TimerRingState;

/**
 * Full-screen timer alert activity; it is also the listener handed to
 * AquaticAnimationHelper.buildAnimation from the device-case callback.
 */
public class TimerAlertFullScreen extends TimerAlert implements AquaticAnimationHelper.Listener {
    private static final String TAG = "TimerAlertFullScreen";

    public TimerTimeView timeView;

    public TextView timerText;

    public RelativeLayout mainBg;

    public RelativeLayout aquaticAnimationBg;

    public COUIButton lockRepeatButton;

    public AppCompatButton lockCloseButton;

    /**
     * Set only when a device-case manager exists; onDestroy uses a non-null value here to decide
     * whether to unregister it and shut down deviceCaseExecutor.
     */
    public OplusDeviceCaseStateCallback deviceCaseCallback;

    /**
     * Single thread on which the case manager delivers callbacks; each callback moves to the UI
     * thread before it touches views.
     */
    private ExecutorService deviceCaseExecutor;

    /**
     * Set only on the branch with no water animation and no isSmallDragonfly, and applied only
     * when no live wallpaper is active.
     */
    public BitmapDrawable wallpaperDrawable;

    /**
     * True until the first device-case callback is handled; onCreate sets it, and each handled
     * callback and onDestroy clear it. It decides whether a case state starts the animation or
     * stops it.
     */
    public boolean mFirstEnter = true;

    @Override
    public void initViews(Intent intent) {
        // Read first because createContentView picks the layout from this flag.
        isSmallDragonfly = intent.getBooleanExtra("is_dragonfly_small", false);

        // A contentView that is already set is reused rather than inflated again.
        if (contentView == null) {
            contentView = createContentView(LayoutInflater.from(this));
        }

        setContentView(contentView);

        timeView = contentView.findViewById(R.id.time_view);
        timeView.refresh();
        timerText = contentView.findViewById(R.id.timer_tv);
        lockRepeatButton = contentView.findViewById(R.id.btn_lock_repeat);
        String name = intent.getStringExtra("timer_name");

        // An empty or missing name falls back to the generic timer title, so the text is never
        // just a bullet and a time.
        if (TextUtils.isEmpty(name)) {
            name = AlarmClockApplication.getInstance().getString(R.string.timer_title);
        }

        // Joins the name and the formatted ring time with a bullet character (U+2022).
        timerText.setText(name + " \u2022 " + TimerFormatter.formatRingTime(this));
        lockRepeatButton.setOnClickListener(this::onRestartClicked);
        lockCloseButton = contentView.findViewById(R.id.btn_lock_close);
        // The touch listener only toggles the pressed look and returns false, so the click
        // listener below still receives the tap.
        lockCloseButton.setOnTouchListener(this::onLockTouch);
        lockCloseButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Release runs before acquire, so each call drops the full wake lock and takes it again
     * against the application context; postTimerRefresh runs it on the UI thread.
     */
    public void reacquireWakeLock() {
        TimerWakeLock.releaseFullWakeLock();
        TimerWakeLock.acquireFullWakeLock(AlarmClockApplication.getInstance());
    }

    /**
     * cancelAlert comes from the base class; finish then leads to onDestroy, which releases the
     * wake lock and logs the ring duration.
     */
    public void closeTimer() {
        Logger.debug(TAG, "closeTime");
        cancelAlert();
        finish();
    }

    /**
     * A null inflater is replaced by one for this activity. The layout depends on
     * isSmallDragonfly, so that field must be set first. The view is inflated without a parent,
     * and the caller attaches it with setContentView.
     */
    public View createContentView(LayoutInflater inflater) {
        if (inflater == null) {
            inflater = LayoutInflater.from(this);
        }

        return inflater.inflate(isSmallDragonfly
                ? R.layout.timer_alert_fullscreen_dragonfly : R.layout.timer_alert_fullscreen_view, null);
    }

    private void setupBackground() {
        // Water animation path: it is taken only when the feature is supported and animations are
        // not disabled. The same test guards updateTimeViewMargin, onConfigurationChanged,
        // stopTimerView and onDestroy, so all of them must stay in step.
        if (AlarmActionDispatcher.supportsWaterAnimation() && !ClockServiceLauncher.isAnimationDisabled()) {
            if (waterView == null) {
                waterView = new VFXFrameLayout(this);
            }

            initWaterAnimation();
            setRingMode(1);
            // Clears the main background so the animation shows through; for isSmallDragonfly
            // main_bg is not looked up.
            if (!isSmallDragonfly) {
                mainBg = findViewById(R.id.main_bg);
                mainBg.setBackground(null);
            }

            aquaticAnimationBg = findViewById(R.id.aquatic_animation_bg);
            aquaticAnimationBg.setVisibility(View.VISIBLE);
            // waterView is added to the layout only here; onConfigurationChanged initialises it
            // again but does not add it.
            aquaticAnimationBg.addView(waterView);
            multiFingerView = findViewById(R.id.mfv_finger_control);
            multiFingerView.setOnMultiFingerListener(this);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TimerAlertFullScreen.this.startWaterAnimation();
                }
            }, 200);
        } else if (isSmallDragonfly) {
            contentView.setBackgroundResource(R.drawable.alert_bg);
            getWindow().setBackgroundDrawableResource(R.drawable.alert_bg);
        } else {
            // Fallback for the regular layout: the wallpaper image becomes both the content and
            // the window background.
            wallpaperDrawable = DragHelper.getWallpaperDrawable(this);
            final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            // Only a static wallpaper is drawn as the background
            if (wallpaperManager == null || wallpaperManager.getWallpaperInfo() == null) {
                if (wallpaperDrawable != null) {
                    contentView.setBackground(wallpaperDrawable);
                    getWindow().setBackgroundDrawable(wallpaperDrawable);
                }
            }
        }

        // Runs after every branch above, and relies on timeView and lockCloseButton having been
        // set by initViews.
        updateTimeViewMargin();
    }

    /**
     * Sets the time view's top margin from getAlertStyle; on the animation path it also sets the
     * snooze area's bottom padding and, for the two large styles, the close button width. Example:
     * LARGE_HORIZONTAL gives a top margin of layout_dp_100, snooze padding of layout_dp_100 and a
     * button width of layout_dp_220. Without the animation only LARGE_VERTICAL changes anything
     * (to layout_dp_120), and other styles keep the inflated margin.
     */
    private void updateTimeViewMargin() {
        ViewGroup.MarginLayoutParams timerParams = (ViewGroup.MarginLayoutParams) timeView.getLayoutParams();
        if (AlarmActionDispatcher.supportsWaterAnimation() && !ClockServiceLauncher.isAnimationDisabled()) {
            // Looked up on every call, so it is set before use even when the call comes from
            // onConfigurationChanged.
            snoozeLayout = contentView.findViewById(R.id.ll_snooze);
            // isSmallDragonfly takes precedence over the layout style and leaves the padding and
            // button width unchanged.
            if (isSmallDragonfly) {
                timerParams.topMargin = getResources().getDimensionPixelSize(R.dimen.layout_dp_45);
            } else if (DeviceUtils.LayoutStyle.LARGE_VERTICAL == getAlertStyle()) {
                timerParams.topMargin = getResources().getDimensionPixelSize(R.dimen.layout_dp_152);
                snoozeLayout.setPadding(0, 0, 0,
                        getResources().getDimensionPixelSize(R.dimen.layout_dp_145));
                lockCloseButton.setWidth(getResources().getDimensionPixelSize(R.dimen.layout_dp_160));
            } else if (DeviceUtils.LayoutStyle.LARGE_HORIZONTAL == getAlertStyle()) {
                timerParams.topMargin = getResources().getDimensionPixelSize(R.dimen.layout_dp_100);
                snoozeLayout.setPadding(0, 0, 0,
                        getResources().getDimensionPixelSize(R.dimen.layout_dp_100));
                lockCloseButton.setWidth(getResources().getDimensionPixelSize(R.dimen.layout_dp_220));
            } else if (DeviceUtils.LayoutStyle.MIDDLE == getAlertStyle()) {
                timerParams.topMargin = getResources().getDimensionPixelSize(R.dimen.layout_dp_54);
                snoozeLayout.setPadding(0, 0, 0,
                        getResources().getDimensionPixelSize(R.dimen.layout_dp_100));
            } else {
                timerParams.topMargin = getResources().getDimensionPixelSize(R.dimen.layout_dp_74);
                snoozeLayout.setPadding(0, 0, 0,
                        getResources().getDimensionPixelSize(R.dimen.layout_dp_100));
            }

            // The params are assigned back to timeView so the new margin takes effect.
            timeView.setLayoutParams(timerParams);
        } else {
            if (DeviceUtils.LayoutStyle.LARGE_VERTICAL == getAlertStyle()) {
                timerParams.topMargin = getResources().getDimensionPixelSize(R.dimen.layout_dp_120);
                timeView.setLayoutParams(timerParams);
            }
        }
    }

    public final void onRestartClicked(View view) {
        restartTimer();
    }

    /**
     * The pressed state follows DOWN, UP and CANCEL, while MOVE leaves it as it is. Returning
     * false lets the event continue to the click listener.
     */
    public final boolean onLockTouch(View view, MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            setLockPressed(view, true);
        } else {
            if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                setLockPressed(view, false);
            }
        }

        return false;
    }

    public final void onCloseClicked(View view) {
        closeTimer();
    }

    /**
     * Called from onCreate only when device cases are supported. If the manager is null, nothing
     * is registered, and the case callback never posts the wake lock refresh.
     */
    private void registerDeviceCaseListener() {
        Logger.info(TAG, "timer registerOplusDeviceCase");
        if (DeviceCaseHelper.getDeviceCaseManager() != null) {
            deviceCaseCallback = new OplusDeviceCaseStateCallback() {
                // Runs on the UI thread. The first callback with state 1 builds and applies the
                // case animation with the formatted case time and refreshes the wake lock. A later
                // state 1 does the same, then stops the animation and finishes. A later callback
                // with any other state only stops the animation. A first callback with any other
                // state only refreshes the wake lock. In every case mFirstEnter is cleared
                // afterwards.
                public final void handleDeviceCaseState(int state) {
                    if (state == 1) {
                        String time = TimerFormatter.formatCaseTime(TimerAlertFullScreen.this);

                        AquaticAnimationHelper aquaticAnimationHelper = AquaticAnimationHelper.instance;
                        aquaticAnimationHelper.applyAnimation(aquaticAnimationHelper.buildAnimation(TimerAlertFullScreen.this, time, TimerAlertFullScreen.this));
                        postTimerRefresh();
                        if (!mFirstEnter) {
                            aquaticAnimationHelper.stop();
                            TimerAlertFullScreen.this.finish();
                        }
                    } else if (!mFirstEnter){
                        AquaticAnimationHelper.instance.stop();
                    } else {
                        postTimerRefresh();
                    }

                    mFirstEnter = false;
                }

                @Override
                public void onStateChanged(int state) {
                    super.onStateChanged(state);
                    Logger.info(TAG, "DeviceCaseState:" + state + "mFistEnter :" + mFirstEnter);
                    // The manager calls back on deviceCaseExecutor, so handling is moved to the UI
                    // thread, where views can be changed and finish can be called.
                    runOnUiThread(() -> handleDeviceCaseState(state));
                }
            };

            // The callback and its executor are kept in fields so onDestroy can unregister and shut
            // them down.
            deviceCaseExecutor = Executors.newSingleThreadExecutor();
            DeviceCaseHelper.getDeviceCaseManager().registerCallback(deviceCaseExecutor, deviceCaseCallback);
        }
    }

    /**
     * Posting to contentView runs reacquireWakeLock on the UI thread after the current message, so
     * contentView must already exist.
     */
    private void postTimerRefresh() {
        contentView.post(TimerAlertFullScreen.this::reacquireWakeLock);
    }

    @Override
    public void onDeviceCaseClosed() {
        EventTracker.logEvent(AlarmClockApplication.getInstance(), "event_device_case_close_timer");
        finish();
    }

    /**
     * The broadcast carries the ringing timer id under timerIndex only when a non-empty id is
     * known; otherwise it carries just the action. restartRequested is set before finish, so it is
     * already true when teardown runs.
     */
    public void restartTimer() {
        Intent restartIntent = new Intent(this, TimerNotificationReceiver.class);
        restartIntent.setAction("com.oplus.alarmclock.Timer.RESTART_TIMER");
        String currentId = TimerRingState.getRingingTimerId();
        if (currentId != null && !currentId.isEmpty()) {
            restartIntent.putExtra("timerIndex", currentId);
        }

        sendBroadcast(restartIntent);
        restartRequested = true;
        finish();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On the animation path, the water animation is initialised again for the new
        // configuration and waterView is created if absent. Margins are then recomputed for the
        // new alert style.
        if (AlarmActionDispatcher.supportsWaterAnimation() && !ClockServiceLauncher.isAnimationDisabled()) {
            if (waterView == null) {
                waterView = new VFXFrameLayout(this);
            }

            initWaterAnimation();
        }

        updateTimeViewMargin();
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "OnCreate");
        super.onCreate(savedInstanceState);
        // Reset on each create so that the first device-case callback of this alert counts as the
        // first one.
        mFirstEnter = true;
        Intent intent = getIntent();

        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(23074562);
        // Transparent status and navigation bars let the chosen background fill the whole screen.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // Paired with setAlertWindowState(this, 0, 0) in onDestroy.
        AlarmActionDispatcher.setAlertWindowState(this, 1, 1);

        // Must run before the case listener and setupBackground, which use the views it finds.
        initViews(intent);
        // Without case support the wake lock is refreshed right away; with it, the first case
        // callback does the refresh.
        if (DeviceCaseHelper.isDeviceCaseSupported()) {
            registerDeviceCaseListener();
        } else {
            postTimerRefresh();
        }

        setupBackground();
        // Start of the on-screen time that reportRingDuration logs.
        ringStartTime = System.currentTimeMillis();
        // The card is refreshed only when a timer is marked as ringing.
        if (!TextUtils.isEmpty(TimerRingState.getRingingTimerId())) {
            TimerSeedlingHelper.refreshSeedlingCard(this, TimerRingState.getRingingTimerId());
        }
    }

    @Override
    public void onDestroy() {
        // The window state and the full wake lock are released first, before super.onDestroy.
        AlarmActionDispatcher.setAlertWindowState(this, 0, 0);
        TimerWakeLock.releaseFullWakeLock();
        super.onDestroy();
        // timeView is emptied and set to null; stopTimerView checks for null, so it skips the
        // refresh after this.
        if (timeView != null) {
            timeView.removeAllViews();
            timeView = null;
        }

        AquaticAnimationHelper.instance.stop();
        // The executor exists exactly when the callback does, since registerDeviceCaseListener
        // sets both together.
        if (DeviceCaseHelper.getDeviceCaseManager() != null && deviceCaseCallback != null) {
            DeviceCaseHelper.getDeviceCaseManager().unregisterCallback(deviceCaseCallback);
            deviceCaseExecutor.shutdown();
        }

        AquaticAnimationHelper.instance.setActive(false);
        mFirstEnter = false;
        // The countdown and the sensor listener belong to the animation path, so they are released
        // only under the same test.
        if (AlarmActionDispatcher.supportsWaterAnimation() && !ClockServiceLauncher.isAnimationDisabled()) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        }

        // Logged last, after all cleanup.
        reportRingDuration();
    }

    /**
     * The duration is end minus start, written as a string; for example, start 1000 and end 61000
     * give "60000ms".
     */
    private void reportRingDuration() {
        ringEndTime = System.currentTimeMillis();
        String duration = (ringEndTime - ringStartTime) + "ms";
        HashMap<String, String> map = new HashMap<>();
        map.put("event_lock_screen_timer_ring_duration_key", duration);
        EventTracker.logEventWithParams(appContext, "event_lock_screen_timer_ring_duration", map);
    }

    @Override
    public void stopTimerView() {
        if (timeView != null) {
            timeView.refresh();
        }

        if (AlarmActionDispatcher.supportsWaterAnimation() && !ClockServiceLauncher.isAnimationDisabled() && waterView != null) {
            stopWaterAnimation();
        }
    }

    @Override
    @RequiresApi(Build.VERSION_CODES.Q)
    public void onMultiFingerTouch(MotionEvent event) {
        // DOWN and MOVE fall through to the pressed path. UP and CANCEL only clear isPressing.
        // Other actions are ignored.
        int actionMasked = event.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked == MotionEvent.ACTION_UP) {
                isPressing = false;
                return;
            } else if (actionMasked != MotionEvent.ACTION_MOVE) {
                if (actionMasked != MotionEvent.ACTION_CANCEL) {
                    return;
                }

                isPressing = false;
                return;
            }
        }

        // A press cancels any pending countdown and clears isCountingDown. On a later MOVE
        // countDownTimer is already null, so only the mode is set again.
        if ((countDownTimer != null)) {
            countDownTimer.cancel();
            countDownTimer = null;
            isCountingDown = false;
        }

        isPressing = true;
        // Ring mode 3 is set on every DOWN and MOVE; setupBackground sets mode 1 when the
        // animation starts.
        setRingMode(3);
    }
}
