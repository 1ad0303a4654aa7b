/*
 * Drives a stopwatch screen from a bound StopWatchService. Subclasses supply the views through the
 * abstract getters. onCreateContentView wires those views, builds the lap list adapter and binds
 * the service. Once connected, the service pushes elapsed and interval times into mTimeCallback
 * and mIntervalCallback, which redraw the big and small timers and refresh the FlashbackManager
 * entry. Taps on the floating button, the two side buttons, the flashback callback and a local
 * broadcast all lead into toggleOrStart or requestCountAction, which move mStatus between reset,
 * running and paused. mStatus and mRecordMap decide button, list and divider visibility, and both
 * are re-read from the service on connection and on each resume.
 */
package com.oplus.alarmclock.stopwatch;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.floatingactionbutton.COUIFloatingButton;
import com.coui.appcompat.tintimageview.COUITintImageView;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.oplus.alarmclock.AlarmClock;
import com.oplus.alarmclock.NotifyPermissionHelper;
import com.oplus.alarmclock.view.LocalColorRecyclerView;
import com.oplus.statistics.OplusTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import base.DataBindingFragment;
import color.ColorResolver;
import alarm.util.ActionGuard;
import alarm.util.AlarmActionDispatcher;
import alarm.util.DeviceUtils;
import alarm.util.FlashbackManager;
import alarm.util.PrefUtils;
import alarm.util.ScrollHelper;
import alarm.util.WeakReferenceHandler;

import palette.ColorBlender;
import com.oplus.alarmclock.R;
import app.spotify.EventTracker;

import app.alarm.dial.ShadowAnimator;

import log.Logger;

import dial.DialBgManager;

import watch.ActionController;
import watch.DragHelper;
import timing.ElapsedTimeListener;
import timing.IntervalTimeListener;
import watch.PrefsStore;
import watch.RecordAdapter;
import watch.RecordItemAnimator;
import timing.StopWatchTimeStore;

/**
 * Base fragment of the stopwatch page.
 *
 * @param <T> view binding type
 */
