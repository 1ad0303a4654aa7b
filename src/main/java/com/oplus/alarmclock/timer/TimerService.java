/*
 * Runs countdown timers inside an Android service that clients reach through LocalBinder. Each
 * TimerEntry holds one timer's durations and flags. Starting an entry schedules tick tasks on a
 * java.util.Timer thread; each tick recomputes the remaining time from elapsedRealtime and posts
 * to the entry's handler, which saves the value and refreshes the notification or card. The end
 * alert is an intent delivered by an exact AlarmManager alarm or, for short delays, by a delayed
 * handler message. Timer 0 is the default timer, and most of its state is mirrored into shared
 * preferences so onCreate can rebuild a running or paused countdown after the service is
 * recreated.
 */
package com.oplus.alarmclock.timer;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.oplus.alarmclock.AlarmClock;
import com.oplus.alarmclock.AlarmClockApplication;

import flashback.FlashbackState;

import com.oplus.alarmclock.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import helper.AlertDelayHelper;
import helper.CalendarTimeCalculator;
import helper.TimerNotificationUtils;

import org.json.JSONObject;

import event.EventDispatcher;

import model.TimerAlertData;
import data.TimerCallback;

import alarm.util.DeviceUtils;
import util.FlashbackController;
import alarm.util.FlashbackManager;
import util.ForegroundStateHolder;
import alarm.util.AlarmActionDispatcher;
import alarm.util.PrefUtils;
import util.TimeFormatUtils;
import alarm.util.RomUtils;
import alarm.util.WeakReferenceHandler;

import history.TimerRecordManager;

import m8.PendingIntentFlags;

import common.DeviceChecker;
import log.Logger;

public class TimerService extends Service implements FlashbackController.FlashbackListener {
    private static final String TAG = "TimerService";
    /**
     * Set true by startTimer and false by stopTimer, both under LOCK; resetTimerStatus reads it
     * and leaves the saved timer data alone while it is true.
     */
    public static boolean sIsServiceRunning;
    public static final Object LOCK = new Object();
    /**
     * Last whole-second value written to preferences; handleMessage compares against it so
     * "timer_data" is saved once per second rather than on every tick. It lives on the service, so
     * all entries share it.
     */
    public long mRemainSeconds;
    /**
     * When its type is 0 and the entry status is not 11, its description is read as an index into
     * the default description array for the displayed name and, if descriptions are enabled, is
     * passed with the alert intent.
     */
    public TimerCallback mTimerCallback;
    public AlarmManager mAlarmManager;
    public IBinder mBinder;
    public LocalBroadcastManager mLocalBroadcastManager;
    public FlashbackController mFlashbackController;
    public FlashbackState mTimerFlashbackState;
    public boolean mTimerIsFlashbackNeeded;
    public long mElapsedRealtime = 0L;
    /**
     * Timers keyed by index; 0 is the default timer created in onCreate, and registerTimer adds
     * the others.
     */
    public HashMap<Integer, TimerEntry> mTimers = new HashMap<Integer, TimerEntry>();
    /**
     * Set by onStartCommand when the start intent carries TIMER_ACTION_TYPE 1; while it is true
     * updateTimerNotification returns without drawing. startTimer and resumeTimer clear it.
     */
    public boolean mFromTimerAction = false;
    /**
     * Gates whether startTimerAlert adds the callback description to the alert intent; stopTimer
     * clears it.
     */
    public boolean mIsSetDescription = false;
    public BroadcastReceiver mTimeSetReceiver = new TimeSetReceiver();
    public BroadcastReceiver mTimerAlertReceiver = new TimerAlertReceiver();
    /**
     * Guards startForegroundTimerService against starting the foreground service twice;
     * showTimerNotification clears it when ForegroundStateHolder reports the service is not
     * started, so it can be started again.
     */
    public boolean mIsForegroundServiceStarted = false;

    private static final String STOPWATCH_FLASHBACK_DATA_STORE_NAME = "flashback_state_store";
    private static final String STOPWATCH_FLASHBACK_DATA_KEY = "stopwatch_flashback_data_json";

    private static final String TIME_FLASHBACK_DATA_STORE_NAME = "flashback_state_store";
    private static final String TIME_FLASHBACK_DATA_KEY = "time_flashback_data_json";

