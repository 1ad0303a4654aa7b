/*
 * Drives one countdown-timer screen: it binds the picker, the countdown display, the preset list
 * and the action buttons to a timer slot held by TimerService. It keeps the local isRunning and
 * isPaused flags, the static CalendarTimeCalculator state and the flashback panel in step with
 * that service. A start goes from requestStart through a posted MSG_START_TIMER and
 * startTimerFromPicker to startTimerInternal. Pause and continue go through togglePause, and
 * reset, a countdown reaching zero and the alert broadcast all end in stopTimer. A
 * self-rescheduling MSG_COUNTDOWN_TIME message on TimerHandler repaints the remaining time, and
 * inflate must run before the view-touching methods, with onServiceConnected supplying the service
 * that most actions need.
 */
package com.oplus.alarmclock.timer.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.coloros.alarmclock.widget.OplusTimePickerCustomClock;
import com.coui.appcompat.floatingactionbutton.COUIFloatingButton;
import com.coui.appcompat.tintimageview.COUITintImageView;
import com.oplus.alarmclock.AlarmClock;
import com.oplus.alarmclock.AlarmClockApplication;
import com.oplus.alarmclock.NotifyPermissionHelper;
import com.oplus.alarmclock.timer.TimerAlertReceiver;
import com.oplus.alarmclock.timer.TimerFragment;
import com.oplus.alarmclock.timer.TimerService;
import com.oplus.alarmclock.timer.TimerTextView;
import com.oplus.alarmclock.timer.TimerView;
import com.oplus.alarmclock.utils.LinearColorRelativeLayout;
import com.oplus.alarmclock.view.TimerRecyclerView;
import com.oplus.alarmclock.view.water.WaterClockView;

import com.oplus.alarmclock.R;

import color.ColorResolver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import provider.TimerContract;

import helper.AlertDelayHelper;
import helper.CalendarTimeCalculator;
import helper.FabAnimator;
import helper.TimeFormatter;
import helper.TimerNotificationUtils;

import adapter.TimerAdapter;

import statement.MediaStatementHelper;

import anim.TimerAnimationHelper;

import data.TimerCallback;
import data.TimerDataHelper;
import data.TimerSyncData;

import button.ButtonHelper;

import alarm.util.ActionGuard;
import alarm.util.DeviceUtils;
import alarm.util.AppStateUtils;
import alarm.util.FlashbackManager;
import utils.ForegroundStateHolder;
import reminder.ReminderStarter;
import utils.GuideHelper;
import alarm.util.AlarmActionDispatcher;

import utils.StatisticsUtils;
import app.spotify.EventTracker;
import util.TimeFormatUtils;
import utils.VibrateUtils;
import utils.ViewUtils;
import alarm.util.WeakReferenceHandler;

import dialog.StatementDialog;

import water.WaterClockHelper;

import result.ResultHelper;
import result.TimerResultHelper;

import log.Logger;

public class TimerController implements TimerFragment.TimerFragmentListener, View.OnClickListener {
    private static final String TAG = "TimerController";
    /**
     * Pieces of the selection clause built by deleteSelectedTimers; each id is followed by the
     * three-character separator, and the last two characters are trimmed before the parenthesis is
     * closed.
     */
    private static final String TLOG_WHERE_BASE = "_id in (";
    private static final String TLOG_WHERE_BASE_END = " , ";
    /**
     * Key under which this controller registers, shows and removes its entry with
     * FlashbackManager.
     */
    private static final String FLASHBACK_KEY = "clock_timer_flashback_key";
    /**
     * Picker fallback in seconds, used by restorePickerTime when there is neither a selected
     * preset nor a stored count time: 15 * 60 = 900 s.
     */
    private static final int DEFAULT_TIMER_SECOND = 15 * 60;
    /**
     * Delays in milliseconds: the first countdown tick after a start, the gap before
     * MSG_TIMER_OVER after a stop, and the window in which picker changes are merged.
     */
    private static final int START_COUNT_DOWN_DELAY = 20;
    private static final int TIMER_END_DELAY = 200;
    private static final int TIME_UPDATE_DELAY = 100;
    private static final long MILLISECOND_TO_SECOND = 1000;
    /**
     * Once the list holds this many presets, updateAddButtonState disables the add entry.
     */
    private static final int MAX_TIMER_COUNT = 12;

    /**
     * Message codes handled by handleMessage; several are removed before being sent again, so that
     * only one of each is pending.
     */
    private static final int MSG_TIMER_END_REFRESH_VIEWS = 220;
    private static final int MSG_TIMER_OVER = 1112;
    private static final int MSG_COUNTDOWN_TIME = 1114;
    private static final int MSG_START_TIMER = 1116;
    private static final int MSG_SET_TIMEPICKER_DEFAULT_TIME = 1117;
    private static final int MSG_SHOW_TIMEPICKER = 1118;
    private static final int MSG_TIMER_PRESET = 1119;
    private static final int MSG_UP_REFRESH_VIEWS = 1120;
    private static final int MSG_STOP_TIMER = 1121;
    private static final int MSG_TIME_CHANGED = 1128;

    /**
     * Scroll offset handed to TimerAnimationHelper.animatePickerIn when the picker slides back in.
     */
    public Integer minScrollValue = -110;
    public Integer maxScrollValue = 120;
    public TimerFragment fragment;
    /**
     * Latch between the two transition animations: animateToCountDown runs only while it is false
     * and sets it, and animateToPicker runs only while it is true and clears it. Starting the
     * countdown loop also sets it, so a later stop animates back to the picker.
     */
    public boolean needRefresh = false;
    public TimerRecyclerView timerListView;
    /**
     * Default slide distance; the constructor replaces it with the timer_animator_translation
     * dimension in pixels.
     */
    public int translationY = 15;
    public AnimatorSet animatorSet;
    public TimerService timerService;
    /**
     * Local copies of the service's running and paused state for timerIndex, read again from
     * TimerService in onStartButtonClick, onResume, refreshButtons and other places. The
     * controller's own setters never leave both flags true.
     */
    public boolean isRunning;
    public boolean isPaused;
    public TextView nameText;
    public TimerView timerView;
    public TimerTextView timerText;
    public COUIFloatingButton startButton;
    public View rootView;
    public COUITintImageView resetButton;
    public OplusTimePickerCustomClock timePicker;
    public ConstraintLayout rootLayout;
    public View progressLayout;
    public LinearColorRelativeLayout bottomLayout;
    public TextView labelText;
    public RelativeLayout addTimerLayout;
    public TextView addText;
    public TextView indexText;
    /**
     * Set duration in seconds for the current run; stopTimer and resetTimer set it back to zero.
     */
    public long startTime = 0;
    /**
     * Remaining time captured at start, in milliseconds, and used to label the flashback panel;
     * updateCountTime writes whole seconds into it.
     */
    public long countTime;
    public Context context;
    public TimerEndReceiver endReceiver;
    public TimerAdapter adapter;
    /**
     * True while the paused blink loop may restart itself; stopBlinkAnimation clears it.
     */
    public Boolean animationFlag = false;
    /**
     * Presets shown in the list. loadTimers and reloadTimers replace the whole list, and
     * deleteSelectedTimers shrinks it in place.
     */
    public ArrayList<TimerCallback> timerList = new ArrayList<>();
    /**
     * Selected preset, or null when the picker holds a manual value. It is only assigned in
     * setCurrentTimer, so the service always holds the same callback.
     */
    public TimerCallback currentTimer;
    public boolean isTimerHidden;
    public TimerAnimationHelper animationHelper = new TimerAnimationHelper();
    /**
     * Stays -1 until onServiceConnected registers a slot with the service; slot 0 gets extra
     * handling for selection, saved state and remaining time.
     */
    public int timerIndex = -1; //当前计时点ID。
    public TimerHandler handler = new TimerHandler(this);
    /**
     * Elapsed-realtime stamps for the 400 ms start debounce in requestStart and the 100 ms gate in
     * isActionAllowed. resetTimer sets the first back to zero, so the next start is accepted at
     * once.
     */
    public long lastStartClickTime = 0;
    public long lastActionTime;
    public TimerResultHelper resultHelper;
    /**
     * Click gate shared by the start button, the add entry and editTimer.
     */
    public ActionGuard clickLimiter = new ActionGuard();
    public NotifyPermissionHelper notifyPermissionHelper;
    public boolean isEditing; //当前处于编辑状态。
    public GuideHelper guideHelper;
    public WaterClockHelper waterClockHelper;
    public WaterClockView waterClockView;
    /**
     * Text colors for the add entry; updateAddButtonState resolves each one on first use and
     * caches it.
     */
    public int disabledTextColor;
    public int enabledTextColor;
    /**
     * Preset last handed to editTimer, kept until clearPendingTimer detaches its view holder.
     */
    public TimerCallback pendingTimer;
    /**
     * Buttons of the flashback panel: the left one starts an idle timer or toggles pause, and the
     * right one resets.
     */
    public FlashbackManager.FlashbackCallback flashbackCallback = new FlashbackManager.FlashbackCallback() {
        @Override
        public void onLeftButtonClick() {
            if (!isRunning && !isPaused) {
                requestStart();
            } else if (isPaused || isRunning) {
                togglePause();
            }
            refreshButtons(false);
        }

        @Override
        public void onRightButtonClick() {
            resetTimer();
        }
    };