public abstract class StopWatchBaseFragment<T extends ViewDataBinding>
        extends DataBindingFragment<T>
        implements AlarmClock.TabPage, View.OnClickListener {
    /**
     * Vibrate pattern
     */
    public static final long[] VIBRATE_PATTERN = {10L, 50L};
    /**
     * Log tag
     */
    protected static final String TAG = "StopWatchFragment";
    /**
     * Message what of one shot type
     */
    private static final int MSG_ONE_SHOT = 1;
    /**
     * Key this screen uses with FlashbackManager for its callback, show, running and paused modes,
     * removal and unregister, so every one of those calls must pass the same key.
     */
    private static final String KEY_CTC_STOPWATCH = "clock_stopwatch_flashback_key";
    /**
     * Placed between the stopwatch title and the lap-count part that getTitleText appends.
     */
    private static final String TITLE_SEPARATOR = " | ";
    /**
     * Local broadcast action that mRefreshReceiver handles; an int extra in the intent picks which
     * stopwatch action to run.
     */
    private static final String ACTION_REFRESH_STOPWATCH = "STOPWATCH_REFRESH";
    /**
     * These values are compared directly with the service's status field, because
     * updateAfterServiceConnected and onResume copy that field into mStatus unchanged.
     */
    private static final int STATUS_RESET = 0;
    private static final int STATUS_RUNNING = 1;
    private static final int STATUS_PAUSE = 2;
    /**
     * Instance of DialBgManager
     */
    public DialBgManager mDialBgManager = null;
    /**
     * StopWatchService
     */
    public StopWatchService mStopWatchService;
    /**
     * RecordAdapter
     */
    public RecordAdapter mAdapter;
    /**
     * Vibrator
     */
    public Vibrator mVibrator;
    /**
     * Vibration effect
     */
    public VibrationEffect mVibrationEffect;
    /**
     * Instance of DragHelper
     */
    public DragHelper mLayoutHelper;
    /**
     * Set by initRecyclerView; scrollRecordsToTop falls back to it when no ActionController is
     * set.
     */
    public LinearLayoutManager mLayoutManager;

    /**
     * Throttles the settings menu item: handleMenuItem only opens settings when shouldTrigger
     * agrees.
     */
    public final ActionGuard clickGuard = new ActionGuard();
    /**
     * Bound to the looper of the thread that builds the fragment. It carries only the delayed
     * adapter refresh posted by recordLap, so removeCallbacksAndMessages(null) in onPause and
     * releaseHandler drops that refresh.
     */
    public final Handler mHandler = new Handler();
    /**
     * Created in initFieldsOnCreate and cleared of messages in onDestroy; it refreshes the buttons
     * when it receives MSG_ONE_SHOT.
     */
    public UpdateHandler mUpdateHandler;
    public ShadowAnimator mDialManager;
    public NotifyPermissionHelper mNotifyPermissionHelper;
    /**
     * Handed to FlashbackManager so its two buttons act like the on-screen ones: toggle goes
     * through toggleOrStart and count through requestCountAction.
     */
    public final FlashbackManager.Callback mFlashBackCallback = new FlashbackManager.Callback() {
        @Override
        public void onToggle() {
            toggleOrStart();
        }

        @Override
        public void onCount() {
            requestCountAction();
        }
    };
    /**
     * Used by bindStopWatchService and unbound in onDestroy; the service reference only becomes
     * available through onServiceConnected.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.debug(TAG, "onServiceConnected Bind successful");
            // Stops before storing the service when the activity is gone or finishing, so no
            // listeners are attached to a screen being torn down.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // A binder of another type leaves mStopWatchService as it was, and the UI gets no
            // update.
            if (!(iBinder instanceof StopWatchService.StopWatchBinder)) {
                Logger.warn(TAG, "service is not instanceof StopWatchBinder");
                return;
            }
            StopWatchService.StopWatchBinder binder = (StopWatchService.StopWatchBinder) iBinder;
            mStopWatchService = binder.getService();
            updateAfterServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.debug(TAG, "onServiceDisconnected unbind!");
            // Only the listeners are detached, so the service stops pushing ticks into this
            // screen; the field keeps its reference until onDestroy clears it.
            if (mStopWatchService != null) {
                mStopWatchService.setTimeUpdateListener(null);
                mStopWatchService.setIntervalListener(null);
            }
        }
    };
    /**
     * Registered with LocalBroadcastManager in initFieldsOnCreate and removed in onDestroy, so it
     * only sees in-process broadcasts while the fragment exists.
     */
    public final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(TAG, "stopwatch onReceive: " + action);
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (ACTION_REFRESH_STOPWATCH.equals(action)) {
                // The extra defaults to -1 when missing, and then nothing happens. Type 0 starts
                // the stopwatch, which only has an effect from reset. Type 1 toggles pause and
                // resume. Type 2 runs the count action. Other values are ignored. For example,
                // type 1 while running pauses the stopwatch.
                int type = intent.getIntExtra("stopwatch_action_type", -1);
                Logger.debug(TAG, "REFRESH_STOPWATCH type:" + type);
                if (type != -1) {
                    if (type == 0) {
                        startCounting();
                    } else if (type == 1) {
                        togglePauseResume();
                    } else if (type == 2) {
                        requestCountAction();
                    }
                }
            }
        }
    };
    /**
     * Each method reference is bound once, so the same listener instance can be set on the service
     * and later replaced with null.
     */
    public final ElapsedTimeListener mTimeCallback = this::updateTimerDisplay;
    public final IntervalTimeListener mIntervalCallback = this::updateSmallTimer;
    /**
     * Counts dial background applications. applyDialBgOnce refuses once this is above 0, so the
     * background is applied at most once per fragment instance.
     */
    public int dialBgShownCount = 0;
    /**
     * Elapsed time of the last accepted refresh, in the same units as elapsedTime;
     * handleCountButton puts it back to 0 on every press.
     */
    public long mLastRefresh = 0L;
    public ActionController mActionController;
    /**
     * Lap records as string maps. The adapter receives this list at construction and in
     * refreshRecordList. It is cleared and refilled in place rather than replaced, apart from the
     * null fallback in startTimer.
     */
    public List<Map<String, String>> mRecordMap = new ArrayList<>();
    /**
     * Set to true when onDestroy unbinds. onResume rebinds only when this is true and no service
     * is held; bindStopWatchService sets it back to false.
     */
    public boolean mServiceUnbind = false;
    /**
     * Local copy of the stopwatch state. The buttons, the flashback labels and the routing in
     * handleCountButton all read it, so it must be updated before refreshButtonState runs.
     */
    public int mStatus = STATUS_RESET;
    /**
     * Set by onVisibilityChanged; the screen is kept on only when this is true and the stopwatch
     * is running.
     */
    public boolean mIsUserVisible = false;
    /**
     * Judge what is first run or not
     */
    public boolean isFirstRun = true;
    /**
     * Judge what is resume or not
     */
    public boolean isResumed = false;
    /**
     * Judge what is delay init or not
     */
    public boolean isDelayInit = false;

    /**
     * Called first in onCreateContentView. The getters below depend on the sub views it sets up,
     * and callers null-check most of them.
     */
    public abstract void initSubViews();

    /**
     * Gets the status bar height as top padding in applyStatusBarPadding.
     */
    public abstract ConstraintLayout getRootLayout();
    public abstract StopWatchTextView getTimerTextView();

    public abstract StopWatchTextSmallView getTimerSmallTextView();

    public abstract StopWatchView getStopWatchView();

    public abstract LocalColorRecyclerView getRecyclerView();

    public abstract COUIFloatingButton getMainFloatingButton();

    public abstract COUIToolbar getToolbar();

    public abstract COUITintImageView getFirstComponentView();

    public abstract COUITintImageView getNextComponentView();

    public abstract FrameLayout getDividerContainer();

    public StopWatchBaseFragment() {
    }

    /**
     * Called from onCreateContentView. It creates mLayoutHelper, which toggleOrStart and
     * updateFloatingButtons use. initDialBg(false) passes userVisible false, so applyDialBgOnce
     * returns at once and dialBgShownCount stays 0; the background is applied later by
     * onResumeInit.
     */
    public void initViews() {
        // Init layout helper
        mLayoutHelper = new DragHelper(getLayoutStyle());
        // Apply ui mode to the timer text
        getTimerTextView().setUiMode(getLayoutStyle());
        // Reset stopwatch
        resetTimerView();
        // Init models for dial background
        initModels();
        // Init dial background
        initDialBg(false);
    }

    /**
     * Init dialBgManager and dialManager
     */
    public void initModels() {
        // Whether mDialManager is null is what onResumeInit and tryDeferredInit check to choose
        // between finishing first-run init at once and deferring it.
        mDialManager = new ShadowAnimator();
        mDialBgManager = new DialBgManager();
    }

    public void initExtra() {
    }

    /**
     * The grant callback runs toggleOrStart whatever the granted flag is, so the tap that caused
     * the permission request still starts or toggles the stopwatch.
     */
    public void initListeners() {
        mNotifyPermissionHelper = new NotifyPermissionHelper(getActivity(), new NotifyPermissionHelper.Callback() {
            @Override
            public void doAfterGranted(boolean granted) {
                toggleOrStart();
            }

            @Override
            public void doAfterDenied() {
                Logger.warn(TAG, "doAfterDenieD");
            }

            @Override
            public void doAfterClickOutside() {
                Logger.warn(TAG, "onClickOutside");
            }

            @Override
            public void onPermissionPending() {

            }
        });
        if (getMainFloatingButton() != null) {
            getMainFloatingButton().setOnChangeListener(new COUIFloatingButton.OnChangeListener() {
                @Override
                public boolean onMainActionSelected() {
                    // Asks for notification permission at most once. It asks only when isTiramisu
                    // holds, the permission is missing and the stored flag is unset. The flag is
                    // saved before the request, so a denial still lets later taps reach
                    // toggleOrStart. For example, the first tap without permission asks, and the
                    // second tap starts the stopwatch.
                    if (mNotifyPermissionHelper != null && AlarmActionDispatcher.isTiramisu()
                            && !mNotifyPermissionHelper.isPermissionGranted()
                            && !AlarmActionDispatcher.getBooleanFlag("stopwatch_has_request_notify")) {
                        AlarmActionDispatcher.setBooleanFlag("stopwatch_has_request_notify",
                                true);
                        mNotifyPermissionHelper.requestPermission();
                    } else {
                        toggleOrStart();
                    }
                    return false;
                }

                @Override
                public void onToggleChanged(boolean expand) {
                }
            });
        }
        if (getToolbar() != null) {
            // Menu clicks go through onMenuItemSelected, which passes them to handleMenuItem.
            getToolbar().setOnMenuItemClickListener(this::onMenuItemSelected);
        }
    }

    /**
     * Returns false no matter what handleMenuItem returned.
     */
    public final boolean onMenuItemSelected(MenuItem item) {
        handleMenuItem(item);
        return false;
    }

    /**
     * Notify adapter changed
     */
    public final void notifyAdapterChanged() {
        // The refresh posted 600 ms after a lap can fire after the fragment has left its host, so
        // this does nothing when not added, detached or being removed.
        if (!isAdded() || isDetached() || isRemoving()) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.notifyDataChanged(false, false);
        }
    }

    /**
     * Start counting when reset, otherwise pause or continue, unless the layout helper is busy
     */
    public final void toggleOrStart() {
        // Taps are ignored while DragHelper reports a drag. Any status other than running or
        // paused, meaning reset, starts counting; the other two are toggled.
        if (!mLayoutHelper.isDragging()) {
            if (mStatus != STATUS_RUNNING && mStatus != STATUS_PAUSE) {
                startCounting();
            } else {
                togglePauseResume();
            }
        }
    }

    public final void initRecyclerView() {
        LocalColorRecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            return;
        }
        // Computed before the adapter is built, and it sets the list's accessibility importance
        // once; refreshRecordList does not revisit it.
        boolean hasData = (mRecordMap != null && !mRecordMap.isEmpty());
        // Init adapter and set it to the recyclerview
        mAdapter = new RecordAdapter(recyclerView, hostContext, getLayoutStyle(), mRecordMap);
        mAdapter.setSmallLayout(DeviceUtils.LayoutStyle.SMALL == getLayoutStyle());
        // Init layout manager
        mLayoutManager = new LinearLayoutManager(hostContext);
        recyclerView.setLayoutManager(mLayoutManager);
        // Animate added and moved records
        RecyclerView.ItemAnimator itemAnimator = new RecordItemAnimator();
        // Row additions and moves each animate for 250 ms.
        itemAnimator.setAddDuration(250L);
        itemAnimator.setMoveDuration(250L);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(mAdapter);
        setupAccessibility(recyclerView, hasData);
    }

    /**
     * An empty list at setup is hidden from accessibility services; a list with records is
     * exposed.
     */
    private void setupAccessibility(@NonNull LocalColorRecyclerView recyclerView, boolean hasData) {
        if (!hasData) {
            recyclerView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            recyclerView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Sets the top padding to the status bar height and the other three sides to zero, replacing
     * any padding the root layout had.
     */
    public void applyStatusBarPadding(boolean statusBar) {
        if (getRootLayout() != null) {
            int paddingTop = AlarmActionDispatcher.getStatusBarHeight(hostContext);
            getRootLayout().setPadding(0, paddingTop, 0, 0);
        }
    }

    /**
     * Re-registers the flashback callback on every call, so a registration removed by
     * onDestroyView comes back on the next resume. Reset empties the record list. Paused redraws
     * both timers from the service's stored elapsed and interval values. Every status then
     * refreshes the buttons.
     */
    public final void onStatusChanged(int status) {
        FlashbackManager.getInstance().setCallback(KEY_CTC_STOPWATCH, mFlashBackCallback);
        if (status == STATUS_RESET) {
            mRecordMap.clear();
            refreshRecordList(mRecordMap);
        } else if (status == STATUS_PAUSE) {
            if (mStopWatchService != null) {
                updateTimerDisplay(mStopWatchService.elapsedTime);
                updateSmallTimer(mStopWatchService.intervalTime);
            }
        }
        refreshButtonState();
    }

    /**
     * When a subclass returns true, flashback-area visibility goes to
     * mLayoutHelper.setFlashBackEnabled instead of onFlashBackChanged.
     */
    public boolean supportsFlashBack() {
        return false;
    }

    /**
     * Handle clicks on toolbar menu items
     *
     * @param item the item being clicked on
     * @return always true
     */
    public boolean handleMenuItem(MenuItem item) {
        // Only the settings item is handled; any other item is ignored but still reported as
        // handled.
        if (item.getItemId() == R.id.settings) {
            if (clickGuard.shouldTrigger()) {
                if (getToolbar() != null && getToolbar().getMenuView() != null) {
                    getToolbar().getMenuView().setDismissMenuWithWindowAnimation(true);
                }
                prepareOpenSettings();
                EventTracker.logEvent(getActivity(), "setting_from_stopwatch");
            }
        }
        return true;
    }

    /**
     * Runs once the binder arrives. The last record time and the listeners are set before status
     * is read. The service's status is copied before onStatusChanged. Records are loaded after it,
     * so the list the service returns is what gets displayed even though the reset branch clears
     * mRecordMap first.
     */
    public final void updateAfterServiceConnected() {
        mStopWatchService.setRecordTime(loadLastRecordTime());
        mStopWatchService.setTimeUpdateListener(mTimeCallback);
        mStopWatchService.setIntervalListener(mIntervalCallback);
        mStatus = mStopWatchService.status;
        Logger.warn(TAG, "onServiceConnectedToUpdateLayout mStatus:" + mStatus);
        onStatusChanged(mStatus);
        mRecordMap.clear();
        mRecordMap.addAll(mStopWatchService.loadRecords());
        refreshRecordList(mRecordMap);
        // Refreshes the notification with the current title and status while the service reports
        // itself active, and cancels it otherwise.
        if (mStopWatchService.isActive()) {
            mStopWatchService.updateNotificationState(mStopWatchService.getCurrentTitle(), mStatus, false);
        } else {
            mStopWatchService.cancelNotification();
        }
    }

    /**
     * Dispatches a synthetic ACTION_CANCEL to end any touch gesture on the list. It then
     * smooth-scrolls to position 0 only when rows exist, and starts a vertical nested scroll.
     */
    public void cancelScroll() {
        if (getRecyclerView() != null) {
            //simulate a cancel event
            long now = SystemClock.uptimeMillis();
            // The event is at coordinates 0,0 with no meta state; it is recycled right after
            // dispatch because MotionEvent instances come from a pool.
            MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            getRecyclerView().dispatchTouchEvent(event);
            event.recycle();
            if (getRecyclerView().getChildCount() > 0) {
                getRecyclerView().smoothScrollToPosition(0);
            }
            getRecyclerView().startNestedScroll(View.SCROLL_AXIS_VERTICAL);
        }
    }

    /**
     * Cancel touch events
     */
    public final void cancelTouchEvents() {
        // Same synthetic cancel as cancelScroll without any scrolling. recordLap uses it to end a
        // gesture in progress before a lap row is inserted.
        COUIRecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            //simulate a cancel event
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            recyclerView.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Created in initFieldsOnCreate and cleared in onDestroy; recordLap reads and clears its
     * scrolling flag.
     */
    public ScrollHelper mScrollHelper;
    /**
     * Pause/Resume timer
     */
    public final void togglePauseResume() {
        // Does nothing without a service. Only running and paused change state; from reset the
        // method just refreshes the buttons.
        if (mStopWatchService == null) {
            return;
        }
        if (mStatus == STATUS_RUNNING) { // Do "pause"
            pauseTimer();
            mStatus = STATUS_PAUSE;
            EventTracker.logEvent(getActivity(), "tab_stopwatch_pause_menu");
            if (mStopWatchService != null) {
                // The new run state is recorded with the service after pausing, and again after
                // resuming below, with the first argument matching whether it now runs.
                mStopWatchService.saveFlashbackStatus(false, true);
            }
        } else if (mStatus == STATUS_PAUSE) { // Do "continue"
            resumeTimer();
            mStatus = STATUS_RUNNING;
            EventTracker.logEvent(getActivity(), "tab_stopwatch_continue");
            if (mStopWatchService != null) {
                mStopWatchService.saveFlashbackStatus(true, true);
            }
        }
        refreshButtonState();
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Fetched from hostContext on attach; onDestroy cancels and clears it.
        mVibrator = (Vibrator) hostContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Reset button and stop watch
     */
    public void resetStopWatch() {
        // The record state passed on is whether the hosting activity's currentMode equals 1. It is
        // skipped unless the controller, the adapter and its records all exist.
        AlarmClock activity = (AlarmClock) getActivity();
        if (mActionController != null && mAdapter != null && mAdapter.getRecords() != null) {
            updateRecordState(activity != null && activity.currentMode == 1);
        }
        // Allow screen turning off
        PrefsStore.allowScreenOff();
        if (mStopWatchService != null) {
            mStopWatchService.reset();
        }
        //clear
        mRecordMap.clear();
        if (getTimerSmallTextView() != null) {
            getTimerSmallTextView().setVisibility(View.INVISIBLE);
        }
        setControlsVisible(false);
        refreshRecordList(mRecordMap);
        // The persisted last record time goes back to 0, because updateAfterServiceConnected feeds
        // it to the service; without this a later connection would restore a lap time from the
        // previous session.
        saveLastRecordTime(0L);
        if (mStopWatchService != null) {
            mStopWatchService.resetRecordTime();
        }
    }

    @Override
    public void onCreateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup group) {
        // The order matters. hostContext is set first because every later step reads it. initSubViews
        // comes before initViews because the getters need the sub views. initViews creates
        // mLayoutHelper, which the listeners and button updates use. The adapter is built before
        // binding so the connection callback can fill it. tryDeferredInit runs last to finish any
        // init that onResumeInit put off.
        super.onCreateContentView(inflater, group);
        // The container's context is used when there is one, otherwise the inflater's; every later
        // init step reads hostContext.
        if (group != null) {
            hostContext = group.getContext();
        } else {
            hostContext = inflater.getContext();
        }
        initSubViews();
        initViews();
        applyStatusBarPadding(false);
        initFlashBackButtons();
        initRecyclerView();
        initListeners();
        bindStopWatchService();
        initExtra();
        tryDeferredInit();
    }

    /**
     * Only the large timer is zeroed; the dial and the small timer are left to their own resets.
     */
    public void resetTimerView() {
        if (getTimerTextView() != null) {
            getTimerTextView().setElapsedTime(0L);
        }
    }

    /**
     * Always the non-animated variant; only the reset path of handleCountButton asks
     * updateFloatingButtons to animate.
     */
    public void refreshButtonState() {
        updateFloatingButtons(false);
    }

    /**
     * Init button
     */
    public void initFlashBackButtons() {
        // If any of the three buttons is missing, nothing is wired, so partial layouts get no
        // click listeners or descriptions. The two side buttons send clicks to onClick.
        COUIFloatingButton mainFabButton = getMainFloatingButton();
        View statusLeft = getFirstComponentView();
        View statusRight = getNextComponentView();
        if (statusLeft == null || mainFabButton == null || statusRight == null) {
            return;
        }
        statusLeft.setOnClickListener(this);
        statusRight.setOnClickListener(this);
        AlarmActionDispatcher.applyRippleFeedback(statusLeft, statusLeft);
        AlarmActionDispatcher.applyRippleFeedback(statusRight, statusRight);
        statusLeft.setContentDescription(hostContext.getResources().getString(R.string.RePostion));
        statusRight.setContentDescription(hostContext.getResources().getString(R.string.record));
        // The main button starts with the theme's primary color.
        mainFabButton.setMainFloatingButtonBackgroundColor(ColorStateList.valueOf(ColorResolver.getAttrColor(hostContext, R.attr.couiColorPrimary)));
    }

    /**
     * Reloads the records from the service on any event type; without a bound service the list is
     * left unchanged.
     */
    @Override
    public void onDataRefresh(int eventType) {
        super.onDataRefresh(eventType);
        // Load records
        if (mStopWatchService != null) {
            mRecordMap.clear();
            mRecordMap.addAll(mStopWatchService.loadRecords());
            refreshRecordList(mRecordMap);
        }
    }

    /**
     * The three status blocks are separate ifs, so an unknown status only sets the background.
     * Reset shows the start icon and hides the side buttons, animating them away through
     * mLayoutHelper only when isAnim is true and they were visible. For example, resetting from
     * paused calls this with true, so both side buttons animate out.
     */
    public void updateFloatingButtons(boolean isAnim) {
        COUIFloatingButton mainFabButton = getMainFloatingButton();
        COUITintImageView statusLeft = getFirstComponentView();
        COUITintImageView statusRight = getNextComponentView();
        if (mainFabButton == null || statusLeft == null || statusRight == null || hostContext == null) {
            return;
        }
        mainFabButton.setMainFloatingButtonBackgroundColor(ColorBlender.blend(ColorResolver.getAttrColor(hostContext, R.attr.couiColorPrimary),
                ColorResolver.getAttrColor(hostContext, R.attr.couiColorPrimary)));
        View mainFloatingButton = mainFabButton.getMainFloatingButton();
        FlashbackManager flashbackManager = FlashbackManager.getInstance();
        if (mStatus == STATUS_RESET) {
            mainFabButton.setMainFabDrawable(getFabDrawable(hostContext, true));
            if (statusLeft.getVisibility() == View.VISIBLE && isAnim) {
                mLayoutHelper.animateButtonSwap(statusRight, true, mainFabButton);
                mLayoutHelper.animateButtonSwap(statusLeft, false, mainFabButton);
            } else {
                statusRight.setVisibility(View.INVISIBLE);
                statusLeft.setVisibility(View.INVISIBLE);
            }
            if (mainFloatingButton != null) {
                mainFloatingButton.setContentDescription(hostContext.getString(R.string.text_timer_btn_start));
            }
        }
        if (mStatus == STATUS_RUNNING) {
            flashbackManager.setRunningMode(KEY_CTC_STOPWATCH);
            mainFabButton.setMainFabDrawable(getFabDrawable(hostContext, false));
            // The fade-in runs only when the buttons were hidden, meaning the stopwatch has just
            // left reset; the visibility calls after it apply on every tick of this branch.
            if (statusLeft.getVisibility() == View.INVISIBLE) {
                mLayoutHelper.animateFade(statusRight, true);
                mLayoutHelper.animateFade(statusLeft, false);
            }
            statusLeft.setVisibility(View.VISIBLE);
            statusLeft.setEnabled(false);
            // While running only the right button is enabled, and while paused only the left one.
            // This matches handleCountButton, which records a lap when running and resets when
            // paused.
            setButtonEnabled(statusLeft, statusRight, true);
            statusRight.setVisibility(View.VISIBLE);
            statusRight.setEnabled(true);
            if (mainFloatingButton != null) {
                mainFloatingButton.setContentDescription(hostContext.getString(R.string.text_timer_btn_pause));
            }
        }
        if (mStatus == STATUS_PAUSE) {
            flashbackManager.setPausedMode(KEY_CTC_STOPWATCH);
            mainFabButton.setMainFabDrawable(getFabDrawable(hostContext, true));
            statusLeft.setVisibility(View.VISIBLE);
            setButtonEnabled(statusLeft, statusRight, false);
            statusLeft.setEnabled(true);
            statusRight.setVisibility(View.VISIBLE);
            statusRight.setEnabled(false);
            if (mainFloatingButton != null) {
                mainFloatingButton.setContentDescription(hostContext.getString(R.string.text_timer_btn_start));
            }
        }
    }

    /**
     * Reset and paused show the start icon; running shows the pause icon.
     */
    public Drawable getFabDrawable(Context context, boolean isStart) {
        if (isStart) {
            return context.getDrawable(R.drawable.button_start);
        } else {
            return context.getDrawable(R.drawable.button_pause);
        }
    }

    /**
     * Start original stopwatch
     */
    public final void startCounting() {
        // Does nothing without a service. Only from reset does it show the flashback and start the
        // service. From other states it just refreshes the buttons and saves status, as when
        // broadcast type 0 arrives while running.
        if (mStopWatchService == null) {
            return;
        }
        if (mStatus == STATUS_RESET) {
            // The flashback opens with the pause label and red left button because the stopwatch
            // is about to run.
            FlashbackManager.getInstance().show(KEY_CTC_STOPWATCH,
                    StopWatchTimeStore.INSTANCE.getTimeText(StopWatchTimeStore.FORMAT_FLASHBACK),
                    getResources().getString(R.string.StopWatch_Title),
                    getResources().getString(R.string.text_timer_btn_pause),
                    getResources().getColor(R.color.flash_back_bottom_left_red_color),
                    getResources().getColor(R.color.flash_back_bottom_content_white_color),
                    getResources().getString(R.string.record),
                    getResources().getColor(R.color.flash_back_bottom_right_green_color),
                    getResources().getColor(R.color.flash_back_bottom_content_white_color),
                    mFlashBackCallback);
            startTimer();
            // Status changes only after the service has started, so refreshButtonState below
            // already sees running.
            mStatus = STATUS_RUNNING;  // Now counting
            EventTracker.logEvent(getActivity(), "tab_stopwatch_start_menu");
        }
        refreshButtonState();
        if (mStopWatchService != null) {
            mStopWatchService.saveFlashbackStatus(true, true);
        }
    }

    /**
     * Start timer
     */
    public void startTimer() {
        Logger.debug(TAG, "timer start");
        // Recreates the list if it was ever nulled, then empties it, so a new run never shows laps
        // from a previous one.
        if (mRecordMap == null) {
            mRecordMap = new ArrayList<>();
        }
        mRecordMap.clear();
        // The screen stays on while counting; pauseTimer and resetStopWatch release it.
        PrefsStore.keepScreenOn(getActivity());
        if (mStopWatchService != null) {
            mStopWatchService.start();
        }
    }

    /**
     * Record stop watch time at that moment
     */
    @SuppressLint("NewApi")
    public void recordLap() {
        // The controller is disabled and marked active before the lap is added.
        if (mActionController != null) {
            mActionController.setEnabled(false);
            mActionController.setActive(true);
        }
        cancelTouchEvents();
        //if this was scrolling, then stop it
        if (mScrollHelper != null && mScrollHelper.isScrolling()) {
            //just stop it is ok
            mScrollHelper.setScrolling(false);
        } else {
            AlarmActionDispatcher.playVibration(mVibrator, getContext(), mVibrationEffect, VIBRATE_PATTERN);
        }
        if (getTimerTextView() != null) {
            // The lap time is read from the displayed timer rather than from the service, so the
            // recorded value matches what is on screen.
            long elapseTime = getTimerTextView().getTime();
            Logger.debug(TAG, "timer record: elapseTime: " + elapseTime);
            saveLastRecordTime(elapseTime);
            if (mStopWatchService != null) {
                Map<String, String> record = mStopWatchService.addLapRecord(elapseTime);
                mAdapter.addRecord(record);
                // The interval is reset and restarted so the small timer counts the next lap from
                // zero.
                mStopWatchService.resetInterval();
                mStopWatchService.startIntervalTiming();
            }
        }
        if (getTimerSmallTextView() != null) {
            getTimerSmallTextView().setVisibility(View.VISIBLE);
        }
        setControlsVisible(true);
        // Moves the list to position 0, or lets the ActionController refresh when one is set.
        scrollRecordsToTop();
        //a record exists now, so the flashback area is not hidden
        if (supportsFlashBack()) {
            // A record now exists, so the flashback area is shown, by mLayoutHelper or through the
            // subclass hook.
            mLayoutHelper.setFlashBackEnabled(Boolean.FALSE);
        } else {
            onFlashBackChanged(Boolean.FALSE);
        }
        // Drops any earlier pending refresh, so a burst of laps leads to a single
        // notifyAdapterChanged 600 ms after the last one.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(this::notifyAdapterChanged, 600L);
    }

    /**
     * Running records a lap. Paused removes the flashback, zeroes both displays, resets the
     * service and records, then animates the buttons back to the reset layout. Reset does nothing.
     */
    public final void handleCountButton() {
        Logger.warn(TAG, "handleCountButton: mStatus: " + mStatus);
        mLastRefresh = 0L;
        switch (mStatus) {
            case STATUS_RUNNING:
                recordLap();
                EventTracker.logEvent(getActivity(), "tab_stopwatch_record");
                if (mStopWatchService != null) {
                    mStopWatchService.saveFlashbackStatus(false, true);
                }
                break;
            case STATUS_PAUSE:
                // The flashback entry is removed before the reset so it cannot keep showing the
                // old time.
                FlashbackManager.getInstance().removeFlashback(KEY_CTC_STOPWATCH);
                mStatus = STATUS_RESET;
                if (getTimerTextView() != null) {
                    getTimerTextView().setElapsedTime(0L);
                }
                if (getStopWatchView() != null) {
                    getStopWatchView().reset();
                }
                resetStopWatch();
                EventTracker.logEvent(getActivity(), "tab_stopwatch_reset");
                updateFloatingButtons(true);
                break;
            default:
                break;
        }
    }

    /**
     * Without a bound service neither lap nor reset runs.
     */
    public final void requestCountAction() {
        if (mStopWatchService == null) {
            return;
        }
        handleCountButton();
    }

    public void updateSmallTimer(long intervalTime) {
        if (getTimerSmallTextView() != null) {
            getTimerSmallTextView().setElapsedTime(intervalTime);
        }
    }

    /**
     * Runs on each service tick. It redraws the timer and dial and rebuilds the whole flashback
     * entry. Running shows pause, a red left button and record on green with white text; any other
     * status shows continue, a green left button and RePostion on gray with black text.
     */
    public void updateTimerDisplay(long elapsedTime) {
        if (getTimerTextView() != null) {
            getTimerTextView().setElapsedTime(elapsedTime);
        }
        if (getStopWatchView() != null) {
            getStopWatchView().setElapsedTime(elapsedTime);
        }
        //update status
        FlashbackManager flashbackManager = FlashbackManager.getInstance();
        // The flashback time text comes from StopWatchTimeStore, not from the elapsedTime
        // argument.
        String timeText = StopWatchTimeStore.INSTANCE.getTimeText(StopWatchTimeStore.FORMAT_FLASHBACK);
        String title = getTitleText();
        String leftBtnText = mStatus == STATUS_RUNNING ? getResources().getString(R.string.text_timer_btn_pause) : getResources().getString(R.string.text_timer_btn_continue);
        int leftBgColor = mStatus == STATUS_RUNNING ? getResources().getColor(R.color.flash_back_bottom_left_red_color) : getResources().getColor(R.color.flash_back_bottom_left_green_color);
        int leftTxtColor = getResources().getColor(R.color.flash_back_bottom_content_white_color);
        String rightBtnText = mStatus == STATUS_RUNNING ? getResources().getString(R.string.record) : getResources().getString(R.string.RePostion);
        int rightBgColor = mStatus == STATUS_RUNNING ? getResources().getColor(R.color.flash_back_bottom_right_green_color) : getResources().getColor(R.color.flash_back_bottom_right_gray_color);
        int rightTxtColor = mStatus == STATUS_RUNNING ? getResources().getColor(R.color.flash_back_bottom_content_white_color) : getResources().getColor(R.color.flash_back_bottom_content_black_color);
        flashbackManager.show(KEY_CTC_STOPWATCH, timeText, title, leftBtnText, leftBgColor, leftTxtColor, rightBtnText, rightBgColor, rightTxtColor, mFlashBackCallback);
        // Accepts a refresh only after more than 4000 units since the last one and when
        // shouldRefreshDisplay agrees. For example, with mLastRefresh at 0, a tick at 4001 stores
        // 4001, and the next one must exceed 8001.
        if (elapsedTime - mLastRefresh > 4000L) {
            if (AlarmActionDispatcher.shouldRefreshDisplay()) {
                mLastRefresh = elapsedTime;
            }
        }
    }

    /**
     * Pause timer
     */
    public void pauseTimer() {
        // The screen is allowed to turn off while paused; resumeTimer keeps it on again.
        Logger.debug(TAG, "timer pause");
        PrefsStore.allowScreenOff();
        if (mStopWatchService != null) {
            mStopWatchService.pause();
        }
    }

    /**
     * Resume timer
     */
    public void resumeTimer() {
        PrefsStore.keepScreenOn(getActivity());
        if (mStopWatchService != null) {
            mStopWatchService.resume();
        }
    }

    public String getTitleText() {
        // Adds the lap-count part only when the service has a non-empty current title. For
        // example, a current title of 3 gives StopWatch_Title, then the separator, then count_nums
        // formatted with 3; otherwise the bare title is returned.
        if (mStopWatchService != null && !TextUtils.isEmpty(mStopWatchService.getCurrentTitle())) {
            return getResources().getString(R.string.StopWatch_Title) +
                    StopWatchBaseFragment.TITLE_SEPARATOR
                    + String.format(getString(R.string.count_nums), mStopWatchService.getCurrentTitle());
        }
        return getResources().getString(R.string.StopWatch_Title);
    }

    /**
     * Hook for subclasses that do not handle flashback through mLayoutHelper; the argument is true
     * when the record list is empty.
     */
    public void onFlashBackChanged(boolean hiddenFlashback) {
    }

    public final void initDialBg(boolean userVisible) {
        applyDialBgOnce(userVisible, false);
    }

    /**
     * Apply dial background once
     *
     * @param userVisible true if the fragment is visible to the user
     * @param emptyRecord true if there is no record
     */
    public final void applyDialBgOnce(boolean userVisible, boolean emptyRecord) {
        // Returns when not visible or already applied. For example, onResumeInit calls this with
        // true and the counter at 0, so the background is applied and the counter becomes 1; later
        // resumes skip it.
        if (!userVisible || dialBgShownCount > 0) {
            return;
        }
        dialBgShownCount++;

        Logger.warn(TAG, "setDialBg: ");
        applyDialBg(emptyRecord);
    }

    public void applyDialBg(boolean emptyRecord) {
        if (mDialBgManager != null) {
            // Its arguments are the empty-record flag, false and the current layout style.
            mDialBgManager.apply(emptyRecord, false, getLayoutStyle());
        }
    }

    /**
     * Set the visibility of controls:record list, divider, and so on
     *
     * @param visible true if should show controls otherwise false
     */
    public final void setControlsVisible(boolean visible) {
        // INVISIBLE rather than GONE, so hiding the controls leaves the layout in place.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        if (getDividerContainer() != null) {
            getDividerContainer().setVisibility(visibility);
        }

        View divider = null;
        View dividerLand = null;
        if (getContentView() != null) {
            divider = getContentView().findViewById(R.id.divider_line);
            dividerLand = getContentView().findViewById(R.id.divider_line_land);
        }

        // In the wide landscape style the landscape divider follows the requested visibility and
        // the portrait one stays hidden; in any other style it is the other way round.
        if (getLayoutStyle() == DeviceUtils.LayoutStyle.LARGE_HORIZONTAL) {
            // LANDSCAPE: Hide divider_line, show divider_line_land
            if (divider != null) {
                divider.setVisibility(View.INVISIBLE);
            }
            if (dividerLand != null) {
                dividerLand.setVisibility(visibility);
            }
        } else {
            // PORTRAIT: Show divider_line, hide divider_line_land
            if (divider != null) {
                divider.setVisibility(visibility);
            }
            if (dividerLand != null) {
                dividerLand.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Load last record time from preference
     *
     * @return last record time
     */
    public long loadLastRecordTime() {
        //STOPWATCH_LAST_RECORD_TIME_PREFERENCE
        return PrefUtils.getLongPref(hostContext, "shared_prefs_alarm_app", "stopwatch_last_record_time_preference", 0L);
    }

    /**
     * Save last record time from preference
     *
     * @param recordTime last record time
     */
    public final void saveLastRecordTime(long recordTime) {
        //STOPWATCH_LAST_RECORD_TIME_PREFERENCE
        PrefUtils.saveLong(hostContext, "shared_prefs_alarm_app", "stopwatch_last_record_time_preference", recordTime);
    }

    /**
     * Scroll up record list
     */
    public void scrollRecordsToTop() {
        // A set ActionController takes over the scroll; otherwise the list jumps to position 0
        // without animation.
        if (mActionController != null) {
            mActionController.refresh();
        } else if (mLayoutManager != null) {
            mLayoutManager.scrollToPosition(0);
        }
    }

    /**
     * Handle button enable state
     *
     * @param left    the button on the left
     * @param right   the button on the right
     * @param running true while running: left disabled and right enabled; false the other way round
     */
    public void setButtonEnabled(COUITintImageView left, COUITintImageView right, Boolean running) {
        // The Boolean is unboxed, so passing null throws a NullPointerException.
        if (running) {
            left.setEnabled(false);
            right.setEnabled(true);
        } else {
            left.setEnabled(true);
            right.setEnabled(false);
        }
    }

    /**
     * Set up toolbar
     */
    public void setupToolbar() {
        // The toolbar becomes the support toolbar only when the subclass provides one.
        if (getToolbar() != null) {
            setSupportToolbar(getToolbar());
        }
    }

    /**
     * Register refresh receiver
     */
    public final void registerRefreshReceiver() {
        // Only ACTION_REFRESH_STOPWATCH is listened for; called from initFieldsOnCreate and paired
        // with unregisterRefreshReceiver in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_STOPWATCH);
        LocalBroadcastManager.getInstance(hostContext).registerReceiver(mRefreshReceiver, filter);
    }

    /**
     * Unregister refresh receiver
     */
    public final void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(hostContext).unregisterReceiver(mRefreshReceiver);
    }

    /**
     * Release handler
     */
    public final void releaseHandler() {
        // Cancels the pending delayed list refresh and drops the adapter reference; onDestroyView
        // and onDestroy both call it.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mAdapter = null;
    }

    /**
     * Bind StopWatch service
     */
    public final void bindStopWatchService() {
        // Binding with BIND_AUTO_CREATE gets the binder, and startService also starts the service,
        // so it keeps running after unbinding until stopped; onDestroy stops it only from reset.
        mServiceUnbind = false;
        Context context = getActivity();
        if (context != null) {
            Intent intent = new Intent(context, StopWatchService.class);
            context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            context.startService(intent);
        }
    }

    /**
     * @param isVisible boolean
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // Becoming visible keeps the screen on only while running; becoming hidden always lets it
        // turn off.
        mIsUserVisible = isVisible;
        if (isVisible) {
            if (mStatus == STATUS_RUNNING) {
                PrefsStore.keepScreenOn(getActivity());
            }
        } else {
            PrefsStore.allowScreenOff();
        }
    }

    /**
     * Press deleted
     */
    @Override
    public void doAfterClickTrashbin() {
        //Now Empty Method
    }

    /**
     * Update record state
     *
     * @param isRecord isRecord
     */
    public void updateRecordState(Boolean isRecord) {
        // Callers must ensure mActionController is set; resetStopWatch checks this before calling.
        mActionController.setRecordState(isRecord);
    }

    public void onPostResume() {
    }

    /**
     * Marks resumed and applies the dial background, passing true as emptyRecord only when an
     * adapter exists with zero records. When dial backgrounds are supported but mDialManager is
     * still null, first-run completion is deferred to tryDeferredInit; otherwise it finishes now.
     */
    public void onResumeInit() {
        isResumed = true;
        applyDialBgOnce(true, mAdapter != null && mAdapter.getRecords().size() == 0);
        if (AlarmActionDispatcher.isSupportDialBg()) {
            if (mDialManager == null) {
                isDelayInit = true;
            } else {
                markFirstRunDone();
            }
        }
    }

    /**
     * Finishes a first run that onResumeInit deferred, once mDialManager exists and dial
     * backgrounds are supported, then clears the deferral flag.
     */
    public void tryDeferredInit() {
        if (mDialManager != null && AlarmActionDispatcher.isSupportDialBg()) {
            if (isDelayInit && isFirstRun) {
                markFirstRunDone();
                isDelayInit = false;
            }
        }
    }

    /**
     * One-way: after the first call isFirstRun stays false.
     */
    public final void markFirstRunDone() {
        if (!isFirstRun) {
            return;
        }
        isFirstRun = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps on the dial or its dot toggle the ActionController when one exists.
        if (id == R.id.stop_watch || id == R.id.stop_watch_dot_tv) {
            if (mActionController != null) {
                mActionController.toggle();
            }
        } else if (id == R.id.next_component) {
            // next_component is the lap (record) button: forcing the status to running makes
            // handleCountButton take its lap branch.
            mStatus = STATUS_RUNNING;
            requestCountAction();
        } else if (id == R.id.first_component) {
            // first_component is the reset button: forcing the status to paused makes
            // handleCountButton take its reset branch.
            mStatus = STATUS_PAUSE;
            requestCountAction();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        initFieldsOnCreate();
    }

    public final void initFieldsOnCreate() {
        hostContext = getContext();
        Logger.debug(TAG, "onCreateInit: " + mStatus);
        // The handler holds the fragment only weakly, so pending messages do not keep a destroyed
        // fragment alive.
        mUpdateHandler = new UpdateHandler(this);
        if (AlarmActionDispatcher.shouldVibrate(hostContext)) {
            // A 50 ms one-shot at amplitude 175 on the 1 to 255 scale, built only when
            // shouldVibrate allows.
            mVibrationEffect = VibrationEffect.createOneShot(50L, 175);
        }
        mScrollHelper = new ScrollHelper(hostContext);
        // Registered here in onCreate and removed in onDestroy, so broadcasts reach the fragment
        // for its whole lifetime.
        registerRefreshReceiver();
    }

    @Override
    public void onDestroy() {
        // Unbinds the service and stops it only when the status is reset, so a running or paused
        // stopwatch keeps its service after the screen goes away.
        PrefsStore.allowScreenOff();
        Logger.error(TAG, "onDestroy: status = " + mStatus);
        if (mStopWatchService != null) {
            //Unregister callback in mStopWatcService
            mStopWatchService.setTimeUpdateListener(null);
            mStopWatchService.setIntervalListener(null);
        }
        // Unbind service
        if (getActivity() != null) {
            getActivity().unbindService(mServiceConnection);
            if (mStatus == STATUS_RESET) {
                Logger.debug(TAG, "stopService()" + getActivity().stopService(new Intent(getActivity(), StopWatchService.class)));
            }
        }
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
        mStopWatchService = null;
        // Local state returns to reset with the service dropped, and mServiceUnbind tells onResume
        // to rebind.
        mStatus = STATUS_RESET;
        mServiceUnbind = true;
        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacksAndMessages(null);
        }
        unregisterRefreshReceiver();

        // Adapter, layout manager and animator are detached, and the list's pending callbacks
        // cleared, so no view work runs after destruction.
        if (getRecyclerView() != null) {
            getRecyclerView().setAdapter(null);
            getRecyclerView().setLayoutManager(null);
            getRecyclerView().setItemAnimator(null);
            if (getRecyclerView().getHandler() != null) {
                getRecyclerView().getHandler().removeCallbacksAndMessages(null);
            }
        }
        if (mActionController != null) {
            mActionController = null;
        }
        if (mNotifyPermissionHelper != null) {
            mNotifyPermissionHelper = null;
        }
        if (mScrollHelper != null) {
            mScrollHelper = null;
        }
        if (mAdapter != null) {
            mAdapter.release();
            mAdapter = null;
        }
        releaseHandler();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Release handler
        releaseHandler();

        // Unregister callback in mStopWatchService
        if (mStopWatchService != null) {
            mStopWatchService.setTimeUpdateListener(null);
            mStopWatchService.setIntervalListener(null);
        }

        // Unregister flashback
        FlashbackManager.getInstance().unregister(KEY_CTC_STOPWATCH);

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause");
        super.onPause();
        // Save current elapsed time (StopWatch & interval)
        if (mStopWatchService != null) {
            mStopWatchService.saveTotalTime(mStopWatchService.elapsedTime, true);
            mStopWatchService.saveIntervalTime(mStopWatchService.intervalTime, true);
        }
        isResumed = false;
        // Stop the pending records refresh
        mHandler.removeCallbacksAndMessages(null);

        OplusTrack.onPause(getActivity());
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume: mServiceUnbind: " + mServiceUnbind + ", mStatus:" + mStatus);

        super.onResume();
        // With a service, the listeners are reattached and records and status re-read from it.
        // Without one, an earlier unbind triggers a rebind whose connection callback redraws
        // later. onStatusChanged runs either way to restore buttons from mStatus.
        if (mStopWatchService != null) {
            mStopWatchService.setTimeUpdateListener(mTimeCallback);
            mStopWatchService.setIntervalListener(mIntervalCallback);
            mRecordMap.clear();
            mRecordMap.addAll(mStopWatchService.records);
            refreshRecordList(mRecordMap);
            mStatus = mStopWatchService.status;
        } else if (mServiceUnbind) {
            bindStopWatchService();
        }

        // Restore state of layout
        onStatusChanged(mStatus);

        if (mStatus == STATUS_RUNNING && mIsUserVisible) {
            PrefsStore.keepScreenOn(getActivity());
        }
        OplusTrack.onResume(getActivity());
        onPostResume();
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onStop() {
        Logger.debug(TAG, "onStop");

        super.onStop();
        if (getRecyclerView() != null) {
            getRecyclerView().fling(0, 0);
        }
        // The screen is allowed to turn off once the fragment is no longer visible.
        PrefsStore.allowScreenOff();
    }

    /**
     * Refresh record list
     *
     * @param recordMap record list
     */
    public final void refreshRecordList(List<Map<String, String>> recordMap) {
        // Needs both the adapter and the list. For example, an empty list hides the small timer
        // and controls and passes true to the flashback handling. On a large screen in wide layout
        // the method returns before that flashback step.
        if (mAdapter != null && getRecyclerView() != null) {
            mAdapter.setRecords(recordMap);
            mAdapter.notifyDataChanged(false, false);
            boolean hasData = mAdapter.getRecords().size() > 0;
            if (getTimerSmallTextView() != null) {
                getTimerSmallTextView().setVisibility(hasData ? View.VISIBLE : View.INVISIBLE);
            }
            setControlsVisible(hasData);
            if (DeviceUtils.isLargeScreen() && isWideLayout()) {
                return;
            }
            if (supportsFlashBack()) {
                mLayoutHelper.setFlashBackEnabled(!hasData);
            } else {
                onFlashBackChanged(!hasData);
            }
        }
    }

    /**
     * Handles only MSG_ONE_SHOT, which refreshes the target's buttons; other message types are
     * ignored.
     */
    public static class UpdateHandler extends WeakReferenceHandler<StopWatchBaseFragment> {

        public UpdateHandler(StopWatchBaseFragment target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg, StopWatchBaseFragment target) {
            int what = msg.what;
            if (what == MSG_ONE_SHOT) {
                target.refreshButtonState();
            }
        }
    }
}