    /**
     * Reacts to the super power save setting for timer 0 only, and only while it is running or
     * paused. Entering the mode cancels the card, leaving it cancels the notification, and the
     * following showTimerNotification redraws through whichever channel now applies.
     */
    public ContentObserver mSuperPowerSaveSettingsObserver =
            new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            TimerEntry timerEntry = mTimers.get(0);
            if (timerEntry != null) {
                if (!timerEntry.mIsStart && !timerEntry.mIsPause) {
                    return;
                }
                boolean isSuperPower = DeviceUtils.isSuperPowerSaveMode(TimerService.this);
                Logger.debug(TAG, "onChange isSuperPowerSaveMode:" + isSuperPower
                        + " selfChange:" + selfChange);
                if (isSuperPower) {
                    TimerSeedlingHelper.cancelSeedlingCard(TimerService.this);
                } else {
                    TimerNotificationUtils.cancelNotification(TimerService.this);
                }
                timerEntry.showTimerNotification(timerEntry.mIsStart);
            }
        }
    };

    /**
     * Receives local broadcasts registered in onCreate; each of the two stop actions leads to
     * stopAllTimers.
     */
    public BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(TAG, "receive intent = " + intent.getAction());
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if ("com.oplus.alarmclock.Timer.STOP_TIMER".endsWith(action)) {
                    stopAllTimers();
                } else if ("OPLUS_TIMER_STOP_ALERT".equals(action)) {
                    stopAllTimers();
                }
            }
        }
    };

    /**
     * Returned from onBind, so bound clients call the service's methods directly on the same
     * instance.
     */
    public class LocalBinder extends Binder {
        public TimerService getService() {
            return TimerService.this;
        }
    }

    /**
     * Registered for wall-clock changes. Remaining time is measured with elapsedRealtime, which a
     * clock change does not move, so it only restarts the ticking of running timers through
     * resumeTimer.
     */
    public class TimeSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                refreshAllTimers();
            }
        }
    }

    /**
     * Passes each message, together with the referenced entry, to that entry's handleMessage.
     */
    public static class TimerHandler extends WeakReferenceHandler<TimerEntry> {
        public TimerHandler(TimerEntry ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg, TimerEntry ref) {
            ref.handleMessage(msg);
        }
    }

    /**
     * State of one countdown. mPauseRemainTime is the remaining time at the last start or pause
     * and is the base for the tick arithmetic; mRemainMillis is the latest computed value;
     * mTotalMillis is the chosen duration.
     */
    public class TimerEntry {
        public String mTimerName;
        public String mCtsName;
        /**
         * Delay until the alert. Each tick sets it to the remaining time; startTimerAlert uses it
         * to pick the alarm path, and updateTimerNotification shows it in seconds.
         */
        public long mAlertDelayMillis;
        public long mTotalMillis;
        /**
         * Set together with mTotalMillis, but stopTimer zeroes only the total, so getInitialTime
         * still returns the last duration after a stop.
         */
        public long mInitialMillis;
        public long mPauseRemainTime;
        public Timer mTimer;
        public PendingIntent mAlertPendingIntent;
        /**
         * elapsedRealtime of the latest startTimer; ticks subtract it from now to get the time run
         * since then.
         */
        public long mStartElapsedRealtime;
        public long mRemainMillis;
        public String mRingUri;
        public String mRingName;
        /**
         * Persisted as "timer_id" through setStatus; onCreate restores it from there.
         */
        public int mStatus = 0;
        public boolean mIsStart = false;
        public boolean mIsPause = false;
        public Handler mInnerHandler = new TimerHandler(this);
        /**
         * elapsedRealtime of the last notification refresh; handleMessage uses it to refresh at
         * most about every 900 ms. startTimer resets it to 0 so the first tick refreshes at once.
         */
        public long mLastNotifyElapsedRealtime = 0L;
        public int mIndex;

        public TimerEntry(int index) {
            this.mIndex = index;
        }

        /**
         * Runs on the Timer's background thread. It only updates fields and the flashback text,
         * and hands notification and preference work to the handler with message 1111.
         */
        public class TickTask extends TimerTask {
            public Handler mHandler;
            public boolean isCancel;

            public TickTask(Handler handler) {
                this.mHandler = handler;
                this.isCancel = false;
            }

            /**
             * Records the cancel so run can still see it if a run is already in progress.
             */
            @Override
            public boolean cancel() {
                this.isCancel = true;
                return super.cancel();
            }

            @Override
            public void run() {
                // Ends when the task was cancelled with no alert delay left, or when the value
                // from the previous tick is at or below zero, so the end is seen one tick after it
                // crosses zero. Example: base 300000 and start at 1000000 give -50 at 1300050, and
                // the next tick calls timeover.
                if ((isCancel && mAlertDelayMillis == 0L) || mRemainMillis <= 0L) {
                    mAlertDelayMillis = 0L;
                    timeover();
                } else {
                    // remaining time counts down from the remaining time at the last start
                    mRemainMillis = mPauseRemainTime - (SystemClock.elapsedRealtime() - mStartElapsedRealtime);
                    // Keeps the alert delay equal to the remaining time, so a later pause and
                    // start schedules the alert from the current remainder.
                    mAlertDelayMillis = mRemainMillis;
                    // Pushes the formatted remainder to the flashback display on every tick, from
                    // the timer thread.
                    FlashbackManager.getInstance().updateTime("clock_timer_flashback_key",
                            TimeFormatUtils.formatRemainTime(mRemainMillis,
                                    TimerService.this.getApplicationContext()));
                    // Message 1111 moves the preference and notification work onto the handler's
                    // thread.
                    mHandler.sendEmptyMessage(1111);
                }
            }
        }

        public void setTimerName(String name) {
            this.mTimerName = name;
        }

        public void setRingName(String ringName) {
            this.mRingName = ringName;
        }

        public void setRingUri(String ringUri) {
            this.mRingUri = ringUri;
        }

        /**
         * Resets every duration field to the new total so the countdown starts full;
         * setTotalAndRemainTime then overrides the remaining and base values.
         */
        public void setTotalMillis(long totalMillis) {
            this.mTotalMillis = totalMillis;
            this.mInitialMillis = totalMillis;
            this.mAlertDelayMillis = totalMillis;
            this.mPauseRemainTime = totalMillis;
        }

        public void setCtsName(String ctsTimerName) {
            Logger.error(TAG, "setmCtsName " + ctsTimerName);
            this.mCtsName = ctsTimerName;
        }

        /**
         * Sends whole seconds of the alert delay plus the raw remaining milliseconds; skipped
         * entirely while the service was started from a timer action.
         */
        public final void updateTimerNotification(Boolean flag) {
            if (mFromTimerAction) {
                return;
            }
            TimerNotificationUtils.showNotification(TimerService.this, mAlertDelayMillis / 1000L,
                    flag, mIndex, mRemainMillis);
        }

        /**
         * Picks the display name, with a non-empty mCtsName taking precedence over mTimerName, and
         * updates the card. With a foreground service required the card gets no callback and the
         * notification is drawn directly; otherwise the card's callback decides through
         * applyNotificationState.
         */
        public void showTimerNotification(Boolean flag) {
            if (mTimerCallback != null && mTimerCallback.getType() == 0 && this.mStatus != 11) {
                try {
                    // The callback description must parse as an integer index into the array; a
                    // parse or bounds failure is logged and the previous name stays.
                    String[] arr = TimerService.this.getResources().getStringArray(
                            R.array.default_timer_description);
                    mTimerName = arr[Integer.parseInt(
                            mTimerCallback.getDescription())];
                } catch (Exception e) {
                    Logger.error(TAG, "showTimerNotification e:" + e.getMessage());
                }
            }
            String name = mTimerName;
            if (!TextUtils.isEmpty(mCtsName)) {
                name = mCtsName;
            }
            boolean useForegroundService = DeviceChecker.isForegroundServiceRequired();
            TimerAlertData timeData = TimeFormatUtils.buildTimeData(mRemainMillis, mTotalMillis,
                    TimerService.this.getApplicationContext());
            TimerSeedlingHelper.SeedlingCallback callback;
            if (useForegroundService) {
                callback = null;
            } else {
                callback = isRunning -> applyNotificationState(isRunning);
            }
            TimerSeedlingHelper.updateSeedlingCard(TimerService.this, mIndex, name, timeData, flag,
                    callback);
            // Clearing the flag before startForegroundTimerService lets it pass its own guard when
            // ForegroundStateHolder says the service has stopped.
            if (TimerSeedlingHelper.needNotificationFallback() || useForegroundService) {
                updateTimerNotification(flag);
                if (!ForegroundStateHolder.isStarted()) {
                    mIsForegroundServiceStarted = false;
                    startForegroundTimerService();
                }
            }
        }

        /**
         * Serves both a fresh start and a resume from pause: mPauseRemainTime is the base, full
         * duration on a fresh start and the paused remainder after a pause.
         */
        public void startTimer() {
            TimerService.this.updateFlashbackState(true);
            mIsStart = true;
            mIsPause = false;
            mLastNotifyElapsedRealtime = 0L;
            mFromTimerAction = false;
            synchronized (LOCK) {
                sIsServiceRunning = true;
            }
            // Cancels any previous Timer so ticks from an earlier run stop before new ones are
            // scheduled.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            // A daemon Timer thread, so it does not keep the process alive on its own.
            mTimer = new Timer(true);
            mStartElapsedRealtime = SystemClock.elapsedRealtime();
            long filtClock = PrefUtils.getLongPref(TimerService.this, "shared_prefs_alarm_app",
                    "filtClock", 0L);
            // filtClock is written on the first start (0 means unset) and is reset to 0 in
            // stopTimer. A resume moves it on by the time spent paused, so the recovery base stays
            // the start of the same run without its pauses.
            if (filtClock == 0L || mPauseRemainTime != mTotalMillis) {
                // Example: total 300000, paused at 200000 remaining, resumed at elapsed 5000000
                // gives filtClock 4900000, as if the run had started 100000 ms earlier with no
                // pause.
                TimerService.this.saveFilterClock(mStartElapsedRealtime - (mTotalMillis - mPauseRemainTime));
            }
            // Ticks every 100 ms starting immediately.
            mTimer.schedule(new TickTask(mInnerHandler), 0L, 100L);

            int intervalTimeTick = TimerService.this.getTickInterval(getTotalMillis());
            // A second tick task runs at the interval from getTickInterval (10, 30 or 100 ms by
            // duration); both tasks update the same fields and post the same message.
            mTimer.schedule(new TickTask(mInnerHandler), 0L, intervalTimeTick);
            startTimerAlert();
            startForegroundTimerService();
            // Start time, status, name and ring are persisted so onCreate can rebuild timer 0;
            // most of these writes apply only to index 0.
            TimerService.this.saveTimerStart(mStartElapsedRealtime, mIndex);
            TimerService.this.recordTimerStatus(mIsStart, mIsPause, mIndex);
            TimerService.this.notifyTimerStateChanged(0);
            TimerService.this.saveTimerName(mTimerName);
            TimerService.this.saveTimerRing(mRingUri);
            // Wall-clock time of the first start of this run. It is kept across pauses and reset
            // to 0 by stopTimer, so only the first start writes it.
            long firstStartTime = PrefUtils.getLongPref(TimerService.this, "shared_prefs_alarm_app",
                    "firstStartTIME", 0L);
            if (0L == firstStartTime) {
                firstStartTime = System.currentTimeMillis();
                TimerService.this.saveFirstStartTime(firstStartTime);
            }
            TimerRecordManager.saveRecord(TimerService.this, TimerRecordManager.buildRecord(
                    TimerService.this, this, mStartElapsedRealtime, firstStartTime), true);
        }

        @SuppressLint({"InlinedApi", "WrongConstant"})
        public void startTimerAlert() {
            Logger.debug(TAG, "startTimerAlert mCtsName:" + mCtsName);
            if (!TextUtils.isEmpty(mCtsName)) {
                this.mTimerName = mCtsName;
            }
            stopTimerAlert();
            // Trigger time is elapsedRealtime plus mPauseRemainTime, which matches the
            // ELAPSED_REALTIME_WAKEUP clock used below.
            long triggerAtTime = SystemClock.elapsedRealtime() + mPauseRemainTime;
            String desc = "";
            // The description is added only when descriptions are enabled, the callback type is 0
            // and the status is not 11; it is also saved so resetTimerStatus can rebuild the same
            // intent.
            if (mTimerCallback != null && TimerService.this.isDescriptionEnabled()
                    && mTimerCallback.getType() == 0
                    && this.mStatus != 11) {
                desc = mTimerCallback.getDescription();
                PrefUtils.saveString(TimerService.this, "shared_prefs_alarm_app",
                        "timer_description", mTimerCallback.getDescription());
            }
            Intent intent = TimerService.createTimerAlertIntent(TimerService.this,
                    this.mTimerName, this.mRingUri, this.mRingName, desc,
                    String.valueOf(this.mIndex));
            intent.putExtra("timer_flag", -1);
            intent.putExtra("timer_duration", this.mTotalMillis);
            // The request code is the timer index, so each timer has its own broadcast;
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same index.
            mAlertPendingIntent = PendingIntent.getBroadcast(TimerService.this, this.mIndex, intent,
                    AlarmActionDispatcher.getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
            PrefUtils.saveBoolean(TimerService.this, "shared_prefs_alarm_app", "timer_data_clear",
                    false);
            PrefUtils.saveString(TimerService.this, "shared_prefs_alarm_app", "timer_ring_name",
                    this.mRingName);
            // With no delay left nothing is scheduled and the notification is not refreshed here.
            if (this.mAlertDelayMillis > 0L) {
                // short delays are delivered through the handler instead of the alarm manager
                if (this.mAlertDelayMillis <= 5000L) {
                    // Example: 4000 ms left goes through handler message 1113 carrying the intent;
                    // 60000 ms left sets an exact alarm at now plus 60000.
                    AlertDelayHelper.prepareShortAlert(TimerService.this, this.mAlertDelayMillis);
                    mInnerHandler.sendMessageDelayed(mInnerHandler.obtainMessage(
                            1113, intent), this.mAlertDelayMillis);
                } else if (mAlarmManager != null) {
                    mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            triggerAtTime, mAlertPendingIntent);
                }
                showTimerNotification(true);
            }
            Logger.debug(TAG, "startTimerAlert" + this.mAlertDelayMillis + " mTimerName:"
                    + this.mTimerName + ", index:" + mIndex);
        }

        /**
         * isTimeover picks finishing the card with state 4 over cancelling it with state 2. The
         * pending alert is not cancelled here; stopAllTimers and the flashback stop button call
         * stopTimerAlert or cancelTimerAlert afterwards.
         */
        public void stopTimer(boolean isTimeover) {
            TimerService.this.updateFlashbackState(false);
            Logger.debug(TAG, "stopTimer");
            // Writes status 0 to the default timer's entry, which also persists "timer_id" as 0.
            TimerService.this.setTimerStatusAt(0, 0);
            TimerService.this.resetPauseStart();
            if (mTimer != null) {
                mTimer.cancel();
            }
            mIsSetDescription = false;
            mRemainMillis = 0L;
            mTotalMillis = 0L;
            mIsStart = false;
            mIsPause = false;
            synchronized (LOCK) {
                sIsServiceRunning = false;
            }
            TimerService.this.setCtsNameAt(null, mIndex);
            // Zeroing "timer_data" tells onCreate there is no run to restore.
            TimerService.this.clearTimerData(mIndex);
            // A 0 filtClock makes the next startTimer write a fresh base.
            TimerService.this.saveFilterClock(0L);
            saveRemainTime(TimerService.this, 0L);
            TimerService.this.recordTimerStatus(mIsStart, mIsPause, mIndex);
            TimerNotificationUtils.cancelNotification(TimerService.this);
            if (isTimeover) {
                TimerSeedlingHelper.finishSeedlingCard(TimerService.this);
                TimerService.this.notifyTimerStateChanged(4);
            } else {
                TimerSeedlingHelper.cancelSeedlingCard(TimerService.this);
                TimerService.this.notifyTimerStateChanged(2);
            }
            FlashbackManager.getInstance().removeFlashback("clock_timer_flashback_key");
            stopForegroundTimerService();
            TimerService.this.saveFirstStartTime(0L);
            TimerRecordManager.removeRecord(TimerService.this, "0", true);
        }

        /**
         * Cancels both alert paths: the AlarmManager alarm and any pending short-delay message
         * 1113.
         */
        public void stopTimerAlert() {
            Logger.debug(TAG, "stopTimerAlert:" + mTotalMillis + " " + mAlertDelayMillis);
            if (mAlarmManager != null && mAlertPendingIntent != null) {
                mAlarmManager.cancel(mAlertPendingIntent);
            }
            if (mInnerHandler.hasMessages(1113)) {
                mInnerHandler.removeMessages(1113);
            }
        }

        /**
         * Called on the timer thread; the stop work goes to the handler through message 1112.
         */
        public final void timeover() {
            mIsStart = false;
            mIsPause = false;
            if (mTimer != null) {
                mTimer.cancel();
            }
            mInnerHandler.sendEmptyMessage(1112);
            Logger.debug(TAG, "timeover()");
        }

        public String getCtsName() {
            return mCtsName;
        }

        public long getInitialMillis() {
            return mInitialMillis;
        }

        public long getRemainMillis() {
            return mRemainMillis;
        }

        public int getStatus() {
            return mStatus;
        }

        public String getTimerName() {
            return mTimerName;
        }

        public String getRingName() {
            return mRingName;
        }

        public String getRingUri() {
            return mRingUri;
        }

        public long getTotalMillis() {
            return mTotalMillis;
        }

        /**
         * Runs on the handler's thread. 1111 is a tick, 1112 ends the countdown, and 1113 delivers
         * a short-delay alert.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1111:
                    if (mIsStart && mRemainMillis >= 0L) {
                        // Example: 12345 ms left gives second 12; "timer_data" is written again
                        // only when the count drops to 11.
                        long second = mRemainMillis / 1000L;
                        if (mRemainSeconds != second) {
                            mRemainSeconds = second;
                            TimerService.this.saveTimerData(mRemainMillis, mIndex);
                        }
                        if (SystemClock.elapsedRealtime() - mLastNotifyElapsedRealtime > 900L) {
                            showTimerNotification(Boolean.TRUE);
                            mLastNotifyElapsedRealtime = SystemClock.elapsedRealtime();
                        }
                    }
                    break;
                case 1112:
                    // removeTimer keeps index 0, so the default entry stays registered after its
                    // countdown ends.
                    TimerService.this.removeTimer(mIndex);
                    Logger.debug(TAG, "handleMessage: 1112");
                    stopTimer(true);
                    mLocalBroadcastManager.sendBroadcast(new Intent("OPLUS_TIMER_REFRESH_TIMERS"));
                    // The service stops itself only when AlarmClock reports it is not alive.
                    TimerService.this.stopSelfIfNotAlarm();
                    break;
                case 1113:
                    Intent i = (Intent) msg.obj;
                    // Restricts the short-delay alert broadcast to this package.
                    i.setPackage(TimerService.this.getPackageName());
                    TimerService.this.sendBroadcast(i);
                    break;
                default:
                    break;
            }
        }

        /**
         * isRunning describes the card: when the card is showing, the notification is cancelled;
         * otherwise the notification is redrawn with the current start flag.
         */
        public final void applyNotificationState(boolean isRunning) {
            if (isRunning) {
                TimerNotificationUtils.cancelNotification(TimerService.this);
            } else {
                updateTimerNotification(mIsStart);
            }
        }

        /**
         * Freezes the countdown. mPauseRemainTime takes the latest remainder and becomes the base
         * for the next startTimer, and both alert paths are cancelled so no alert fires while
         * paused.
         */
        public void pauseTimer() {
            TimerService.this.updateFlashbackState(false);
            mIsStart = false;
            mIsPause = true;
            if (mTimer != null) {
                mTimer.cancel();
            }
            mPauseRemainTime = mRemainMillis;
            if (mAlarmManager != null && mAlertPendingIntent != null) {
                mAlarmManager.cancel(mAlertPendingIntent);
            }
            if (mInnerHandler.hasMessages(1113)) {
                mInnerHandler.removeMessages(1113);
            }
            Logger.debug(TAG, "pauseTimer, mPauseRemainTime: " + mPauseRemainTime);
            TimerService.this.recordTimerStatus(mIsStart, mIsPause, mIndex);
            // Saves the paused remainder under "timer0_remain" (index 0 only); the record is
            // rebuilt with the current elapsedRealtime and the unchanged first start time.
            saveRemainTime(TimerService.this, mRemainMillis);
            showTimerNotification(Boolean.FALSE);
            TimerService.this.notifyTimerStateChanged(1);
            long firstStartTime = PrefUtils.getLongPref(TimerService.this, "shared_prefs_alarm_app",
                    "firstStartTIME", 0L);
            TimerRecordManager.saveRecord(TimerService.this, TimerRecordManager.buildRecord(
                    TimerService.this, this, SystemClock.elapsedRealtime(), firstStartTime), true);
        }

        /**
         * Only acts on a running entry. It swaps in a fresh Timer with a 100 ms tick; because
         * ticks measure from mStartElapsedRealtime, the remaining time continues without a jump.
         * With no Timer present nothing is rescheduled.
         */
        public void resumeTimer() {
            if (!mIsStart) {
                return;
            }
            mFromTimerAction = false;
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
                mTimer = new Timer(true);
                mTimer.schedule(new TickTask(mInnerHandler), 0L, 100L);
            }
            showTimerNotification(Boolean.TRUE);
            // A running timer keeps 0 under "timer0_remain"; only a paused one stores a remainder
            // there.
            saveRemainTime(TimerService.this, 0L);
        }

        public void saveRemainTime(Context context, long remainTime) {
            Logger.debug(TAG, "saveTimer0RemainTime:" + remainTime + " mIndex:" + mIndex);
            if (mIndex == 0) {
                PrefUtils.saveLong(context, "shared_prefs_alarm_app", "timer0_remain", remainTime);
            }
        }

        public void setIndex(int index) {
            this.mIndex = index;
        }

        public void setPauseRemainMillis(long pauseRemainTime) {
            this.mPauseRemainTime = pauseRemainTime;
        }

        public void setRemainMillis(long remainMillis) {
            this.mRemainMillis = remainMillis;
        }

        /**
         * The status is also written to "timer_id" whatever the entry's index.
         */
        public void setStatus(int status) {
            this.mStatus = status;
            TimerService.this.saveTimerId(status);
        }
    }

    /**
     * Builds the alert broadcast used by the alarm, the short-delay path and resetTimerStatus.
     * Extras do not take part in PendingIntent matching, so resetTimerStatus can cancel timer 0's
     * alarm with an intent built from saved values and request code 0.
     */
    public static Intent createTimerAlertIntent(final Context context, final String timerName,
            final String ringUri, final String ringName, final String description, final String index) {
        Intent i = new Intent("oplus.intent.action.TIMER.ALERT");
        i.putExtra("timer_name", timerName);
        i.putExtra("timer_ring_uri", ringUri);
        i.putExtra("timer_ring_name", ringName);
        i.putExtra("timer_index", index);
        if (!TextUtils.isEmpty(description)) {
            i.putExtra("selected_timer_des", description);
        }
        // With multiple users enabled the owner user id travels with the intent.
        if (AlarmActionDispatcher.isMultiUserEnabled()) {
            i.putExtra("timer_owner_user_id", RomUtils.getCurrentUserId());
            i.addFlags(PendingIntentFlags.getFlags());
        } else {
            i.addFlags(0x01000000);
        }
        i.setPackage(context.getPackageName());
        return i;
    }

    /**
     * Clears every saved timer value unless a timer is running in this process. A null context
     * falls back to the application instance.
     */
    @SuppressLint("CommitPrefEdits")
    public static void resetTimerStatus(Context context) {
        if (context == null) {
            context = AlarmClockApplication.getInstance();
        }
        synchronized (LOCK) {
            if (sIsServiceRunning) {
                Logger.info(TAG, "Timer is running");
                return;
            }
        }

        String timerName = PrefUtils.getStringPref(context, "shared_prefs_alarm_app",
                "timer_name", "");
        // Without a saved name no intent is rebuilt, so no alarm is cancelled.
        if (!TextUtils.isEmpty(timerName)) {
            Logger.info(TAG, "cancel timer ring");
            Intent intent = createTimerAlertIntent(context, timerName,
                    PrefUtils.getStringPref(context, "shared_prefs_alarm_app",
                            "timer_ring", ""),
                    PrefUtils.getStringPref(context, "shared_prefs_alarm_app",
                            "timer_ring_name", ""),
                    PrefUtils.getStringPref(context, "shared_prefs_alarm_app",
                            "timer_description", ""), "0");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    AlarmActionDispatcher.getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
            AlarmManager manager = (AlarmManager) context.getSystemService(
                    Context.ALARM_SERVICE);
            manager.cancel(pendingIntent);
        }
        PrefUtils.saveLong(context, "shared_prefs_alarm_app", "timer_data", 0L);
        PrefUtils.saveLong(context, "shared_prefs_alarm_app", "timer_start", 0L);
        PrefUtils.saveLong(context, "shared_prefs_alarm_app", "timer_total_time", 0L);
        PrefUtils.saveInt(context, "shared_prefs_alarm_app", "timer_status", 0);

        PrefUtils.saveInt(context, "shared_prefs_alarm_app", "timer_id", 0);
        PrefUtils.saveString(context, "shared_prefs_alarm_app", "timer_name", "");
        PrefUtils.saveString(context, "shared_prefs_alarm_app", "timer_ring", "");
        PrefUtils.saveLong(context, "shared_prefs_alarm_app", "firstStartTIME", 0L);
        PrefUtils.saveString(context, "shared_prefs_alarm_app", "timer_ring_name", "");
        PrefUtils.saveString(context, "shared_prefs_alarm_app", "timer_description", "");
        PrefUtils.saveLong(context, "shared_prefs_alarm_app", "filtClock", 0L);
        PrefUtils.saveLong(context, "shared_prefs_alarm_app", "timer0_remain", 0L);
        Logger.debug(TAG, "resetTimerStatus end.");
    }

    /**
     * Acts only when called with false and both the controller and the received state exist. It
     * cancels the flashback when no stopwatch data is stored or the stored stopwatch is not
     * running; JSON errors are logged.
     */
    public void cancelStopwatchFlashback(boolean isCancelFlashback) {
        try {
            if (!isCancelFlashback && null != mFlashbackController && null != mTimerFlashbackState) {
                String flashbackDataJson = PrefUtils.getStringPref(this,
                        STOPWATCH_FLASHBACK_DATA_STORE_NAME,
                        STOPWATCH_FLASHBACK_DATA_KEY,
                        "");
                if (flashbackDataJson == null || flashbackDataJson.equals("")) {
                    this.mFlashbackController.cancelFlashback(getApplicationContext(),
                            this.mTimerFlashbackState);
                    return;
                }
                JSONObject jsonObject = new JSONObject(flashbackDataJson);
                boolean isStopwatchRunning = jsonObject.getBoolean("stopwatch_status");
                if (!isStopwatchRunning) {
                    this.mFlashbackController.cancelFlashback(getApplicationContext(),
                            this.mTimerFlashbackState);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "cancel" + e.getMessage());
        }
    }

    public void setTimerNameAt(String timerName, int index) {
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            timerEntry.setTimerName(timerName);
            timerEntry.setIndex(index);
        }
    }

    public final void stopSelfIfNotAlarm() {
        if (!AlarmClock.sIsAlive) {
            this.stopSelf();
        }
    }

    public void setTimerRingNameAt(String ringName, int index) {
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            timerEntry.setRingName(ringName);
        }
    }

    public void setTimerRingUriAt(String ringUri, int index) {
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            timerEntry.setRingUri(ringUri);
        }
    }

    public String getCtsName(int index) {
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            return timerEntry.getCtsName();
        }
        return null;
    }

    /**
     * The total is persisted for index 0, and the duration in seconds as "timer_set_time" for any
     * non-zero total (90000 ms gives 90).
     */
    public void setTotalAndRemainTime(long totalMillis, long remainMillis, int index) {
        Logger.debug(TAG, "totalTime:" + totalMillis + ",remainTime: " + remainMillis);
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            timerEntry.setTotalMillis(totalMillis);
            timerEntry.setRemainMillis(remainMillis);
            timerEntry.setPauseRemainMillis(remainMillis);
        }

        this.saveTimerTotalTime(totalMillis, index);
        if (totalMillis != 0L) {
            this.saveTimerSetTime(totalMillis / 1000L);
        }
    }

    /**
     * Returns -1 when no entry exists at the index.
     */
    public long getInitialTime(int index) {
        TimerEntry timerEntry = mTimers.get(index);
        if (timerEntry != null) {
            return timerEntry.getInitialMillis();
        }
        return -1L;
    }

    /**
     * Starts the companion foreground service once, and only on devices that require it;
     * ForegroundStateHolder is marked started so showTimerNotification can tell when it has gone
     * away.
     */
    public void startForegroundTimerService() {
        if (!DeviceChecker.isForegroundServiceRequired()) {
            return;
        }
        if (!mIsForegroundServiceStarted) {
            Intent fIntent = new Intent(TimerService.this, TimerForegroundService.class);
            if (AlarmActionDispatcher.supportsForegroundService()) {
                Logger.debug(TAG, "start TimerForegroundService");
                startForegroundService(fIntent);
            } else {
                startService(fIntent);
            }
            mIsForegroundServiceStarted = true;
            ForegroundStateHolder.setStarted(true);
        }
    }

    public final Uri buildTimerChangedUri(String authority, int state) {
        String uri = "content://" + authority + "/timer/changed/" + getTimerStatusOf(0) + "/" + state;
        Logger.debug(TAG, "notify timer state changed:" + uri);
        return Uri.parse(uri);
    }

    public void startTimerByIndex(int index) {
        Logger.debug(TAG, "startTimer:" + index);
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            timerEntry.startTimer();
        }
    }

    /**
     * Example: a 45000 ms total falls in the second band and ticks every 30 ms; above 120000 it
     * ticks every 100 ms.
     */
    public int getTickInterval(long totalMillis) {
        int intervalTimeTick;
        if (totalMillis <= 30000L) {
            intervalTimeTick = 10;
        } else if (totalMillis <= 120000L) {
            intervalTimeTick = 30;
        } else {
            intervalTimeTick = 100;
        }
        return intervalTimeTick;
    }

    /**
     * Installs the flashback buttons if needed before starting timer 0.
     */
    public void startDefaultTimer(boolean isTimerFlashbackNeeded) {
        this.addFlashbackListener(isTimerFlashbackNeeded);
        this.startTimerByIndex(0);
    }

    public long getRemainMillis(int index) {
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            return timerEntry.getRemainMillis();
        }
        return -1L;
    }

    /**
     * Stops each timer, cancels its alert and sends one stop broadcast per timer. stopTimer does
     * not remove entries, so the key iterator stays valid.
     */
    public void stopAllTimers() {
        Iterator<Integer> iterator = mTimers.keySet().iterator();
        while (iterator.hasNext()) {
            Logger.debug(TAG, "stopAllTimer: ");
            int index = iterator.next();
            mTimers.get(index).stopTimer(false);
            mTimers.get(index).stopTimerAlert();
            broadcastStopTimer();
        }
    }

    public TimerCallback getTimerCallback() {
        return this.mTimerCallback;
    }

    /**
     * Asks the foreground service to stop through an event rather than stopping it directly, and
     * clears the local flag so a later start can run again.
     */
    public void stopForegroundTimerService() {
        if (!DeviceChecker.isForegroundServiceRequired()) {
            return;
        }
        if (mIsForegroundServiceStarted) {
            Logger.debug(TAG, "stop TimerForegroundService");
            EventDispatcher.Companion.getInstance().post("stop_timer_foreground_service",
                    Boolean.TRUE);
            mIsForegroundServiceStarted = false;
        }
    }

    public TimerEntry getTimerEntry(int index) {
        if (this.mTimers != null && this.mTimers.containsKey(index)) {
            return this.mTimers.get(index);
        }
        return null;
    }

    public void stopTimerByIndex(int index) {
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            Logger.debug(TAG, "stopTimer: " + index);
            timerEntry.stopTimer(false);
        }
    }

    /**
     * Returns 0 when no entry exists at the index.
     */
    public int getTimerStatusOf(int index) {
        TimerEntry timerEntry = this.mTimers.get(index);
        return timerEntry == null ? 0 : timerEntry.getStatus();
    }

    public void cancelTimerAlert(int index) {
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            timerEntry.stopTimerAlert();
        }
    }

    public String getTimerName(int index) {
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            return timerEntry.getTimerName();
        }
        return null;
    }

    public void broadcastStopTimer() {
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.sendBroadcast(new Intent("stop_timer"));
        }
    }

    public String getRingName(int index) {
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            return timerEntry.getRingName();
        }
        return null;
    }

    /**
     * Rewrites the stored stopwatch JSON with the current elapsedRealtime, keeping its running
     * flag; any other keys are dropped because a new object is saved. Nothing is written when
     * nothing is stored, and parse errors are logged.
     */
    public void updateStopwatchFlashback() {
        try {
            JsonObject jsonObject = new JsonObject();
            String flashbackDataJson = PrefUtils.getStringPref(this,
                    STOPWATCH_FLASHBACK_DATA_STORE_NAME,
                    STOPWATCH_FLASHBACK_DATA_KEY, "");
            if (flashbackDataJson == null || flashbackDataJson.equals("")) {
                return;
            }
            JSONObject flashbackDataJsonObj = new JSONObject(flashbackDataJson);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            jsonObject.addProperty("realtime", elapsedRealtime);
            boolean isStopwatchRunning = flashbackDataJsonObj.getBoolean("stopwatch_status");
            jsonObject.addProperty("stopwatch_status", isStopwatchRunning);
            PrefUtils.saveString(this, STOPWATCH_FLASHBACK_DATA_STORE_NAME,
                    STOPWATCH_FLASHBACK_DATA_KEY, jsonObject.toString());
        } catch (Exception e) {
            Logger.error(TAG, "updateStopWatchFlashbackElapsedRealtime error: " + e.getMessage());
        }
    }

    public String getRingUri(int index) {
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            return timerEntry.getRingUri();
        }
        return null;
    }

    /**
     * Same refresh for the timer's flashback JSON, keeping "time_status".
     */
    public void updateTimeFlashback() {
        try {
            JsonObject jsonObject = new JsonObject();
            String flashbackDataJson = PrefUtils.getStringPref(this, TIME_FLASHBACK_DATA_STORE_NAME,
                    TIME_FLASHBACK_DATA_KEY, "");
            if (flashbackDataJson == null || flashbackDataJson.equals("")) {
                return;
            }
            JSONObject timeFlashbackDataJsonObj = new JSONObject(flashbackDataJson);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            jsonObject.addProperty("realtime", elapsedRealtime);
            boolean isTimerTimeOpen = timeFlashbackDataJsonObj.getBoolean("time_status");
            jsonObject.addProperty("time_status", isTimerTimeOpen);
            PrefUtils.saveString(this, TIME_FLASHBACK_DATA_STORE_NAME,
                    TIME_FLASHBACK_DATA_KEY, jsonObject.toString());
        } catch (Exception e) {
            Logger.error(TAG, "updateTimeFlashbackElapsedRealtime error: " + e.getMessage());
        }
    }

    /**
     * Reads the status written by recordTimerStatus: 1 running, 2 paused, 0 otherwise.
     */
    public final int getTimerStatus() {
        int status = PrefUtils.getIntPref(this, "shared_prefs_alarm_app", "timer_status", 0);
        Logger.debug(TAG, "getTimerStatus:" + status);
        return status;
    }

    /**
     * Returns the map's live key view, so later registrations and removals show through it.
     */
    public synchronized Set<Integer> getTimerIndexes() {
        if (null != this.mTimers) {
            return this.mTimers.keySet();
        }
        return null;
    }

    public long getTotalMillis(int index) {
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            return timerEntry.getTotalMillis();
        }
        return -1L;
    }

    public boolean hasTimer(int index) {
        return this.mTimers.get(index) != null;
    }

    public boolean isTimerPaused(int index) {
        TimerEntry timerEntry = this.mTimers.get(index);
        return timerEntry != null && timerEntry.mIsPause;
    }

    public void setDescriptionEnabled(boolean isset) {
        this.mIsSetDescription = isset;
    }

    public boolean isDescriptionEnabled() {
        return this.mIsSetDescription;
    }

    public boolean isTimerRunning(int index) {
        TimerEntry timerEntry = this.mTimers.get(index);
        return timerEntry != null && timerEntry.mIsStart;
    }

    /**
     * The flag goes to applyNotificationState as isRunning, so true cancels the notification and
     * false redraws it.
     */
    public void refreshNotification(boolean isLowPowerMode) {
        TimerEntry timerEntry = this.mTimers.get(0);
        if (timerEntry != null) {
            timerEntry.applyNotificationState(isLowPowerMode);
        }
    }

    /**
     * Stores the timer's open flag while keeping the stored realtime; on a stop or pause it may
     * also cancel the flashback.
     */
    public void updateFlashbackState(boolean isTimerStart) {
        saveTimeStatus(isTimerStart, false);
        if (!isTimerStart) {
            cancelStopwatchFlashback(isTimerStart);
        }
    }

    /**
     * Notifies two authorities with the same path so observers under either one see the change.
     * startTimer sends 0, pauseTimer 1, and stopTimer 2 or 4.
     */
    public final void notifyTimerStateChanged(int state) {
        Logger.debug(TAG, "notify timer state changed:" + getTimerStatusOf(0) + ";" + state);
        getContentResolver().notifyChange(buildTimerChangedUri("com.coloros.alarmclock.ai", state), null,
                ContentResolver.NOTIFY_UPDATE);
        getContentResolver().notifyChange(buildTimerChangedUri("com.oplus.alarmclock.ai", state), null,
                ContentResolver.NOTIFY_UPDATE);
    }

    public void pauseTimerAt(int index) {
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            timerEntry.pauseTimer();
        }
    }

    @Override
    public void onStateReceived(FlashbackState flashbackState, boolean isTimerFlashbackNeeded) {
        this.mTimerFlashbackState = flashbackState;
        this.mTimerIsFlashbackNeeded = isTimerFlashbackNeeded;
    }

    /**
     * Installs the flashback buttons if needed before pausing timer 0.
     */
    public void pauseDefaultTimer(boolean isTimerFlashbackNeeded) {
        this.addFlashbackListener(isTimerFlashbackNeeded);
        this.pauseTimerAt(0);
    }

    @Override
    public void onStateUpdated(FlashbackState flashbackState, boolean isTimerFlashbackNeeded) {
        this.mTimerIsFlashbackNeeded = isTimerFlashbackNeeded;
    }

    public void saveFirstStartTime(long firstStartTime) {
        PrefUtils.saveLong(this, "shared_prefs_alarm_app", "firstStartTIME", firstStartTime);
    }

    public void saveFilterClock(long filtClock) {
        PrefUtils.saveLong(this, "shared_prefs_alarm_app", "filtClock", filtClock);
    }

    public final void saveTimerStart(long startTimerTime, int index) {
        if (index == 0) {
            PrefUtils.saveLong(this, "shared_prefs_alarm_app", "timer_start", startTimerTime);
        }
    }

    public final void saveTimerData(long timerData, int index) {
        if (index == 0) {
            PrefUtils.saveLong(this, "shared_prefs_alarm_app", "timer_data", timerData);
        }
    }

    public final void saveTimerId(int status) {
        PrefUtils.saveInt(this, "shared_prefs_alarm_app", "timer_id", status);
    }

    public final void saveTimerName(String timerName) {
        if (!TextUtils.isEmpty(timerName)) {
            PrefUtils.saveString(this, "shared_prefs_alarm_app", "timer_name", timerName);
        }
    }

    public final void saveTimerRing(String timerRing) {
        if (!TextUtils.isEmpty(timerRing)) {
            PrefUtils.saveString(this, "shared_prefs_alarm_app", "timer_ring", timerRing);
        }
    }

    public void saveTimerSetTime(long timerSetTime) {
        PrefUtils.saveLong(this, "shared_prefs_alarm_app", "timer_set_time", timerSetTime);
    }

    /**
     * Start wins over pause: 1 when started, 2 when only paused, 0 otherwise; entries other than 0
     * are not persisted.
     */
    public final void recordTimerStatus(boolean isStart, boolean isPause, int index) {
        if (index == 0) {
            Logger.debug(TAG, "recordTimerStatus: index-" + index + ", isStart-" + isStart
                    + ", isPause-" + isPause);
            if (isStart) {
                PrefUtils.saveInt(this, "shared_prefs_alarm_app", "timer_status", 1);
            } else if (isPause) {
                PrefUtils.saveInt(this, "shared_prefs_alarm_app", "timer_status", 2);
            } else {
                PrefUtils.saveInt(this, "shared_prefs_alarm_app", "timer_status", 0);
            }
        }
    }

    public final void saveTimerTotalTime(long timerTotalTime, int index) {
        if (index == 0) {
            PrefUtils.saveLong(this, "shared_prefs_alarm_app", "timer_total_time",
                    timerTotalTime);
        }
    }

    /**
     * Returns the new index. With exactly one timer it is 1; otherwise it is the smallest free
     * index from 1 to size. Example: keys {0,1,3} try 1 (taken), then 2 (free). With an empty map
     * the loop does not run, so the entry is stored under -1.
     */
    public synchronized int registerTimer() {
        int index = -1;
        if (null == this.mTimers) {
            return -1;
        }
        int size = mTimers.size();
        if (size == 1) {
            index = 1;
            Logger.debug(TAG, "registerTimer():index = " + index + ", size = " + size);
            TimerEntry timerEntry = new TimerEntry(index);
            this.mTimers.put(index, timerEntry);
            return index;
        }

        // pick the smallest index from 1 that is not taken yet
        loop:
        for (int indexTmp = 1; indexTmp < size + 1; indexTmp++) {
            for (Integer existingIndex : mTimers.keySet()) {
                if (indexTmp == existingIndex) {
                    continue loop;
                }
            }
            index = indexTmp;
            break;
        }
        Logger.debug(TAG, "registerTimer():index = " + index + ", size = " + size);
        // Only logs the current keys.
        Iterator<Integer> iterator = mTimers.keySet().iterator();
        while (iterator.hasNext()) {
            int indexTmp = iterator.next();
            Logger.debug(TAG, "registerTimer():iterator = " + indexTmp);
        }
        TimerEntry timerEntry = new TimerEntry(index);
        this.mTimers.put(index, timerEntry);
        return index;
    }

    /**
     * timer0 only
     */
    public synchronized void registerDefaultTimer() {
        if (null == this.mTimers) {
            return;
        }

        int size = mTimers.size();
        if (size != 0) {
            return;
        }
        int index = 0;
        Logger.debug(TAG, "registerTimer0():index = "
                + index + ", size = " + size);
        TimerEntry timerEntry = new TimerEntry(index);
        timerEntry.setTimerName("Timer " + index);
        this.mTimers.put(index, timerEntry);
    }

    /**
     * Index 0 is never removed, so the default timer survives expiry.
     */
    public synchronized void removeTimer(int index) {
        if (null == this.mTimers) {
            return;
        }

        if (index == 0) {
            return;
        }
        Logger.debug(TAG, "removeTimer():index = " + index);
        this.mTimers.remove(Integer.valueOf(index));
    }

    public final void clearTimerData(int index) {
        if (index == 0) {
            PrefUtils.saveLong(this, "shared_prefs_alarm_app", "timer_data", 0L);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind called!");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!DeviceUtils.isExpVersion(this)) {
            Logger.debug(TAG, "onCreate not exp version");
            // The flashback controller is created only when the device is not the exp version;
            // until then the flashback fields stay null and cancelStopwatchFlashback skips its
            // work.
            this.mFlashbackController = new FlashbackController(TimerService.this);
            this.mFlashbackController.register(getApplicationContext());
        }
        Logger.info(TAG, "onCreate called!");
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mBinder = new LocalBinder();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // Clock-change broadcasts are accepted only from senders holding the given permission.
        this.registerReceiver(mTimeSetReceiver, intentFilter,
                "oppo.permission.OPPO_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED);

        intentFilter = new IntentFilter();
        intentFilter.addAction("oplus.intent.action.STOP_TIMER_RING_BY_VOLUME_KEY");
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        this.registerReceiver(mTimerAlertReceiver, intentFilter,
                "oppo.permission.OPPO_COMPONENT_SAFE", null, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter stopAlertFilter = new IntentFilter();
        stopAlertFilter.addAction("OPLUS_TIMER_STOP_ALERT");
        stopAlertFilter.addAction("com.oplus.alarmclock.Timer.STOP_TIMER");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.registerReceiver(mStopReceiver, stopAlertFilter);
        DeviceUtils.registerSuperPowerSaveObserver(TimerService.this, mSuperPowerSaveSettingsObserver);
        // Must run before the restore below, because every setter there looks up entry 0 and does
        // nothing without it.
        registerDefaultTimer();
        long timerData = PrefUtils.getLongPref(this, "shared_prefs_alarm_app", "timer_data", 0L);
        long timerStart = PrefUtils.getLongPref(this, "shared_prefs_alarm_app", "timer_start", 0L);
        long timerTotalTime = PrefUtils.getLongPref(this, "shared_prefs_alarm_app",
                "timer_total_time", 0L);
        int timerId = PrefUtils.getIntPref(this, "shared_prefs_alarm_app", "timer_id", 0);
        String timerName = PrefUtils.getStringPref(this, "shared_prefs_alarm_app", "timer_name", "");
        String ringUri = PrefUtils.getStringPref(this, "shared_prefs_alarm_app", "timer_ring", "");
        setTimerStatusAt(0, timerId);
        Logger.debug(TAG, "recordTime:" + timerData + " recordStartTime = " + timerStart
                + " timerName = " + timerName + " timerRing = " + ringUri);
        if (!TextUtils.isEmpty(timerName)) {
            setTimerNameAt(timerName, 0);
        }

        // A non-zero "timer_data" means a run was in progress, since ticks write the remainder and
        // stopTimer zeroes it.
        if (timerData != 0L) {
            long filterClock = PrefUtils.getLongPref(this, "shared_prefs_alarm_app",
                    "filtClock", 0L);
            // A non-zero calendar-based value switches the base to "timer_start" instead of
            // filtClock.
            long recordTimeBycal = CalendarTimeCalculator.calculateRemainTime(0L);
            Logger.debug(TAG, "timeroFiltClock:" + filterClock + " recordTimeBycal = "
                    + recordTimeBycal);
            long recordTime;
            // With no calendar-based value, the remaining time is measured from filtClock, the
            // elapsedRealtime of the first start moved on by any time paused. For example, total
            // 300000, filtClock 1000000 and now 1120000 leave 180000 ms.
            if (recordTimeBycal == 0L) {
                recordTime = timerTotalTime - (SystemClock.elapsedRealtime() - filterClock);
            } else {
                recordTime = recordTimeBycal - (SystemClock.elapsedRealtime() - timerStart);
            }
            Logger.debug(TAG, "recordTotalTime:" + timerTotalTime + " recordTimeBycal = " + recordTime);
            int timerStatus = getTimerStatus();
            if (!TextUtils.isEmpty(ringUri)) {
                setTimerRingUriAt(ringUri, 0);
            }
            // Status 1 restarts the countdown from the computed remainder. startTimer then
            // recomputes filtClock as now minus (total minus remainder), which gives back the same
            // base.
            if (timerStatus == 1) {
                Logger.debug(TAG, "status == STATUS_START");
                // A countdown that ran out while the service was gone is not restarted, and its
                // saved values are left in place.
                if (recordTime < 0L) {
                    return;
                }
                setTotalAndRemainTime(timerTotalTime, recordTime, 0);
                startTimerByIndex(0);
            } else if (timerStatus == 2) {
                Logger.debug(TAG, "status == STATUS_PAUSE");
                // A paused timer resumes from the last saved remainder, which is written at each
                // whole-second change.
                setTotalAndRemainTime(timerTotalTime, timerData, 0);
                pauseTimerAt(0);
            }
        } else {
            // With no run to restore, the stored timer and stopwatch flashback records are
            // refreshed with the current elapsedRealtime.
            Logger.info(TAG, " updateFlashbackElapsedRealtime");
            saveTimeStatus(false, false);
            updateStopwatchFlashback();
            updateTimeFlashback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FlashbackManager.getInstance().removeFlashback("clock_timer_flashback_key");
        Logger.info(TAG, "onDestroy()");
        mLocalBroadcastManager.unregisterReceiver(mStopReceiver);
        mStopReceiver = null;
        this.unregisterReceiver(mTimeSetReceiver);
        mTimeSetReceiver = null;
        this.unregisterReceiver(mTimerAlertReceiver);
        mTimerAlertReceiver = null;

        DeviceUtils.unregisterSuperPowerSaveObserver(TimerService.this, mSuperPowerSaveSettingsObserver);
        if (mBinder != null) {
            mBinder = null;
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getIntExtra("TIMER_ACTION_TYPE", -1) == 1) {
                mFromTimerAction = true;
            }
        }
        return super.onStartCommand(intent, Service.START_FLAG_REDELIVERY
                | Service.START_FLAG_RETRY, startId);
    }

    public final void resetPauseStart() {
        Logger.debug(TAG, "resetTimerStatus");
        PrefUtils.saveBoolean(this, "shared_prefs_alarm_app", "timer_status_pause", false);
        PrefUtils.saveBoolean(this, "shared_prefs_alarm_app", "timer_status_start", false);
    }

    /**
     * Calls resumeTimer on each entry; those not running return at once.
     */
    public final void refreshAllTimers() {
        Iterator<Integer> iterator = mTimers.keySet().iterator();
        while (iterator.hasNext()) {
            mTimers.get(iterator.next()).resumeTimer();
        }
    }

    /**
     * Overwrites the stored timer flashback JSON with only these two keys.
     */
    public final void saveTimeFlashback(long elapsedRealtime, boolean isTimerTimeOpen) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("realtime", elapsedRealtime);
        jsonObject.addProperty("time_status", isTimerTimeOpen);
        PrefUtils.saveString(this,
                TIME_FLASHBACK_DATA_STORE_NAME, TIME_FLASHBACK_DATA_KEY, jsonObject.toString());
    }

    /**
     * Not used on the exp version. true stamps the current elapsedRealtime; false keeps the stored
     * realtime and changes only the open flag. If the stored JSON is empty or unparsable, the
     * exception is logged and nothing is saved.
     */
    public void saveTimeStatus(boolean isTimerTimeOpen, boolean isStopwatchFlashback) {
        if (!DeviceUtils.isExpVersion(this)) {
            try {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                if (isStopwatchFlashback) {
                    saveTimeFlashback(elapsedRealtime, isTimerTimeOpen);
                } else {
                    String flashbackDataJson = PrefUtils.getStringPref(this,
                            TIME_FLASHBACK_DATA_STORE_NAME,
                            TIME_FLASHBACK_DATA_KEY, "");
                    JSONObject jsonObject = new JSONObject(flashbackDataJson);
                    elapsedRealtime = jsonObject.getLong("realtime");
                    saveTimeFlashback(elapsedRealtime, isTimerTimeOpen);
                }
            } catch (Exception e) {
                Logger.error(TAG, "saveTimeStatus error: " + e.getMessage());
            }
        }
    }

    public void setCtsNameAt(String ctsTimerName, int index) {
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            timerEntry.setCtsName(ctsTimerName);
        }
    }

    /**
     * Installs the timer 0 flashback buttons once per key, and only when needed. The left button
     * pauses a running timer or starts a paused one and switches the display mode; the right
     * button stops the timer, cancels its alert and removes the flashback.
     */
    public final void addFlashbackListener(boolean isTimerFlashbackNeeded) {
        final FlashbackManager manager = FlashbackManager.getInstance();
        boolean haveListener = manager.hasListener("clock_timer_flashback_key");
        Logger.debug(TAG, "shouldAddListener: " + isTimerFlashbackNeeded + ",haveListener:"
                + haveListener);
        if (!isTimerFlashbackNeeded || haveListener) {
            return;
        }
        manager.setCallback("clock_timer_flashback_key", new FlashbackManager.FlashbackCallback() {
            @Override
            public void onLeftButtonClick() {
                boolean isStart = isTimerRunning(0);
                boolean isPause = isTimerPaused(0);
                Logger.debug(TAG, "onLeftButtonClick: start:" + isStart + ",pause:" + isPause);
                if (isStart) {
                    pauseTimerAt(0);
                    manager.setPausedMode("clock_timer_flashback_key");
                } else if (isPause) {
                    startTimerByIndex(0);
                    manager.setRunningMode("clock_timer_flashback_key");
                }
            }

            @Override
            public void onRightButtonClick() {
                Logger.debug(TAG, "onRightButtonClick: ");
                stopTimerByIndex(0);
                cancelTimerAlert(0);
                manager.notifyStopped("clock_timer_flashback_key");
                manager.removeFlashback("clock_timer_flashback_key");
            }
        });
    }

    public void setElapsedTime(long elapsedRealtime) {
        this.mElapsedRealtime = elapsedRealtime;
    }

    /**
     * Sets the flag directly, with no preference write, notification or Timer change.
     */
    public void setTimerPaused(int index, boolean isPause) {
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            timerEntry.mIsPause = isPause;
        }
    }

    public void setTimerCallback(TimerCallback timerCallback) {
        this.mTimerCallback = timerCallback;
    }

    /**
     * Sets the flag directly; unlike startTimer this schedules no ticks and no alert.
     */
    public void setTimerRunning(int index, boolean isStart) {
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            timerEntry.mIsStart = isStart;
        }
    }

    /**
     * Goes through setStatus, so the value is also persisted as "timer_id".
     */
    public void setTimerStatusAt(int index, int status) {
        TimerEntry timerEntry = this.mTimers.get(index);
        if (timerEntry != null) {
            timerEntry.setStatus(status);
        }
    }
}