    /**
     * Binds the controller to a slot index, or -1 for a new slot, and to the owning fragment;
     * context falls back to the application context when the fragment has no activity yet.
     */
    public TimerController(int timerId, TimerFragment fragment) {
        timerIndex = timerId;
        this.fragment = fragment;

        if (this.fragment.getActivity() != null) {
            context = this.fragment.getActivity();
        } else {
            context = AlarmClockApplication.getInstance().getApplicationContext();
        }
        translationY = context.getResources().getDimensionPixelSize(R.dimen.timer_animator_translation);
        // Once the notification permission flow reports a grant, the start click is replayed
        // whatever flag doAfterGranted receives. A denial only logs, so no timer starts in that
        // case.
        notifyPermissionHelper = new NotifyPermissionHelper(this.fragment.getActivity(), new NotifyPermissionHelper.Callback() {
            @Override
            public void doAfterGranted(boolean isGranted) {
                onStartButtonClick();
            }

            @Override
            public void doAfterDenied() {
                Logger.debug(TAG, "doAfterDenieD");
            }

            @Override
            public void doAfterClickOutside() {
                Logger.debug(TAG, "onClickOutside");
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    public TimerHandler getTimerHandler() {
        return handler;
    }

    /**
     * Handles every message code above on the handler's thread, so timer changes posted from
     * callbacks and broadcasts run one after another.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Countdown tick: it repaints from the service's remaining and total time and
            // reschedules itself with the service's tick interval only while running. A paused
            // timer therefore gets a single repaint, and a stop ends the loop.
            case MSG_COUNTDOWN_TIME:
                if (timerService == null || timerView == null) {
                    Logger.debug(TAG, "COUNTDOWN_TIME mService is null ");
                    break;
                }
                long remainTime = timerService.getRemainMillis(timerIndex);
                long totalTime = timerService.getTotalMillis(timerIndex);

                String text = TimeFormatter.formatCountDown(context, remainTime, false);
                timerText.setContentDescription(text);

                timerText.applyTime(remainTime, false);
                timerView.setTotalTime(totalTime);
                timerView.setRemainTime(remainTime);

                // At zero or below the run is over. stopTimer is called only while a state flag is
                // still set, so a later tick after the stop does nothing more.
                if (remainTime <= 0) {
                    Logger.debug(TAG, "handleMessage stopTimer mIsStart = " + isRunning + "  mIsPause = " + isPaused);
                    if (isRunning || isPaused) {
                        stopTimer();
                    }
                } else {
                    if (isRunning) {
                        int delayedTime = timerService.getTickInterval(totalTime);
                        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN_TIME,
                                delayedTime);
                    }
                }
                break;

            case MSG_UP_REFRESH_VIEWS:
                Logger.debug(TAG, "REFRESH_VIEWS");
                refreshDynamicViews(false);
                break;
            case MSG_START_TIMER:
                startTimerFromPicker();
                break;
            case MSG_STOP_TIMER:
                stopTimer();
                break;
            // Posted 150 ms after the picker shows zero hours and zero minutes, so the seconds
            // wheel has settled before the check.
            case MSG_SET_TIMEPICKER_DEFAULT_TIME:
                //选择时间为00:00:00时，改为1秒。
                if (timePicker.getCurrentMinute() == 0 && timePicker.getCurrentHour() == 0 && timePicker.getCurrentSecond() == 0) {
                    ForegroundStateHolder.setPickerTime(timePicker, 1);
                }
                break;
            case MSG_SHOW_TIMEPICKER:
                timePicker.setVisibility(View.VISIBLE);
                break;
            case MSG_TIME_CHANGED:
                isActionAllowed();
                break;
            // Delayed tail of stopTimer. The picker is reset to the preset or stored time only
            // while the fragment is attached and its activity is alive; pending start and refresh
            // messages are dropped and the buttons are redrawn.
            case MSG_TIMER_OVER:
                Activity activity = fragment.getActivity();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && fragment.isAdded()) {
                    restorePickerTime();
                    Logger.debug(TAG, "TIMER_OVER recordTimerDesc");
                }
                handler.removeMessages(MSG_START_TIMER);
                handler.removeMessages(MSG_UP_REFRESH_VIEWS);
                refreshButtons(false);
                break;
            // Preset start with the duration in seconds in arg1: the selection is dropped, the
            // picker is set to that value and the timer started, then the layout switches to the
            // countdown views. A failure during that switch is only printed.
            case MSG_TIMER_PRESET:
                if (handler != null) {
                    handler.removeMessages(0);
                }
                long countDownTime = msg.arg1;
                setCurrentTimer(null);
                Logger.debug(TAG, "START_CUSTOM_TIMER: " + countDownTime);
                ForegroundStateHolder.setPickerTime(timePicker, countDownTime);
                startTimer(countDownTime);
                try {
                    voiceRefreshView();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case MSG_TIMER_END_REFRESH_VIEWS:
                Logger.debug(TAG, "TIMER_END_REFRESH_VIEWS: " + MSG_TIMER_END_REFRESH_VIEWS);
                onTimerEndRefreshViews();
                break;
            default:
                break;
        }
    }

    /**
     * Shared path for start and continue. For an idle timer setTime is in seconds: 90 gives
     * startTime 90 and 90,000 ms as both total and remaining in the service. When paused or
     * running the argument is ignored and the remaining millis come from the service. isRecord is
     * only logged.
     */
    public final void startTimerInternal(long setTime, boolean isRecord) {
        Logger.info(TAG, "startTimer:" + setTime + "refresh: " + isRecord);

        if (timerService == null) {
            return;
        }

        String ctsTimer = timerService.getCtsName(timerIndex);
        Logger.info(TAG, "ctsTimerName:" + ctsTimer);
        // When the slot has no cts name, its ring, ring name and label are filled from the
        // selected preset, or from the default ringtone and the generic title when none is
        // selected.
        if (TextUtils.isEmpty(ctsTimer)) {
            if (currentTimer != null) {
                timerService.setTimerRingUriAt(currentTimer.getRingUri(), timerIndex);
                timerService.setTimerRingNameAt(currentTimer.getRingName(), timerIndex);
                timerService.setTimerNameAt(getTimerName(), timerIndex);
                timerService.setDescriptionEnabled(true);
            } else {
                timerService.setTimerRingUriAt(ReminderStarter.getDefaultRingtoneUri(context).toString(), timerIndex);
                timerService.setTimerRingNameAt(null, timerIndex);
                timerService.setTimerNameAt(AlarmClockApplication.getInstance().getResources().getString(R.string.timer_title), timerIndex);
            }
        }
        // Acquired for the run; pauseTimer releases it.
        AlertDelayHelper.acquire(context);
        Logger.info(TAG, "mIsPause: " + isPaused + "mIsStart: " + isRunning);
        if (!isPaused && !isRunning) {
            startTime = setTime;
            CalendarTimeCalculator.setCountTime(setTime);
            countTime = startTime * MILLISECOND_TO_SECOND;
            Logger.debug(TAG, "startTimer mCountTime: " + countTime);
            timerService.setTotalAndRemainTime(startTime * MILLISECOND_TO_SECOND, startTime * MILLISECOND_TO_SECOND, timerIndex);
        } else {
            countTime = timerService.getRemainMillis(timerIndex);
            Logger.info(TAG, "pause: --- mCountTime:" + countTime);
        }
        // Shows the panel titled by getFlashbackTitle, with the pause label in red and cancel in
        // gray.
        FlashbackManager.getInstance().show(FLASHBACK_KEY,
                TimeFormatUtils.formatRemainTime(countTime, fragment.getActivity()), getFlashbackTitle(),
                context.getResources().getString(R.string.text_timer_btn_pause),
                context.getResources().getColor(R.color.flash_back_bottom_left_red_color),
                context.getResources().getColor(R.color.flash_back_bottom_content_white_color),
                context.getResources().getString(R.string.cancel),
                context.getResources().getColor(R.color.flash_back_bottom_right_gray_color),
                context.getResources().getColor(R.color.flash_back_bottom_content_black_color),
                flashbackCallback);
        showTimerInfo();
        // The flags are set only after the service data and panel are prepared, so the checks
        // above still saw the state before the start.
        isRunning = true;
        isPaused = false;
        refreshVisible();
        CalendarTimeCalculator.setStarted(true);
        CalendarTimeCalculator.setPaused(false);
        CalendarTimeCalculator.setTimerActive(true);

        uploadTimerInfo();

        if (!isRunning && !isPaused) {
            timerService.setElapsedTime(0L);
        }
        // Stops any alert still sounding before the service starts counting.
        TimerAlertReceiver.sendStopAlertBroadcast(context, false);
        timerService.startTimerByIndex(timerIndex);
        // The first tick after 20 ms starts the countdown loop in handleMessage. needRefresh is
        // set so that the later stop animates back to the picker.
        if (handler != null) {
            needRefresh = true;
            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN_TIME,
                    START_COUNT_DOWN_DELAY);
        }
        stopBlinkAnimation();
        refreshButtons(false);
    }

    /**
     * Binds the views once. The state flags come from CalendarTimeCalculator and the end receiver
     * is registered on every call, but once rootView is set nothing after that check runs.
     */
    @SuppressLint("NewApi")
    public void inflate(View view) {
        Logger.debug(TAG, "inflate");
        isPaused = CalendarTimeCalculator.isPaused(); // 查询当前是否处于暂停状态。
        isRunning = CalendarTimeCalculator.isStarted(); // 查询当前是否处于开始状态。
        registerEndReceiver();
        if (rootView != null) {
            return;
        }
        rootView = view;
        rootView.setClickable(true);

        nameText = rootView.findViewById(R.id.what);
        ViewUtils.applyTextStyle(nameText);
        timerListView = rootView.findViewById(R.id.situation_timer_view_list);
        addTimerLayout = rootView.findViewById(R.id.add_timer_layout);
        timerText = rootView.findViewById(R.id.timer_text);
        timerText.applyTime(0, false);
        timerView = rootView.findViewById(R.id.timer_view);
        progressLayout = rootView.findViewById(R.id.timer_progress_view_layout);
        waterClockView = rootView.findViewById(R.id.timer_bg);
        initWaterClock();

        fragment.initTimerTitle();
        progressLayout.setVisibility(View.INVISIBLE);
        if (animationHelper != null) {
            animationHelper.setupViews(addTimerLayout, timerListView);
        }
        addText = rootView.findViewById(R.id.timer_add);
        labelText = rootView.findViewById(R.id.timer_label);
        // Both labels use the current font scale, capped through the value 3 passed to
        // setSuitableFontScale.
        float fontScaleTimer = addText.getContext().getResources().getConfiguration().fontScale;
        ViewUtils.setSuitableFontScale(addText, fontScaleTimer, 3);
        ViewUtils.setSuitableFontScale(labelText, fontScaleTimer, 3);
        ViewUtils.applyTextStyle(addText);
        ViewUtils.applyTextStyle(labelText);
        // The button bar has a different id in some layouts, so the second id is tried when the
        // first is absent.
        bottomLayout = rootView.findViewById(R.id.component_linearLayout);
        if (bottomLayout == null) {
            bottomLayout = rootView.findViewById(R.id.button_include);
        }
        ButtonHelper.applyPressEffect(addText);
        addText.setOnClickListener(this);
        guideHelper = new GuideHelper(context);
        timePicker = rootView.findViewById(R.id.oplusTimerPicker);

        // An idle timer shows the picker, list and add entry; a running or paused one hides all
        // three and the countdown views take their place.
        if (!isPaused && !isRunning) {
            timePicker.setVisibility(View.VISIBLE);
            timerListView.setVisibility(View.VISIBLE);
            addTimerLayout.setVisibility(View.VISIBLE);
        } else {
            timerListView.setVisibility(View.GONE);
            timePicker.setVisibility(View.GONE);
            addTimerLayout.setVisibility(View.GONE);
        }
        timePicker.setIs24HourView(true);
        timePicker.setIsCountDown(true);

        timePicker.setPickerStyle(2, 2, isLargeScreen());

        if (DeviceUtils.supportsVibration(context)) {
            timePicker.setVibrateIntensity(VibrateUtils.getIntensity(context));
            timePicker.setVibrateLevel(VibrateUtils.getLevel(context));
        }

        startButton = rootView.findViewById(R.id.start);
        startButton.setMainFloatingButtonBackgroundColor(ColorStateList.valueOf(ColorResolver.getAttrColor(fragment.getActivity(), R.attr.couiColorPrimary)));
        startButton.setForceDarkAllowed(false);
        // h() asks once for notification permission when AlarmActionDispatcher.isTiramisu is true
        // and the permission is missing, recording the request under timer_has_request_notify. In
        // that case the start comes later from the helper's grant callback. Both branches return
        // false.
        startButton.setOnChangeListener(new COUIFloatingButton.n_2() {
            @Override
            public void r(boolean isExpanded) {

            }

            @Override
            public boolean h() {
                if (notifyPermissionHelper != null && AlarmActionDispatcher.isTiramisu()
                        && !notifyPermissionHelper.isPermissionGranted()
                        && !AlarmActionDispatcher.getBooleanFlag("timer_has_request_notify")) {
                    AlarmActionDispatcher.setBooleanFlag("timer_has_request_notify", true);
                    notifyPermissionHelper.requestPermission();
                    return false;
                }
                onStartButtonClick();
                return false;
            }
        });
        resetButton = rootView.findViewById(R.id.first_component);
        AlarmActionDispatcher.applyRippleFeedback(resetButton, resetButton);
        resetButton.setContentDescription(context.getResources().getString(R.string.RePostion));
        resetButton.setOnClickListener(this);
        // Presets are loaded before the adapter is built, so it starts with the full list. Slot 0
        // restores the saved selection, and other slots start with nothing selected.
        timerList = TimerDataHelper.loadTimers(context);
        adapter = new TimerAdapter(context, timerList,
                this, fragment.getLayoutStyle());
        timerListView.setItemAnimator(null);
        timerListView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        if (timerIndex == 0) {
            setCurrentTimer(TimerDataHelper.getSelectedTimer(timerList));
        } else {
            TimerDataHelper.clearSelection(timerList);
        }
        // For a type 0 preset a numeric description is an index into default_timer_description and
        // is replaced by that entry; "1" becomes entry 1. A non-numeric text or an out-of-range
        // index throws and is only logged.
        if (currentTimer != null) {
            try {
                String[] timerDescriptions = context.getResources().getStringArray(
                        R.array.default_timer_description);
                int descriptionIndex = Integer.parseInt(currentTimer.getDescription());
                if (currentTimer.getType() == 0) {
                    currentTimer.setDescription(
                            timerDescriptions[descriptionIndex]);
                }
            } catch (Exception e) {
                Logger.debug(TAG, "defaultTimerArray error:" + e.getMessage());
            }
        }
        indexText = rootView.findViewById(R.id.timer_index_text);
        rootLayout = rootView.findViewById(R.id.timer_root_port);

        fragment.initIndexView();

        // Order matters here: the picker is filled before refreshDynamicViews, whose idle branch
        // reads it to decide whether the picker views are shown.
        restorePickerTime();
        refreshDynamicViews(true);
        updateAddButtonState();
        fragment.updateViewLayout();
        fragment.onInflateFinished();
    }

    /**
     * Resumes a run from synchronised data in milliseconds. Total and remaining time are written
     * to slot 0, and its running and paused flags are set there, before the panel and views switch
     * to the countdown layout.
     */
    public void startTimerWithRemain(long setTime, long remainTime) {
        if (timerService == null) {
            return;
        }

        isRunning = true;
        isPaused = false;
        AlertDelayHelper.acquire(context);

        timerService.setTotalAndRemainTime(setTime, remainTime, 0);

        timerService.setTimerRunning(0, true);
        timerService.setTimerPaused(0, false);
        countTime = remainTime;
        FlashbackManager.getInstance().show(FLASHBACK_KEY,
                TimeFormatUtils.formatRemainTime(countTime, fragment.getActivity()), getFlashbackTitle(),
                context.getResources().getString(R.string.text_timer_btn_pause),
                context.getResources().getColor(R.color.flash_back_bottom_left_red_color),
                context.getResources().getColor(R.color.flash_back_bottom_content_white_color),
                context.getResources().getString(R.string.cancel),
                context.getResources().getColor(R.color.flash_back_bottom_right_gray_color),
                context.getResources().getColor(R.color.flash_back_bottom_content_black_color),
                flashbackCallback);

        showTimerInfo();
        isRunning = true;
        isPaused = false;
        refreshVisible();

        CalendarTimeCalculator.setStarted(true);
        CalendarTimeCalculator.setPaused(false);
        CalendarTimeCalculator.setTimerActive(true);

        uploadTimerInfo();

        if (!isRunning && !isPaused) {
            timerService.setElapsedTime(0L);
        }
        // Closes an alert here, where startTimerInternal sends the stop broadcast instead.
        TimerAlertReceiver.closeTimerAlert(context);
        timerService.startTimerByIndex(timerIndex);
        if (handler != null) {
            needRefresh = true;
            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN_TIME,
                    START_COUNT_DOWN_DELAY);
        }
        // Unlike startTimerInternal, this hides the picker, list and add entry directly, without
        // the transition animation.
        timerListView.setVisibility(View.GONE);
        timePicker.setVisibility(View.GONE);
        addTimerLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        stopBlinkAnimation();
        refreshButtons(false);
    }

    /**
     * Creates the result helper on first need. Results that are Intents are forwarded to the
     * fragment, and any other result is dropped.
     */
    public void initResultHelper() {
        if (resultHelper == null && fragment != null) {
            resultHelper = new TimerResultHelper(fragment.getActivity(), this);
            resultHelper.setResultCallback(new ResultHelper.ResultCallback() {
                @Override
                public void onResult(Object object) {
                    if (fragment != null && object != null && object instanceof Intent) {
                        fragment.onResultIntent((Intent) object);
                    }
                }
            });
        }
    }

    /**
     * Restarts the blink from the beginning when the service reports the slot paused, for example
     * after onResume.
     */
    public void resumeBlinkIfPaused() {
        if (timerService != null) {
            if (timerService.isTimerPaused(timerIndex)) {
                stopBlinkAnimation();
                startBlinkAnimation();
            }
        }
    }

    /**
     * The water clock helper gets only the view; the helper instance is kept across calls.
     */
    public final void initWaterClock() {
        if (waterClockView != null) {
            if (waterClockHelper == null) {
                waterClockHelper = new WaterClockHelper();
            }
            waterClockHelper.init(null, null, null, null,
                    waterClockView, null);
        }
    }

    /**
     * Alpha goes back to 1, so a cancelled blink never leaves the text faded.
     */
    public void stopBlinkAnimation() {
        animationFlag = false;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (timerText != null) {
            timerText.setAlpha(1);
        }
    }

    /**
     * Picker value in seconds: the selected preset's duration first, then a nonzero stored count
     * time, then 900 s.
     */
    public final void restorePickerTime() {
        long countDownTime = CalendarTimeCalculator.getCountTime();
        long seconds;
        if (currentTimer != null) {
            seconds = currentTimer.getDuration();
        } else if (countDownTime != 0) {
            seconds = countDownTime;
            ForegroundStateHolder.setPickerTime(timePicker, seconds);
            return;
        } else {
            seconds = DEFAULT_TIMER_SECOND;
        }
        ForegroundStateHolder.setPickerTime(timePicker, seconds);
    }

    /**
     * Clears the local state at once and removes the countdown tick. It then posts the end refresh
     * immediately and MSG_TIMER_OVER 200 ms later, so the picker animates back before its time is
     * restored and the buttons are redrawn.
     */
    public void stopTimer() {
        stopBlinkAnimation();
        Logger.info(TAG, "stopTimer");
        isRunning = false;
        isPaused = false;
        startTime = 0;
        handler.removeMessages(MSG_COUNTDOWN_TIME);
        handler.sendEmptyMessageDelayed(MSG_TIMER_OVER, TIMER_END_DELAY);
        refreshVisible();
        handler.removeMessages(MSG_TIMER_END_REFRESH_VIEWS);
        handler.sendEmptyMessage(MSG_TIMER_END_REFRESH_VIEWS);
        // CalendarTimeCalculator gets the cleared flags, so the next inflate sees an idle timer.
        CalendarTimeCalculator.setPaused(isPaused);
        CalendarTimeCalculator.setStarted(isRunning);
        FlashbackManager.getInstance().removeFlashback(FLASHBACK_KEY);
        if (fragment != null) {
            fragment.onTimerStateChanged(isRunning, isPaused);
        }
    }

    /**
     * Registers the flashback entry with this controller's callback on each call. For an active
     * timer it also rebuilds the title, sets the picker from the service total in whole seconds,
     * and shows a panel whose left button reads pause in red when running or continue in green
     * when paused.
     */
    public final void initViews() {
        Logger.info(TAG, "initViews");
        Logger.info(TAG, "initViews isStart = " + isRunning + ", mIsPause: " + isPaused);
        FlashbackManager.getInstance().register(FLASHBACK_KEY);
        FlashbackManager.getInstance().setCallback(FLASHBACK_KEY,
                flashbackCallback);

        if (isRunning || isPaused) {
            showTimerInfo();
            updateCountTime();
            // Integer division truncates: a total of 125,900 ms gives 125 s on the picker.
            int timeLength = (int) (timerService.getTotalMillis(timerIndex) / MILLISECOND_TO_SECOND);
            ForegroundStateHolder.setPickerTime(timePicker, timeLength);

            FlashbackManager.getInstance().show(FLASHBACK_KEY,
                    TimeFormatUtils.formatRemainTime(timerService.getRemainMillis(timerIndex), fragment.getActivity()), getFlashbackTitle(),
                    isRunning ? context.getResources().getString(R.string.text_timer_btn_pause) :
                            context.getResources().getString(R.string.text_timer_btn_continue),
                    isRunning ? context.getResources().getColor(R.color.flash_back_bottom_left_red_color) :
                            context.getResources().getColor(
                                    R.color.flash_back_bottom_left_green_color),
                    context.getResources().getColor(
                            R.color.flash_back_bottom_content_white_color),
                    context.getResources().getString(R.string.cancel),
                    context.getResources().getColor(R.color.flash_back_bottom_right_gray_color),
                    context.getResources().getColor(R.color.flash_back_bottom_content_black_color),
                    flashbackCallback);
        }

        refreshDynamicViews(true);
    }

    /**
     * Applies state pushed from elsewhere. An index of -2 leaves the selection untouched and -1
     * clears it. Any other value selects the preset with that id, unless it is already current,
     * and sets the picker to total / 1000 seconds.
     */
    public void syncTime(TimerSyncData timerData) {
        Logger.debug(TAG, "syncTime: data:" + timerData.toString() + ",mIsStart:" + isRunning + ",mIsPause:" + isPaused);

        //获取到计时点ID。
        int index = timerData.getIndex();
        if (index != -2) {
            if (index != -1) {
                Logger.debug(TAG, "position selected:" + index);
                if (currentTimer == null || currentTimer.getId() != index) {
                    long showTime = timerData.getTotalTime() / MILLISECOND_TO_SECOND;
                    ForegroundStateHolder.setPickerTime(timePicker, showTime);
                    setCurrentTimer(TimerDataHelper.selectTimer(timerList, index));
                }
            } else {
                Logger.debug(TAG, "position no selected");
                setCurrentTimer(null);
                TimerDataHelper.clearSelection(timerList);
            }
        } else {
            Logger.debug(TAG, "position no value");
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        long remainTime = timerData.getRemainTime();
        // Status 0 stops the timer and returns to the picker. Status 2 shows the given remaining
        // time and pauses unless already paused, and status 1 resumes running with that remaining
        // time. Other values only log.
        switch (timerData.getStatus()) {
            case 0:
                showPickerViews();
                stopTimer();
                TimerNotificationUtils.cancelNotification(context);
                break;
            case 2:
                nameText.setText(timerData.getName());
                timerView.setContentDescription(timerData.getName());
                timerText.applyTime(remainTime, false);
                String text =
                        TimeFormatter.formatCountDown(context, remainTime, false);
                timerText.setContentDescription(text);
                timerView.setTotalTime(timerData.getTotalTime());
                timerView.setRemainTime(remainTime);
                if (!isPaused) {
                    pauseTimer();
                }
                exitEditMode();
                // The notification gets whole seconds plus the raw milliseconds; 90,500 ms gives
                // 90.
                TimerNotificationUtils.showNotification(context, remainTime / MILLISECOND_TO_SECOND, false, 0,
                        remainTime);
                break;
            case 1:
                nameText.setText(timerData.getName());
                timerView.setContentDescription(timerData.getName());

                startTimerWithRemain(timerData.getTotalTime(), remainTime);
                exitEditMode();
                break;
            default:
                Logger.debug(TAG, "syncTime default");
                break;
        }
    }

    /**
     * The guard checks timerListView but the call goes to adapter; inflate sets both.
     */
    public void notifyTimerListChanged() {
        if (timerListView != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean hasResultHelper() {
        return resultHelper != null;
    }

    public boolean isEditing() {
        return isEditing;
    }

    /**
     * Stops the service only while slot 0 is not running, then unregisters the end receiver
     * registered in inflate.
     */
    public void release() {
        if (context != null) {
            if (fragment.getActivity() != null) {
                if (timerService != null && !timerService.isTimerRunning(0)) {
                    Logger.debug(TAG, "no timer running, stop service");
                    fragment.getActivity().stopService(new Intent(fragment.getActivity(), TimerService.class));
                }
            }
            if (endReceiver != null) {
                context.unregisterReceiver(endReceiver);
            }
        }
    }

    public final boolean isLargeScreen() {
        DeviceUtils.LayoutStyle screenType = fragment.getLayoutStyle();
        return DeviceUtils.LayoutStyle.LARGE_HORIZONTAL == screenType ||
                DeviceUtils.LayoutStyle.LARGE_VERTICAL == screenType;
    }

    /**
     * Disables the add entry once there are MAX_TIMER_COUNT (12) or more presets, and enables it
     * below that.
     */
    public void updateAddButtonState() {
        Context context = fragment.getContext();
        if (timerList != null && timerList.size() >= MAX_TIMER_COUNT) {
            if (addText != null) {
                addText.setEnabled(false);
                if (disabledTextColor <= 0) {
                    disabledTextColor = context.getResources().getColor(R.color.timer_add_timer, null);
                }
                addText.setTextColor(disabledTextColor);
            }
        } else {
            if (addText != null) {
                addText.setEnabled(true);
                if (enabledTextColor <= 0) {
                    enabledTextColor = ColorResolver.getAttrColor(context, R.attr.couiColorPrimaryText);
                }
                addText.setTextColor(enabledTextColor);
            }
        }
    }

    /**
     * Picker change listener: the time-changed message is merged to one per 100 ms, and the zero
     * check is scheduled when hours and minutes are both 0. The preset selection is dropped
     * because the value is now manual, and the 200 ms refresh is restarted so that only the last
     * change in a burst repaints.
     */
    public final void onTimeChanged(OplusTimePickerCustomClock oplusTimePickerCustomClock, int hour, int minute) {
        if (!handler.hasMessages(MSG_TIME_CHANGED)) {
            handler.sendEmptyMessageDelayed(MSG_TIME_CHANGED, TIME_UPDATE_DELAY);
        }
        if (hour == 0 && minute == 0) {
            handler.sendEmptyMessageDelayed(MSG_SET_TIMEPICKER_DEFAULT_TIME,
                    150);
        }
        clearCurrentTimer();
        handler.removeMessages(MSG_UP_REFRESH_VIEWS);
        handler.sendEmptyMessageDelayed(MSG_UP_REFRESH_VIEWS, 200);
    }

    public void saveTimerList() {
        if (timerList != null && context != null) {
            TimerDataHelper.saveTimers(context, timerList);
        }
    }

    /**
     * Start-button action behind the click gate: it reads the state from the service again, then
     * starts an idle timer or toggles pause. Without a service nothing happens.
     */
    public final void onStartButtonClick() {
        if (clickLimiter.shouldTrigger()) {
            if (timerService != null) {
                isRunning = timerService.isTimerRunning(timerIndex);
                isPaused = timerService.isTimerPaused(timerIndex);
                if (!isRunning && !isPaused) {
                    requestStart();
                } else {
                    if (isPaused || isRunning) {
                        togglePause();
                    }
                }
                refreshButtons(false);
            }
        }
    }

    /**
     * Reloads presets from storage while keeping check marks: each checked old entry marks the new
     * entry with the same id. The saved selection becomes current, and when it has the same id as
     * the previous current preset, the picker and stored count time take its duration.
     */
    public void reloadTimerList(Context context) {
        if (timerList != null && context != null) {
            List<TimerCallback> list = new ArrayList<>();
            list.addAll(timerList);
            setTimerList(TimerDataHelper.loadTimers(context));
            for (int i = 0; i < list.size(); i++) {
                TimerCallback oldTimer = list.get(i);
                if (oldTimer.isChecked()) {
                    for (int j = 0; j < timerList.size(); j++) {
                        TimerCallback newTimer = timerList.get(j);
                        if (oldTimer.getId() == newTimer.getId()) {
                            newTimer.setChecked(true);
                            break;
                        }
                    }
                }
            }
            list.clear();
            TimerCallback nextShowTimerCallback = TimerDataHelper.getSelectedTimer(timerList);
            if (nextShowTimerCallback != null && currentTimer != null && nextShowTimerCallback.getId() == currentTimer.getId()) {
                ForegroundStateHolder.setPickerTime(timePicker, nextShowTimerCallback.getDuration());
                if (fragment != null) {
                    CalendarTimeCalculator.setCountTime(nextShowTimerCallback.getDuration());
                }
            }
            setCurrentTimer(nextShowTimerCallback);
        }
    }

    /**
     * Reverse of animateToCountDown: the progress views fade out, and when that animation ends the
     * picker slides in. Runs once per transition because of needRefresh.
     */
    public void animateToPicker(int animType) {
        if (!needRefresh) {
            return;
        }
        needRefresh = false;
        if (animationHelper != null && fragment.getActivity() != null) {
            animationHelper.animateProgressOut(animType, progressLayout,
                    new TimerAnimationHelper.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            animationHelper.animatePickerIn(animType, minScrollValue, isTimerHidden, translationY, timePicker,
                                    fragment.getActivity());
                        }
                    });
        }
    }

    /**
     * Reads the presets again and selects the saved one; its duration goes to the picker and to
     * CalendarTimeCalculator, and it is marked selected.
     */
    public void refreshTimerList() {
        timerList = TimerDataHelper.reloadTimers(fragment.getContext());
        setCurrentTimer(TimerDataHelper.getSelectedTimer(timerList));

        if (currentTimer != null) {
            ForegroundStateHolder.setPickerTime(timePicker, currentTimer.getDuration());
            CalendarTimeCalculator.setCountTime(currentTimer.getDuration());
            setCurrentTimer(currentTimer);
            currentTimer.setSelected(1);
        }
        updateAddButtonState();
    }

    /**
     * Slides the picker out and the progress views in; the needRefresh latch stops it from running
     * a second time before animateToPicker.
     */
    public void animateToCountDown(int animType) {
        if (needRefresh) {
            return;
        }
        needRefresh = true;

        if (animationHelper != null && fragment.getActivity() != null) {
            animationHelper.animatePickerOut(animType, translationY, isTimerHidden, timePicker, progressLayout);
        }
    }

    public void setVibrateIntensity(float intensity) {
        if (timePicker != null) {
            timePicker.setVibrateIntensity(intensity);
        }
    }

    /**
     * The preset is kept as pending even when the click gate rejects the call. The detail screen
     * opens with donotResult set to false.
     */
    public void editTimer(TimerCallback timer) {
        pendingTimer = timer;
        if (clickLimiter.shouldTrigger() && timer != null) {
            openTimerDetail(timer, Boolean.FALSE);
        }
    }

    public void setVibrateLevel(int vibrateLevel) {
        if (timePicker != null) {
            timePicker.setVibrateLevel(vibrateLevel);
        }
    }

    /**
     * Stops the tick loop and detaches the picker listener, which onResume attaches again; the
     * presets are saved here.
     */
    public void onPause() {
        handler.removeMessages(MSG_COUNTDOWN_TIME);
        TimerDataHelper.saveTimers(fragment.getContext(), timerList);
        timePicker.setOnTimeChangedListener(null);

        Logger.debug(TAG, "onPause " + currentTimer);
        stopBlinkAnimation();
    }

    /**
     * Only presets with collect flag 1 report their description, duration and position; the map is
     * copied before it is handed to EventTracker.
     */
    public final void uploadTimerInfo() {
        //数据收集
        if (currentTimer != null && currentTimer.getCollectFlag() == 1) {
            HashMap<String, String> timerData = new HashMap<>();
            timerData.put("event_timer_description", currentTimer.getDescription());
            timerData.put("event_timer_duration", Long.toString(currentTimer.getDuration()));
            timerData.put("event_timer_position", Integer.toString(currentTimer.getPosition()));
            Logger.debug(TAG, "uploadTimerInfo:" + timerData.toString());
            EventTracker.logEventWithParams(fragment.getContext(),
                    "event_timer_data_collector", new HashMap<>(timerData));
        }
    }

    /**
     * Detaches the preset from its view holder, so it no longer points at a list row.
     */
    public void clearPendingTimer() {
        if (pendingTimer != null) {
            pendingTimer.setHolder(null);
            pendingTimer = null;
        }
    }

    /**
     * Switches to the countdown layout after a preset start. When paused, the remaining time comes
     * from CalendarTimeCalculator for slot 0 and from the service for other slots.
     */
    public void voiceRefreshView() {
        Logger.debug(TAG, "voiceRefreshView mIsStart:" + isRunning + ",mIsPause:" + isPaused);
        if (isRunning) {
            timerListView.setVisibility(View.GONE);
            addTimerLayout.setVisibility(View.GONE);
            timePicker.setVisibility(View.INVISIBLE);
            timerText.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            fragment.setEditMenuVisible(false);
        } else if (isPaused) {
            timerListView.setVisibility(View.GONE);
            addTimerLayout.setVisibility(View.GONE);
            timePicker.setVisibility(View.INVISIBLE);
            timerText.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            fragment.setEditMenuVisible(false);

            long countTime = CalendarTimeCalculator.getRemainTime(CalendarTimeCalculator.getStartTime());
            if (timerService != null && timerIndex != 0) {
                countTime = timerService.getRemainMillis(timerIndex);
            }
            setCountDownTime(countTime);
        }
    }

    /**
     * State is read from the service before initViews runs. A running timer restarts the tick loop
     * after 20 ms; otherwise one view refresh is posted.
     */
    public void onResume() {
        if (timerService != null) {
            isRunning = timerService.isTimerRunning(timerIndex);
            isPaused = timerService.isTimerPaused(timerIndex);

            initViews();

            Logger.debug(TAG, "onResume: mIsStart: " + isRunning + ", mIsPause: " + isPaused);
            if (isRunning) {
                needRefresh = true;
                handler.sendEmptyMessageDelayed(MSG_COUNTDOWN_TIME,
                        START_COUNT_DOWN_DELAY);
            } else {
                handler.removeMessages(MSG_UP_REFRESH_VIEWS);
                handler.sendEmptyMessage(MSG_UP_REFRESH_VIEWS);
            }
        }

        setTimeChangedListener();
        resumeBlinkIfPaused();
    }

    /**
     * A long press enters edit mode, first hiding the guide if it is showing while edit mode is
     * off.
     */
    @Override
    public void onItemLongClick(View view, int index) {
        if (fragment != null) {
            if (!fragment.isEditMode()) {
                if (guideHelper != null) {
                    if (guideHelper.isShowing()) {
                        guideHelper.setShowing(false);
                    }
                }
            }
            fragment.setEditMode(true);
        }
    }

    /**
     * With timerIndex -1 a new slot is registered and named "Timer " plus its index, for example
     * "Timer 3"; otherwise the saved selection is restored. State, title and times are then taken
     * from the service and mirrored into CalendarTimeCalculator.
     */
    public void onServiceConnected(TimerService service) {
        Logger.info(TAG, "onServiceConnected Bind successfully");
        timerService = service;
        if (timerIndex == -1) {
            timerIndex = service.registerTimer();
            String name = "Timer " + timerIndex;
            timerService.setTimerNameAt(name, timerIndex);
        } else {
            if (timerList != null) {
                setCurrentTimer(TimerDataHelper.getSelectedTimer(timerList));
            }
        }
        isRunning = timerService.isTimerRunning(timerIndex);
        isPaused = timerService.isTimerPaused(timerIndex);
        Logger.info(TAG, "onServiceConnected -- index:" + timerIndex + ", isStart:" + isRunning + ", isPause:" + isPaused);

        CalendarTimeCalculator.setStarted(isRunning);
        CalendarTimeCalculator.setPaused(isPaused);

        showTimerInfo();
        long remainTime = timerService.getRemainMillis(timerIndex);
        long totalTime = timerService.getTotalMillis(timerIndex);
        Logger.info(TAG, "onServiceConnected -- remainTime:" + remainTime + ", totalTime:" + totalTime);
        setCountDownTotalTime(totalTime);
        setCountDownTime(remainTime);

        updateCountDownVisibility();

        initViews();

        // Posted even when paused: the tick repaints once and reschedules itself only while
        // running.
        if (remainTime > 0) {
            needRefresh = true;
            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN_TIME, 200);
        }

    }

    /**
     * Flips the check mark and lets the fragment recount.
     */
    @Override
    public void onCheckChanged(TimerCallback timer) {
        if (timer.isChecked()) {
            timer.setChecked(false);
        } else {
            timer.setChecked(true);
        }

        fragment.refreshSelectedCount();
    }

    /**
     * Opens the detail screen only after the media statement is agreed to; exiting only logs.
     */
    public void openTimerDetail(TimerCallback timer, Boolean donotResult) {
        if (fragment != null) {
            if (fragment.getActivity() != null) {
                MediaStatementHelper.INSTANCE.checkStatement(fragment.getActivity(), new StatementDialog.StatementCallback() {
                    @Override
                    public void onExit() {
                        Logger.info(TAG, "mediaStatement exit");
                    }

                    @Override
                    public void onAgree() {
                        startTimerDetail(timer, donotResult, null);
                    }
                }, false);
            }
        }
    }

    public Bundle getResultBundle() {
        return resultHelper != null ? resultHelper.getSavedBundle() : null;
    }

    public void setPickerTime(long value) {
        ForegroundStateHolder.setPickerTime(timePicker, value);
    }

    public TimerTextView getTimerTextView() {
        return timerText;
    }

    public void setTimerList(ArrayList<TimerCallback> timerList) {
        this.timerList = timerList;
    }

    /**
     * The panel title is the timer title plus " | " and the preset name, or the description when
     * the name is empty.
     */
    public final String getFlashbackTitle() {
        String timerTitle = context.getResources().getString(R.string.timer_title);
        if (currentTimer != null && !TextUtils.isEmpty(currentTimer.getName())) {
            timerTitle = context.getResources().getString(R.string.timer_title) + " | " + currentTimer.getName();
        } else if (currentTimer != null && !TextUtils.isEmpty(currentTimer.getDescription())) {
            timerTitle = context.getResources().getString(R.string.timer_title) + " | " + currentTimer.getDescription();
        }
        return timerTitle;
    }

    public void setResultHelper(TimerResultHelper timerResultHelper) {
        this.resultHelper = timerResultHelper;
    }

    public OplusTimePickerCustomClock getTimePicker() {
        return timePicker;
    }

    /**
     * Hides the countdown text and progress when idle, and shows both otherwise.
     */
    public final void updateCountDownVisibility() {
        if (!isRunning && !isPaused) {
            Logger.info(TAG, "setVisible mOplusTimerPicker");
            timerText.setVisibility(View.GONE);
            progressLayout.setVisibility(View.INVISIBLE);
        } else {
            Logger.info(TAG, "setVisible setCountDownTime: " + timerText.getTime());
            timerText.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * indexOf gives -1 when no preset is current or it is not in the list, and a null list gives
     * 0.
     */
    public final int getCurrentTimerPosition() {
        if (timerList != null) {
            return timerList.indexOf(currentTimer);
        } else {
            return 0;
        }
    }

    /**
     * The name on screen is getTimerName when the service has descriptions enabled and slot 0's
     * status is not 11. Otherwise it is the slot's cts name, then its local name, then the default
     * title.
     */
    public final void showTimerInfo() {
        if (nameText == null) {
            return;
        }
        String timerName = AlarmClockApplication.getInstance().getResources().getString(R.string.timer_title);
        if (null != timerService) {
            String ctsName = null;
            String localName = null;
            if (timerService.isDescriptionEnabled() && timerService.getTimerStatusOf(0) != 11) {
                timerName = getTimerName();
            } else {
                ctsName = timerService.getCtsName(timerIndex);
                localName = timerService.getTimerName(timerIndex);
                if (!TextUtils.isEmpty(ctsName)) {
                    timerName = ctsName;
                } else if (!TextUtils.isEmpty(localName)) {
                    timerName = localName;
                }
            }
        }

        Logger.debug(TAG, "showTimerInfo TimerName:" + timerName);
        nameText.setText(timerName);
        timerView.setContentDescription(timerName);
    }

    public TimerCallback getCurrentTimer() {
        return currentTimer;
    }

    public void setShowHeader(Boolean useHeader) {
        if (adapter != null) {
            adapter.setShowHeader(useHeader);
        }
    }

    /**
     * Type 1 presets prefer the description and fall back to the name; other types prefer the name
     * and fall back to the description. An empty result, or no preset, gives the default title.
     */
    public final String getTimerName() {
        String timerName = AlarmClockApplication.getInstance().getResources().getString(R.string.timer_title);

        if (currentTimer != null) {
            if (currentTimer.getType() == 1) {
                timerName = currentTimer.getDescription();
                if (TextUtils.isEmpty(timerName)) {
                    timerName = currentTimer.getName();
                }
            } else {
                timerName = currentTimer.getName();
                if (TextUtils.isEmpty(timerName)) {
                    timerName = currentTimer.getDescription();
                }
            }
        }
        if (TextUtils.isEmpty(timerName)) {
            timerName = AlarmClockApplication.getInstance().getResources().getString(R.string.timer_title);
        }
        return timerName;
    }

    /**
     * The animator is built once. Each time it ends, it restarts only while the timer tab is
     * current, the flag is set and the service reports the slot paused, so losing any of these
     * ends the loop.
     */
    public final void startBlinkAnimation() {
        if (animatorSet == null) {
            animatorSet = animationHelper.createBlinkAnimator(timerText,
                    new TimerAnimationHelper.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (AlarmClock.getCurrentTab() == AlarmClock.TAB_TIMER && animationFlag && timerService != null &&
                                    timerService.isTimerPaused(timerIndex)) {
                                animatorSet.start();
                            }
                        }
                    });
        }
        setAnimationFlag(true);
        animatorSet.start();
    }

    public TimerHandler getHandler() {
        return handler;
    }

    /**
     * Converts the picker to seconds: 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723. Statistics are
     * recorded before the start.
     */
    public final void startTimerFromPicker() {
        long setTime = timePicker.getCurrentHour() * 3600L + timePicker.getCurrentMinute() * 60L +
                timePicker.getCurrentSecond();

        StatisticsUtils.recordTimerStart(currentTimer, timerService, getCurrentTimerPosition(), false, context);

        startTimer(setTime);
    }

    public ArrayList<TimerCallback> getTimerList() {
        return timerList;
    }

    public void startTimer(long setTime) {
        startTimerInternal(setTime, true);
    }

    /**
     * Picks a preset: the picker is set to its duration, and the value read back from the picker
     * is stored as the count time, so the two agree.
     */
    @Override
    public void onItemClicked(TimerCallback timer) {
        if (guideHelper != null && guideHelper.isShowing()) {
            guideHelper.setShowing(false);
        }
        setPickerTime(timer.getDuration());
        timer.setSelected(1);
        setCurrentTimer(timer);
        CalendarTimeCalculator.setCountTime(timePicker.getCurrentHour() * 3600L + timePicker.getCurrentMinute() * 60L
                + timePicker.getCurrentSecond());
    }

    /**
     * openTimerDetail ends up here after the statement check; the result helper is created first
     * if needed.
     */
    public void startTimerDetail(TimerCallback timer, Boolean donotResult, Bundle bundle) {
        initResultHelper();
        if (resultHelper != null && fragment != null) {
            resultHelper.openTimerEdit(fragment.getActivity(), donotResult, timer, bundle);
        }
    }

    /**
     * Flags are set first, then the service pauses and a view refresh is posted. The
     * AlertDelayHelper release pairs with the acquire in startTimerInternal, and the tick loop is
     * removed so the display freezes before the blink starts.
     */
    public final void pauseTimer() {
        Logger.info(TAG, "pauseTimer");
        isRunning = false;
        isPaused = true;
        CalendarTimeCalculator.setPaused(true);
        CalendarTimeCalculator.setStarted(isRunning);
        timerService.pauseTimerAt(timerIndex);
        refreshVisible();
        handler.removeMessages(MSG_UP_REFRESH_VIEWS);
        handler.sendEmptyMessage(MSG_UP_REFRESH_VIEWS);
        AlertDelayHelper.release();
        handler.removeMessages(MSG_COUNTDOWN_TIME);
        startBlinkAnimation();
    }

    /**
     * Acts only when isEditing is set, and then tells the fragment to leave edit mode.
     */
    public final void exitEditMode() {
        if (isEditing) {
            isEditing = false;
            if (fragment != null) {
                fragment.setEditMode(false);
            }
        }
    }

    /**
     * In edit mode the bar and start button are hidden and nothing else changes. Otherwise the
     * state is read from the service: running shows the pause drawable with the reset button,
     * paused shows the start drawable with reset, and idle hides reset. The fragment is notified
     * last.
     */
    public void refreshButtons(boolean animate) {
        if (fragment != null && bottomLayout != null && fragment.isEditMode() && startButton != null) {
            bottomLayout.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
            return;
        }
        if (bottomLayout != null && startButton != null) {
            bottomLayout.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
        }
        FlashbackManager flashbackManager = FlashbackManager.getInstance();
        if (timerService != null && startButton != null && resetButton != null) {
            View mainFloatingButton = startButton.getMainFloatingButton();
            isRunning = timerService.isTimerRunning(timerIndex);
            isPaused = timerService.isTimerPaused(timerIndex);
            if (isRunning) {
                flashbackManager.setRunningMode(FLASHBACK_KEY);
                if (fragment != null) {
                    startButton.setMainFabDrawable(fragment.getFabDrawable(getFabContext(), false));
                    // Animates the reset button in only when it was invisible, so repeated
                    // refreshes do not replay the animation.
                    if (resetButton.getVisibility() == View.INVISIBLE) {
                        FabAnimator.INSTANCE.showWithAnimation(resetButton, startButton,
                                fragment.getFabContainer(), animate);
                    }
                }
                resetButton.setVisibility(View.VISIBLE);
                if (mainFloatingButton != null) {
                    mainFloatingButton.setContentDescription(context.getString(R.string.text_timer_btn_pause));
                }
                // When the timer display is hidden on a small screen, the water clock and the dial
                // stay invisible while running.
                if (isTimerHidden && !DeviceUtils.isLargeScreen(context)) {
                    waterClockView.setVisibility(View.INVISIBLE);
                    timerView.setVisibility(View.INVISIBLE);
                }
            } else if (isPaused) {
                flashbackManager.setPausedMode(FLASHBACK_KEY);
                if (fragment != null) {
                    if (resetButton.getVisibility() == View.INVISIBLE) {
                        FabAnimator.INSTANCE.showWithAnimation(resetButton, startButton,
                                fragment.getFabContainer(), animate);
                    }
                    startButton.setMainFabDrawable(fragment.getFabDrawable(getFabContext(), true));
                }
                resetButton.setVisibility(View.VISIBLE);
                if (mainFloatingButton != null) {
                    mainFloatingButton.setContentDescription(context.getString(R.string.text_timer_btn_start));
                }
            } else {
                flashbackManager.setStopped(FLASHBACK_KEY);
                if (fragment != null) {
                    // Stopped: a visible reset button is animated out, and an invisible one is
                    // only set invisible again.
                    if (resetButton.getVisibility() == View.VISIBLE) {
                        FabAnimator.INSTANCE.hideWithAnimation(resetButton, startButton, fragment.getFabContainer());
                    } else {
                        resetButton.setVisibility(View.INVISIBLE);
                    }
                    startButton.setMainFabDrawable(fragment.getFabDrawable(getFabContext(), true));
                }
                if (mainFloatingButton != null) {
                    mainFloatingButton.setContentDescription(context.getString(R.string.text_timer_btn_start));
                }
            }
        } else if (startButton != null && resetButton != null) {
            // Without a service the panel goes into paused mode and the reset button is hidden
            // without animation.
            flashbackManager.setPausedMode(FLASHBACK_KEY);
            if (fragment != null) {
                startButton.setMainFabDrawable(fragment.getFabDrawable(getFabContext(), true));
                if (resetButton.getVisibility() == View.VISIBLE) {
                    FabAnimator.INSTANCE.hideDirectly(resetButton, startButton, fragment.getFabContainer());
                } else {
                    resetButton.setVisibility(View.INVISIBLE);
                }
            }
            View mainFloatingButton = startButton.getMainFloatingButton();
            if (mainFloatingButton != null) {
                mainFloatingButton.setContentDescription(context.getString(R.string.text_timer_btn_start));
            }
        }
        if (fragment != null) {
            fragment.onTimerStateChanged(isRunning, isPaused);
        }
    }

    /**
     * Chooses the layout for the current flags. Running and paused show the progress views and
     * hide the picker, list and add entry, and paused also repaints the remaining time and blinks.
     * Idle shows the picker views only when the picker is not 00:00:00 and not editing, and the
     * buttons are refreshed last.
     */
    public void refreshDynamicViews(boolean animate) {
        if (isRunning) {
            progressLayout.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.VISIBLE);
            timerListView.setVisibility(View.GONE);
            addTimerLayout.setVisibility(View.GONE);
            timePicker.setVisibility(View.GONE);
            fragment.setEditMenuVisible(false);
            stopBlinkAnimation();
            showCtsTimerName();
        } else if (isPaused) {
            progressLayout.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.VISIBLE);
            timerListView.setVisibility(View.GONE);
            addTimerLayout.setVisibility(View.GONE);
            timePicker.setVisibility(View.GONE);
            fragment.setEditMenuVisible(false);
            long countTime = CalendarTimeCalculator.getRemainTime(CalendarTimeCalculator.getStartTime());
            if (timerService != null && timerIndex != 0) {
                countTime = timerService.getRemainMillis(timerIndex);
            }
            setCountDownTime(countTime);
            startBlinkAnimation();
            showCtsTimerName();
        } else {
            int currentHour = timePicker.getCurrentHour();
            int currentMinute = timePicker.getCurrentMinute();
            int currentSecond = timePicker.getCurrentSecond();
            // 0:00:00 leaves the picker views as they are, while 0:00:01 shows them.
            boolean validTimer = !(currentHour == 0 && currentMinute == 0 && currentSecond == 0);
            Logger.debug(TAG, "refreshDynamicViews validTimer = " + validTimer + " mIsEditStatus:" + isEditing);
            if (validTimer && !isEditing) {
                timePicker.setVisibility(View.VISIBLE);
                timerListView.setVisibility(View.VISIBLE);
                addTimerLayout.setVisibility(View.VISIBLE);
            }
            progressLayout.setVisibility(View.INVISIBLE);
            if (indexText != null) {
                indexText.setVisibility(View.INVISIBLE);
            }
            // The edit menu is offered only when at least one preset exists.
            boolean hasTimers = timerList != null && timerList.size() > 0;
            fragment.setEditMenuVisible(hasTimers);
            stopBlinkAnimation();
        }
        refreshButtons(animate);
    }

    /**
     * Immediate part of stopTimer: animates back to the picker, then hides the index label and
     * sets the edit menu from the preset count.
     */
    public final void onTimerEndRefreshViews() {
        animateToPicker(140);
        timePicker.getCurrentHour();
        timePicker.getCurrentMinute();
        timePicker.getCurrentSecond();
        if (indexText != null) {
            indexText.setVisibility(View.INVISIBLE);
        }
        boolean hasTimers = timerList != null && timerList.size() > 0;
        fragment.setEditMenuVisible(hasTimers);
    }

    /**
     * The animation helper's views are reset only when the list, add entry and picker are all
     * fully opaque, which leaves a fade in progress untouched.
     */
    public void showPickerViews() {
        if (timerListView != null && timePicker != null && timerText != null && progressLayout != null) {
            if (!(timerListView.getAlpha() < 1.0F) && !(addTimerLayout.getAlpha() < 1.0F)
                    && !(timePicker.getAlpha() < 1.0F)) {
                animationHelper.resetViews();
            }
            animateToPicker(0);
            timerListView.setVisibility(View.VISIBLE);
            addTimerLayout.setVisibility(View.VISIBLE);
            timePicker.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Syncs again after a change from outside. The tick loop is started only when none is pending,
     * so two loops never run at once.
     */
    public void refreshViewsFromAiSupport() {
        if (timerService != null) {
            isRunning = timerService.isTimerRunning(timerIndex);
            isPaused = timerService.isTimerPaused(timerIndex);
            Logger.debug(TAG, "refreshViewsFromAiSupport: mIsStart: " + isRunning + ", mIsPause: " + isPaused);
            if (isRunning && !handler.hasMessages(MSG_COUNTDOWN_TIME)) {
                needRefresh = true;
                handler.sendEmptyMessageDelayed(MSG_COUNTDOWN_TIME, START_COUNT_DOWN_DELAY);
            }
            handler.removeMessages(MSG_UP_REFRESH_VIEWS);
            handler.sendEmptyMessage(MSG_UP_REFRESH_VIEWS);
        }
    }

    /**
     * Idle: the edit menu is offered when the picker is not shown and presets exist. Active: the
     * countdown text is shown and the edit menu hidden.
     */
    public final void refreshVisible() {
        if (!isRunning && !isPaused) {
            if (!timePicker.isShown()) {
                if (timerList != null && timerList.size() > 0) {
                    fragment.setEditMenuVisible(true);
                }
            }
        } else {
            Logger.debug(TAG, "refreshVisible setCountDownTime: " + timerText.getTime());
            timerText.setVisibility(View.VISIBLE);
            fragment.setEditMenuVisible(false);
        }
    }

    /**
     * Listens for the timer alert action as a non-exported receiver that requires a permission;
     * the receiver object is created once and reused.
     */
    public void registerEndReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("oplus.intent.action.TIMER.ALERT");
        if (endReceiver == null) {
            endReceiver = new TimerEndReceiver(this);
        }
        context.registerReceiver(endReceiver, filter, "oppo.permission.OPPO_COMPONENT_SAFE", null,
                Context.RECEIVER_NOT_EXPORTED);
    }

    public final void setTimeChangedListener() {
        timePicker.setOnTimeChangedListener((clock, hour, minute) -> onTimeChanged(clock, hour, minute));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (resultHelper != null && permissions != null && permissions.length > 0
                && grantResults != null && grantResults.length > 0) {
            resultHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Pauses when running and continues when paused. The saved state is updated only for slot 0,
     * and only while the app is not restricted.
     */
    public void togglePause() {
        if (timerService == null) {
            return;
        }
        EventTracker.logEvent(context, "tab_timer_reset");
        if (isRunning) {
            EventTracker.logEvent(context, "tab_timer_pause_menu");
            pauseTimer();
            if (!AppStateUtils.isRestricted(AlarmClockApplication.getInstance()) && timerIndex == 0) {
                updateTimerState(false, true);
            }
        } else if (isPaused) {
            continueTimer();
            if (!AppStateUtils.isRestricted(AlarmClockApplication.getInstance()) && timerIndex == 0) {
                updateTimerState(true, true);
            }
        }
    }

    public void hideResetButton() {
        resetButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The reset button resets the timer. The add entry, behind the click gate, opens an empty
     * detail screen with donotResult set to true.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.first_component) {
            resetTimer();
        } else if (id == R.id.timer_add && clickLimiter.shouldTrigger()) {
            openTimerDetail(null, Boolean.TRUE);
        }
    }

    /**
     * Taps within 400 ms of the last accepted one are ignored. An idle start animates to the
     * countdown and posts MSG_START_TIMER, so startTimerFromPicker reads the picker after the
     * animation has begun.
     */
    public void requestStart() {
        if (SystemClock.elapsedRealtime() - lastStartClickTime < 400L) {
            return;
        }
        lastStartClickTime = SystemClock.elapsedRealtime();
        if (timerService == null) {
            return;
        }
        if (!isRunning && !isPaused) {
            if (timerList != null) {
                fragment.setEditMenuVisible(false);
            }
            EventTracker.logEvent(context, "tab_timer_start_menu");
            animateToCountDown(140);
            handler.sendEmptyMessage(MSG_START_TIMER);
            if (!AppStateUtils.isRestricted(AlarmClockApplication.getInstance()) && timerIndex == 0) {
                updateTimerState(true, true);
            }
        }
    }

    /**
     * Stores whole seconds: 65,400 ms remaining gives 65.
     */
    public final void updateCountTime() {
        countTime = timerService.getRemainMillis(timerIndex) / MILLISECOND_TO_SECOND;
    }

    /**
     * Returns true only when more than 100 ms have passed since the last true result, and only a
     * true result moves the stamp.
     */
    public final boolean isActionAllowed() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (elapsedRealtime - lastActionTime > 100L) {
            lastActionTime = elapsedRealtime;
            return true;
        }
        return false;
    }

    /**
     * Resume path: the picker value is passed, but because isPaused is set, startTimerInternal
     * uses the service's remaining time instead.
     */
    public final void continueTimer() {
        startTimerInternal(timePicker.getCurrentHour() * 3600L + timePicker.getCurrentMinute() * 60L
                + timePicker.getCurrentSecond(), false);
    }

    public void releaseResultHelper() {
        ResultHelper helper = resultHelper;
        if (helper != null) {
            helper.release();
        }
    }

    /**
     * Saves the running state through the service; without a service nothing is written.
     */
    public void updateTimerState(boolean running, boolean notify) {
        if (timerService != null) {
            timerService.saveTimeStatus(running, notify);
        }
    }

    /**
     * Replaces the shown name only when the slot has a non-empty cts name.
     */
    public void showCtsTimerName() {
        if (timerService != null) {
            String ctsName = timerService.getCtsName(timerIndex);
            if (!TextUtils.isEmpty(ctsName)) {
                nameText.setText(ctsName);
                timerView.setContentDescription(ctsName);
            }
        }
    }

    /**
     * Scrolls to the last list position when at least one preset exists.
     */
    public void scrollToLast() {
        if (timerList != null && timerList.size() > 0) {
            if (timerListView != null) {
                timerListView.scrollToPosition(timerList.size() - 1);
            }
        }
    }

    /**
     * Removes checked presets from the list and from storage, and returns the new size, or -1 when
     * nothing was checked or the list is null. Ids 3 and 7 give "_id in (3 , 7 , ", which is
     * trimmed by two characters and closed to "_id in (3 , 7 )".
     */
    public int deleteSelectedTimers() {
        if (timerList != null) {
            Logger.debug(TAG, "deleteSelectAllTimer() mTimerList.size" + timerList.size());
            StringBuilder builder = new StringBuilder();
            builder.append(TLOG_WHERE_BASE);
            boolean hasSelected = false;
            for (int i = 0; i < timerList.size(); i++) {
                TimerCallback timer = timerList.get(i);
                if (timer.isChecked()) {
                    // 删除后下一项前移，索引回退一位
                    i--;
                    builder.append(timer.getId());
                    builder.append(TLOG_WHERE_BASE_END);
                    timerList.remove(timer);
                    hasSelected = true;
                }
            }
            if (!hasSelected) {
                return -1;
            }
            String where = builder.toString();
            Logger.debug(TAG, "where " + where);
            String trimmedWhere = where.substring(0, where.length() - 2);
            Logger.debug(TAG, "where " + trimmedWhere);
            int result = deleteTimers(trimmedWhere + ")");
            Logger.debug(TAG, "result " + result);
            // The adapter is told only when storage reports deleted rows, though the list has
            // already shrunk.
            if (result > 0) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            return timerList.size();
        }
        return -1;
    }

    public void setAllChecked(boolean checked) {
        if (timerList == null) {
            return;
        }
        for (int i = 0; i < timerList.size(); i++) {
            timerList.get(i).setChecked(checked);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes rows by the given selection through the content resolver and returns the row count.
     */
    public int deleteTimers(String where) {
        Logger.debug(TAG, "sql " + where);
        int delete = context.getContentResolver().delete(TimerContract.CONTENT_URI, where, null);
        if (delete != -1) {
            Logger.debug(TAG, "Delete the timer successful");
        } else {
            Logger.debug(TAG, "Delete the timer failure");
        }
        return delete;
    }

    /**
     * Counts checked entries, skipping those of type -1.
     */
    public int getCheckedCount() {
        if (timerList == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < timerList.size(); i++) {
            TimerCallback timer = timerList.get(i);
            if (timer.isChecked() && timer.getType() != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Enables the picker again when edit mode ends, then has the list rebind.
     */
    public void onEditModeExit() {
        isEditing = false;
        timePicker.setEnabled(true);
        notifyTimerListChanged();
    }

    /**
     * Updates the dial, the text and the spoken description from one remaining-millis value.
     */
    public void setCountDownTime(long remainTime) {
        Logger.debug(TAG, "inflate setCountDownTime: " + remainTime + ", mTimerProgressViewLayout: " + progressLayout);
        timerView.setRemainTime(remainTime);
        timerText.applyTime(remainTime, false);
        String text = TimeFormatter.formatCountDown(context, remainTime, false);
        timerText.setContentDescription(text);
    }

    /**
     * Disables the picker while editing, then has the list rebind.
     */
    public void onEditModeEnter() {
        isEditing = true;
        timePicker.setEnabled(false);
        notifyTimerListChanged();
    }

    public final void setCountDownTotalTime(long totalTime) {
        Logger.debug(TAG, "setCountDownTotalTime: " + totalTime);
        timerView.setTotalTime(totalTime);
    }

    /**
     * Idle only redraws the buttons. Otherwise the service stops the slot and cancels its alert,
     * slot 0's saved state is updated, stopTimer clears the local state, and only then is the slot
     * removed from the service.
     */
    public final void resetTimer() {
        if (timerService == null) {
            return;
        }
        lastStartClickTime = 0L;
        if (!isRunning && !isPaused || timerService == null) {
            refreshButtons(false);
        } else {
            EventTracker.logEvent(context, "tab_timer_reset");
            if (timerList != null && timerList.size() > 0) {
                fragment.setEditMenuVisible(true);
            }
            startTime = 0L;
            timerService.stopTimerByIndex(timerIndex);
            timerService.cancelTimerAlert(timerIndex);
            if (!AppStateUtils.isRestricted(AlarmClockApplication.getInstance()) && timerIndex == 0) {
                updateTimerState(false, true);
            }
            stopTimer();
            timerService.removeTimer(timerIndex);
        }
    }

    public final void setAnimationFlag(Boolean flag) {
        animationFlag = flag;
    }

    public final Context getFabContext() {
        if (fragment != null) {
            return fragment.getActivity();
        }
        return context;
    }

    /**
     * Every selection change passes through here, so the service's callback matches currentTimer.
     */
    public void setCurrentTimer(TimerCallback timer) {
        currentTimer = timer;
        if (timerService != null) {
            timerService.setTimerCallback(timer);
        }
    }

    public TimerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Clears the row highlight through its holder, unmarks the preset and drops the selection.
     */
    public void clearCurrentTimer() {
        if (currentTimer != null) {
            TimerAdapter.TimerViewHolder holder = currentTimer.getHolder();
            if (holder != null) {
                holder.clearSelected();
            }
            currentTimer.setSelected(0);
            setCurrentTimer(null);
        }
    }

    /**
     * Forwards each message to the controller's handleMessage.
     */
    public static class TimerHandler extends WeakReferenceHandler<TimerController> {
        public TimerHandler(TimerController controller) {
            super(controller);
        }

        @Override
        public void handleMessage(Message message, TimerController controller) {
            controller.handleMessage(message);
        }
    }

    /**
     * Holds the controller only through a weak reference, so a cleared referent just logs and
     * returns. A stop is posted through the handler instead of running here, with any pending one
     * removed first so at most one is queued.
     */
    public static class TimerEndReceiver extends BroadcastReceiver {
        public final WeakReference<TimerController> controllerRef;

        public TimerEndReceiver(TimerController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "TimerEndReceiver intent.getAction() = " + intent.getAction());
            TimerController controller = controllerRef.get();
            if (controller == null) {
                Logger.debug(TAG, "TimerEndReceiver timerController is null");
                return;
            }
            if ("oplus.intent.action.TIMER.ALERT".equals(intent.getAction())) {
                Logger.debug(TAG,
                        "TimerEndReceiver onReceive stopTimer mIsStart = " + controller.isRunning + "  mIsPause = "
                        + controller.isPaused);
                if (controller.isPaused || controller.isRunning) {
                    controller.handler.removeMessages(MSG_STOP_TIMER);
                    controller.handler.sendEmptyMessage(MSG_STOP_TIMER);
                }
            }
        }
    }
}
