/*
 * Runs a stopwatch as a bound Android service. A daemon Timer posts tick messages to tickHandler
 * on the looper that built the service. Each tick adds the real time since the previous tick to
 * the total and to the current lap interval, then passes both to the listeners and to
 * StopWatchTimeStore. When the displayed second changes, the tick refreshes the notification and
 * saves both totals to shared preferences. start, pause, resume, reset and lap recording move the
 * status between 0 (reset), 1 (running) and 2 (paused) and save it with the lap list, so onCreate
 * can rebuild the state and keep counting after a restart. Notification actions arrive through
 * onStartCommand and are first offered as a local broadcast, and the service acts only when no
 * receiver takes them.
 */
package com.oplus.alarmclock.stopwatch;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.oplus.alarmclock.AlarmClockApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import alarm.util.AlarmActionDispatcher;
import alarm.util.AppStateUtils;
import alarm.util.BackgroundExecutor;
import alarm.util.DeviceUtils;
import alarm.util.FlashbackManager;
import alarm.util.PrefUtils;

import com.oplus.alarmclock.R;

import common.DeviceChecker;
import log.Logger;

import event.EventDispatcher;

import org.json.JSONObject;

import timing.ElapsedTimeListener;
import timing.IntervalTimeListener;
import timing.StopWatchNotificationManager;
import timing.StopWatchNotifier;
import timing.StopWatchTimeStore;
import timing.StopWatchTimeUtils;
import timing.TimeDiffCalculator;

/**
 * 秒表服务
 */
public class StopWatchService extends Service {
    /* 当前秒表状态 */
    public int status;

    /* 已计时的总时长 */
    public long elapsedTime;

    /* 秒表启动时的真实时间 */
    public long startRealtime;

    /* 上次累加计时时的真实时间 */
    public long lastElapsedRealtime;

    /* 上次刷新通知时的秒数 */
    public long lastSecond = 0L;

    /* 当前计次的间隔时间 */
    public long intervalTime;

    /* 间隔计时开始时的真实时间 */
    public long intervalStartRealtime;

    /* 上次累加间隔时间时的真实时间 */
    public long lastIntervalRealtime;

    /**
     * 秒表记录列表
     * key: item_title --- 01, 02,...
     * key: item_data --- 记录时的计时值
     * key: item_time_diff --- 与上一条记录的时间差
     */
    public List<Map<String, String>> records;

    /* 上次计次时的计时值，用于计算时间差 */
    public long lastRecordTime;

    /* 服务绑定器 */
    public IBinder binder;

    /* 定时器 */
    public Timer timer;

    /* 是否已暂停 */
    public boolean paused;

    /* 暂停时记下的补偿毫秒数，继续计时时补上 */
    public int pendingOffset;

    /* 占位数量 */
    public int placeholderCount;

    /* 当前记录 */
    public Map<String, String> currentRecord;

    /**
     * Set once start() has registered timeSetReceiver; onDestroy unregisters the receiver only
     * when this is true.
     */
    public boolean receiverRegistered = false;

    /* 秒表flashback数据保存 */
    public SharedPreferences flashbackPrefs;

    /**
     * Longest and shortest lap differences, kept as formatted strings and compared by parsing them
     * with StopWatchTimeUtils.parseTime; an empty string means no difference has been seen yet.
     */
    public String maxDuration = "";
    public String minDuration = "";
    /**
     * Both listeners are called from tickHandler on every tick with the current interval or total
     * in milliseconds, and onDestroy clears them.
     */
    public IntervalTimeListener intervalListener;
    public ElapsedTimeListener timeUpdateListener;
    /**
     * Title of the newest lap row, such as "03", used as the notification title; null after reset
     * and before any lap.
     */
    public String currentTitle = null;
    /**
     * Persisted under stopwatch_intercept_send; while true, postNotification shows nothing and
     * isActive reports false. Notification action 3 sets it, and resume and reset clear it.
     */
    public boolean interceptSend = false;
    /**
     * Local flag checked by startForegroundIfNeeded; updateNotificationState clears it when
     * StopWatchTimeUtils reports the foreground service is not running, so it is started again.
     */
    public boolean foregroundServiceStarted = false;

    /* 监听省电模式改变 */
    public ContentObserver powerSaveObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (status == 0) {
                // 秒表处于重置状态时不处理
                return;
            }
            boolean superPowerSaveMode = DeviceUtils.isSuperPowerSaveMode(StopWatchService.this);
            Logger.debug("StopWatchService", "onChange isSuperPowerSaveMode:" + superPowerSaveMode + " selfChange:" + selfChange);
            // In super power save mode the notification is dismissed through
            // StopWatchNotificationUtils, otherwise through the manager; in both cases it is then
            // rebuilt for the current title and status.
            if (superPowerSaveMode) {
                StopWatchNotificationUtils.dismiss(StopWatchService.this);
            } else {
                cancelNotification();
            }
            updateNotificationState(currentTitle, status, false);
        }
    };

    /* 计时任务 */
    public static class StopWatchTickTask extends TimerTask {
        /**
         * Set only by this task's own cancel(); once set, run() posts nothing more.
         */
        public boolean cancelled;
        public Handler handler;

        public StopWatchTickTask(Handler handler) {
            this.handler = handler;
            this.cancelled = false;
        }

        @Override
        public boolean cancel() {
            cancelled = true;
            return super.cancel();
        }

        @Override
        public void run() {
            // Runs on the Timer thread. Removing any queued 1111 message before sending keeps at
            // most one tick pending on the handler, and a late tick still counts the whole gap
            // because the handler measures elapsedRealtime.
            if (!cancelled) {
                handler.removeMessages(1111);
                handler.sendEmptyMessage(1111);
            }
        }
    }


    /**
     * Used as the callback of StopWatchNotificationUtils.update: a true argument removes the
     * notification, false posts it through postNotification.
     */
    public final void refreshNotification(String title, int status, boolean showNoAnimation) {
        if (showNoAnimation) {
            cancelNotification();
        } else {
            postNotification(title, status);
        }
    }

    /**
     * 更新闪回样式卡片里的秒表的状态，true为正在计时，false为暂停状态
     *
     * @param isTiming 是否正在计时
     */
    public void updateTimingStatus(boolean isTiming) {
        Logger.info("StopWatchService", "notificationTimingStatus " + isTiming);
        // Passes true, as the page does, so the card's realtime is written with the running flag.
        saveFlashbackStatus(isTiming, true);
    }

    /**
     * 暂停计时
     */
    public void pause() {
        // The flashback card is marked as not running before the status changes, with the current
        // realtime written into its data.
        updateTimingStatus(false);
        paused = true;
        status = 2;
        saveStatus(2);
        // timer is null when pause() runs from onCreate for a restored paused state, so
        // pendingOffset keeps its 0 there.
        if (timer != null) {
            Logger.info("StopWatchService", "pause");
            timer.cancel();
            tickHandler.removeMessages(1111);
            // Keeps the realtime since the last tick, not yet counted, which resume() adds to
            // both totals. For example, pausing 20 ms after the last tick stores 20.
            pendingOffset = (int) (SystemClock.elapsedRealtime() - lastElapsedRealtime);
        }
        updateNotificationState(currentTitle, status, false);
    }


    /**
     * 添加一条记录
     */
    public List<Map<String, String>> addRecord(String data, String timeDiff) {
        // Expects records to hold at least one row. Placeholder rows have the title " " and sit at
        // the end of the list, so the last one is dropped each time a real lap arrives until none
        // are left.
        Map<String, String> map = records.get(records.size() - 1);
        if (map.get("item_title").equals(" ")) {
            records.remove(records.size() - 1);
            placeholderCount--;
        }
        currentRecord = new HashMap<>();
        // The number is real rows plus one. For example, right after reset there are 3
        // placeholders and placeholderCount is 3; removing one leaves size 2 and count 2, giving
        // "01". The next lap leaves size 2 and count 1, giving "02".
        String itemTitle = String.format(Locale.getDefault(), "%02d", records.size() - placeholderCount + 1);

        Logger.debug("StopWatchService", "record: " + itemTitle + ", data: " + data + ", diff: " + timeDiff);
        String itemDiff = data;
        // The first lap shows its own total as its difference, because there is no earlier lap to
        // subtract.
        if (records.size() - placeholderCount + 1 != 1) {
            itemDiff = timeDiff;
        }
        currentRecord.put("item_title", itemTitle);
        currentRecord.put("item_data", data);
        currentRecord.put("item_time_diff", itemDiff);

        // Newest lap goes to index 0, so the list and its stored form run from newest to oldest.
        records.add(0, currentRecord);
        saveRecords(records);
        return records;
    }

    /**
     * 添加一条记录
     */
    public Map<String, String> addLapRecord(long lapTime) {
        // The difference is taken against lastRecordTime, the total at the previous lap, before
        // setRecordTime moves it to this lap. Swapping these steps would make every difference
        // zero. For example, a previous lap at 10000 ms and a total of 25000 ms now give a 15000
        // ms difference.
        TimeDiffCalculator timeDiffCalculator = new TimeDiffCalculator(lapTime, getApplicationContext());
        String formattedTime = timeDiffCalculator.getFormattedTime();
        String timeDiffLap = timeDiffCalculator.getTimeDiff(lastRecordTime);
        checkTimeDiffIfPresent(timeDiffLap);
        // Max and min are saved after checkTimeDiffIfPresent has compared this lap's difference
        // with them.
        saveMaxMinDuration(maxDuration, minDuration);
        setRecordTime(lapTime);
        Map<String, String> record = addRecord(formattedTime, timeDiffLap).get(0);
        currentTitle = record.get("item_title");
        // Card title built from the app title and the new lap number, stored for the flashback
        // card.
        String title = getResources().getString(R.string.StopWatch_Title) + " | " + String.format(getString(R.string.count_nums), currentTitle);
        FlashbackManager.getInstance().putString("clock_stopwatch_flashback_key", title);
        updateNotificationState(currentTitle, status, false);
        return record;
    }


    /**
     * 保存间隔计时值
     */
    public void saveIntervalTime(long intervalTime, boolean isClearTime) {
        // The interval is stored with the elapsedRealtime of the save, so onCreate can add the
        // time that passed before a restart.
        PrefUtils.saveLongWithOptions(this, "shared_prefs_alarm_app",
                "stopwatch_interval_data", intervalTime, false, isClearTime);
        PrefUtils.saveLongWithOptions(this, "shared_prefs_alarm_app",
                "stopwatch_interval_now", SystemClock.elapsedRealtime(), false, isClearTime);
    }


    /**
     * 保存记录
     */
    public final void saveRecords(List<Map<String, String>> mapList) {
        // Each row is written as title, data and difference, each followed by "#&#"; loadRecords
        // splits on the same marker and reads the parts back in groups of three.
        StringBuilder records = new StringBuilder();
        for (Map<String, String> map : mapList) {
            records.append(map.get("item_title"))
                    .append("#&#")
                    .append(map.get("item_data"))
                    .append("#&#")
                    .append(map.get("item_time_diff"))
                    .append("#&#");
        }
        PrefUtils.saveString(this, "shared_prefs_alarm_app",
                "stopwatch_records", records.toString());
    }


    /**
     * 保存总计时值
     */
    public void saveTotalTime(long totalTime, boolean isClearTime) {
        // Same pairing as saveIntervalTime: the total plus the realtime it was taken at, read back
        // by onCreate while the status is 1.
        PrefUtils.saveLongWithOptions(this, "shared_prefs_alarm_app",
                "stopwatch_data", totalTime, false, isClearTime);
        PrefUtils.saveLongWithOptions(this,
                "shared_prefs_alarm_app",
                "stopwatch_now",
                SystemClock.elapsedRealtime(),
                false,
                isClearTime);
    }


    /**
     * 保存当前秒表状态
     * 0：重置，1：计时中，2：暂停
     */
    public final void saveStatus(int status) {
        PrefUtils.saveInt(this, "shared_prefs_alarm_app",
                "stopwatch_status", status);
    }

    /**
     * Returns the stopwatch to status 0: stops ticking, zeroes the totals and last-lap time,
     * restores the placeholder rows, clears stored values and the notification, clears the
     * intercept flag and asks the foreground service to stop.
     */
    public void reset() {
        updateTimingStatus(false);
        paused = true;
        if (timer != null) {
            Logger.info("StopWatchService", "reposition");
            timer.cancel();
            // A tick already queued would add time to the zeroed total.
            tickHandler.removeMessages(1111);
        }
        elapsedTime = 0;
        // Placeholders are restored in memory and the stored values cleared at once, so a start
        // right after this is not overwritten by a late clear.
        resetRecords();
        setRecordTime(0L);
        status = 0;
        saveStatus(0);
        StopWatchNotificationUtils.dismiss(this);
        resetAllPrefs(this);

        StopWatchTimeStore.INSTANCE.setElapsedTime(0);
        cancelNotification();

        resetInterval();
        resetTimeRange();
        interceptSend = false;
        PrefUtils.saveBoolean(this, "shared_prefs_alarm_app",
                "stopwatch_intercept_send", false);
        stopForegroundService();
    }

    /**
     * 重置计时
     */
    public void resetInterval() {
        intervalTime = 0;
        // The in-memory interval is zeroed at once, and only the stored interval keys are cleared
        // on a background thread.
        BackgroundExecutor.execute(StopWatchService::clearIntervalPrefsAsync);
        StopWatchTimeStore.INSTANCE.setIntervalTime(0);
    }

    /**
     * Changes only the in-memory value; setRecordTime is the variant that also stores it.
     */
    public void resetRecordTime() {
        lastRecordTime = 0;
    }


    /**
     * 清除当前记录列表，并用占位项初始化列表
     */
    public void resetRecords() {
        // Three blank rows fill the list view; each new lap replaces one of them, and
        // placeholderCount counts those left.
        records = new ArrayList<>();
        Logger.info("StopWatchService", "resetRecord");
        for (int i = 0; i < 3; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("item_title", " ");
            map.put("item_data", " ");
            map.put("item_time_diff", " ");
            records.add(0, map);
        }
        placeholderCount = 3;
        currentTitle = null;
    }

    public void resetTimeRange() {
        // Clears both the fields and their stored copies, so loadMaxMinDuration finds nothing
        // after a reset.
        maxDuration = "";
        minDuration = "";
        saveMaxMinDuration("", "");
    }

    /**
     * 保存闪现样式卡片的数据
     *
     * @param isStartTiming 是否正在计时
     * @param isUpdateTimingStatus true：写入当前时间，false：沿用已保存的时间
     */
    public void saveFlashbackStatus(boolean isStartTiming, boolean isUpdateTimingStatus) {
        // Skipped when DeviceUtils.isExpVersion is true, and also when flashbackPrefs is null
        // before onCreate.
        if (!DeviceUtils.isExpVersion(AlarmClockApplication.getInstance())) {
            try {
                if (flashbackPrefs != null) {
                    long millis = SystemClock.elapsedRealtime();
                    JsonObject jsonObject = new JsonObject();
                    // true writes the current elapsedRealtime. false copies the realtime from the
                    // stored JSON, and if none is stored, parsing the empty string throws, the
                    // error is logged and nothing is written.
                    if (isUpdateTimingStatus) {
                        jsonObject.addProperty("realtime", "" + millis);
                    } else {
                        String flashbackJson = flashbackPrefs.getString(
                                "stopwatch_flashback_data_json", "");
                        JSONObject jsonObj = new JSONObject(flashbackJson);
                        jsonObject.addProperty("realtime",
                                jsonObj.getLong("realtime"));
                    }
                    jsonObject.addProperty("stopwatch_status", isStartTiming);
                    flashbackPrefs.edit().putString("stopwatch_flashback_data_json", jsonObject.toString()).apply();
                }
            } catch (Exception e) {
                Logger.error("StopWatchService", "saveStopWatchStatus error: " + e.getMessage());
            }
        }
    }

    /**
     * Writes through the application instance rather than this service, so it works from any
     * caller that reaches it.
     */
    public final void saveMaxMinDuration(String maxDuration, String minDuration) {
        AlarmClockApplication app = AlarmClockApplication.getInstance();
        PrefUtils.saveString(app, "shared_prefs_alarm_app",
                "stopwatch_max_duration",
                maxDuration);

        PrefUtils.saveString(app, "shared_prefs_alarm_app",
                "stopwatch_min_duration",
                minDuration);
    }

    /**
     * 设置间隔计时监听
     */
    public void setIntervalListener(IntervalTimeListener listener) {
        this.intervalListener = listener;
    }

    public void setTimeUpdateListener(ElapsedTimeListener listener) {
        this.timeUpdateListener = listener;
    }

    /**
     * Moves the base for the next lap difference and stores it, so onCreate can restore it after a
     * restart.
     */
    public void setRecordTime(long recordTime) {
        lastRecordTime = recordTime;
        PrefUtils.saveLong(this, "shared_prefs_alarm_app",
                "stopwatch_last_record_time_preference", recordTime);
    }

    /**
     * Returned by onBind; a bound client calls getService() to reach this service and call its
     * public methods directly.
     */
    public static class StopWatchBinder extends Binder {
        public final StopWatchService service;

        public StopWatchBinder(StopWatchService service) {
            this.service = service;
        }

        public StopWatchService getService() {
            return service;
        }
    }

    /**
     * True while running or paused, unless notifications are being intercepted.
     */
    public boolean isActive() {
        if (interceptSend) {
            return false;
        }
        return status == 1
                || status == 2;
    }

    /**
     * Shows the content held in StopWatchTimeStore; does nothing while interceptSend is set.
     */
    public final void postNotification(String title, int status) {
        if (interceptSend) {
            return;
        }
        StopWatchNotificationManager.INSTANCE.showNotification(getApplicationContext(), title,
                StopWatchTimeStore.INSTANCE.getNotificationContent(), status);
    }

    public void updateNotificationState(String title, int status, boolean showNoAnimation) {
        boolean foregroundRequired = DeviceChecker.isForegroundServiceRequired();
        StopWatchNotifier stopWatchTimes = StopWatchTimeStore.INSTANCE.getNotifier();
        // In foreground mode there is no callback; the notification is posted directly. Otherwise
        // the utility decides and calls back, and a true argument cancels the notification
        // instead.
        StopWatchNotificationUtils.RefreshCallback callback = foregroundRequired ? null : cancel -> refreshNotification(title, status, cancel);
        StopWatchNotificationUtils.update(StopWatchService.this, title, status, stopWatchTimes, showNoAnimation, callback);
        if (foregroundRequired) {
            postNotification(title, status);
        }

        // StopWatchTimeUtils holds the shared flag that startForegroundIfNeeded sets, so a false
        // value there makes the local flag false too, and the call below can start the service
        // again.
        if (!StopWatchTimeUtils.isForegroundServiceStarted()) {
            // 前台服务未在运行时重新启动
            foregroundServiceStarted = false;
            startForegroundIfNeeded();
        }

    }

    /**
     * Begins counting from the current elapsedTime without zeroing it, which onCreate relies on
     * when it restores a running stopwatch.
     */
    public void start() {
        updateTimingStatus(true);
        startRealtime = SystemClock.elapsedRealtime();
        lastElapsedRealtime = startRealtime;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // Listens for wall-clock changes, accepting them only from senders with the named
        // permission, and delivers them on the main thread because no scheduler is given.
        registerReceiver(timeSetReceiver, intentFilter, "oppo.permission.OPPO_COMPONENT_SAFE", null,
                Context.RECEIVER_EXPORTED);
        receiverRegistered = true;
        paused = false;
        status = 1;
        saveStatus(1);

        // Daemon timer whose first tick comes at once and then every getTimerPeriod()
        // milliseconds.
        timer = new Timer(true);
        timer.schedule(new StopWatchTickTask(tickHandler), 0, getTimerPeriod());
        Logger.info("StopWatchService", "start");

        // 1112 updates the totals and listeners at once, without the notification refresh or
        // saving that a 1111 tick does.
        tickHandler.sendEmptyMessage(1112);
        updateNotificationState(currentTitle, status, false);
        startForegroundIfNeeded();
    }

    /**
     * Starts the interval measurement at the current realtime; the next tick adds from here.
     */
    public void startIntervalTiming() {
        intervalStartRealtime = SystemClock.elapsedRealtime();
        lastIntervalRealtime = intervalStartRealtime;
    }

    /* 启动前台服务 */
    public void startForegroundIfNeeded() {
        // Proceeds only when a foreground service is required and has not already been started.
        if (!DeviceChecker.isForegroundServiceRequired() || foregroundServiceStarted) {
            return;
        }

        Intent serviceIntent = new Intent(this, StopWatchForegroundService.class); // 启动服务
        // Uses startForegroundService when AlarmActionDispatcher reports support, otherwise a
        // plain startService.
        if (AlarmActionDispatcher.supportsForegroundService()) {
            Logger.debug("StopWatchService", "start StopWatchForegroundService");
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }

        // Both the local and the shared flag are set, so later calls return early until one of
        // them is cleared.
        foregroundServiceStarted = true;
        StopWatchTimeUtils.setForegroundServiceStarted(true);
    }

    /**
     * Stopping is requested by posting an event rather than by stopping the service here, and only
     * the local flag is cleared.
     */
    public void stopForegroundService() {
        if (DeviceChecker.isForegroundServiceRequired() && foregroundServiceStarted) {
            Logger.debug("StopWatchService", "stop StopWatchForegroundService");
            EventDispatcher.Companion.getInstance().post("stop_stopwatch_foreground_service", true);
            foregroundServiceStarted = false;
        }
    }

    /**
     * Time spent paused is not counted: both realtime bases move to now, and only the
     * pendingOffset kept by pause() is added.
     */
    public void resume() {
        updateTimingStatus(true);
        startRealtime = SystemClock.elapsedRealtime();
        lastElapsedRealtime = startRealtime;
        // The reference is replaced without cancel here; pause() and timeSetReceiver cancel the
        // old timer before this runs.
        if (timer != null) {
            timer = null;
        }
        intervalStartRealtime = SystemClock.elapsedRealtime();
        lastIntervalRealtime = intervalStartRealtime;
        timer = new Timer(true);
        // For example, a total of 12000 ms with an offset of 20 continues from 12020, and the
        // interval gets the same 20.
        elapsedTime += pendingOffset;
        intervalTime += pendingOffset;
        pendingOffset = 0;
        timer.schedule(new StopWatchTickTask(tickHandler), 0, getTimerPeriod());
        paused = false;
        status = 1;
        saveStatus(1);
        Logger.info("StopWatchService", "toContinue");
        tickHandler.sendEmptyMessage(1112);
        interceptSend = false;
        PrefUtils.saveBoolean(this, "shared_prefs_alarm_app",
                "stopwatch_intercept_send", false);
        updateNotificationState(currentTitle, status, false);
    }

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * service and runs every tick there.
     */
    public Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /* 更新秒表界面 */
            if (1111 == msg.what) {
                // Both totals add the same realtime gap and both bases move to now, so no gap is
                // counted twice.
                long realTimeNow = SystemClock.elapsedRealtime();
                elapsedTime += realTimeNow - lastElapsedRealtime;
                lastElapsedRealtime = realTimeNow;
                intervalTime += realTimeNow - lastIntervalRealtime;
                lastIntervalRealtime = realTimeNow;
                if (timeUpdateListener != null) {
                    timeUpdateListener.onElapsedTimeChanged(elapsedTime);
                }
                if (intervalListener != null) {
                    intervalListener.onIntervalTimeChanged(intervalTime);
                }
                // Second within the current minute. For example, 125400 ms gives 125400 % 60000 =
                // 5400, then 5400 / 1000 = 5.
                long second = (elapsedTime % 60000L) / 1000L;
                StopWatchTimeStore.INSTANCE.setElapsedTime(elapsedTime);
                StopWatchTimeStore.INSTANCE.setIntervalTime(intervalTime);

                // Notification refresh and saving happen only when the second changes, not on
                // every tick of about 31 ms.
                if (lastSecond != second) {
                    lastSecond = second;
                    updateNotificationState(currentTitle, status, true);
                    // A tick already queued when pause() ran does not overwrite the stored totals.
                    if (!paused) {
                        saveTotalTime(elapsedTime, false);
                        saveIntervalTime(intervalTime, false);
                    }
                }
                return;
            }
            if (1112 == msg.what) {
                long realTimeNow = SystemClock.elapsedRealtime();
                elapsedTime += realTimeNow - lastElapsedRealtime;
                lastElapsedRealtime = realTimeNow;
                if (timeUpdateListener != null) {
                    timeUpdateListener.onElapsedTimeChanged(elapsedTime);
                }
                intervalTime += realTimeNow - lastIntervalRealtime;
                lastIntervalRealtime = realTimeNow;
                if (intervalListener != null) {
                    intervalListener.onIntervalTimeChanged(intervalTime);
                }
            }
        }
    };

    /**
     * Sends STOPWATCH_REFRESH with the action type; LocalBroadcastManager returns true only if at
     * least one receiver matched.
     */
    public final boolean sendRefreshBroadcast(int type) {
        Context context = getApplicationContext();
        Intent intent = new Intent("STOPWATCH_REFRESH");
        intent.putExtra("stopwatch_action_type", type);
        return LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 系统时间被修改时重新开始计时
     */
    public BroadcastReceiver timeSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored while paused. While running, the timer is stopped and resume() starts a new
            // one with fresh realtime bases.
            if (paused) {
                return;
            }
            if (timer != null) {
                timer.cancel();
            }
            resume();
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Binder and flashback prefs are set up first, because start() and pause() below write
        // flashback data through flashbackPrefs.
        binder = new StopWatchBinder(this);
        flashbackPrefs = getSharedPreferences("flashback_state_store", Context.MODE_PRIVATE);
        status = loadStatus();
        records = loadRecords();
        // The total at the last lap, so a lap after a restart is measured from it.
        lastRecordTime = PrefUtils.getLongPref(this, "shared_prefs_alarm_app",
                "stopwatch_last_record_time_preference", 0L);
        interceptSend = PrefUtils.getBooleanPref(this, "shared_prefs_alarm_app",
                "stopwatch_intercept_send", false);
        Logger.info("StopWatchService", "onCreate: " + status
                + " mIsInterceptSend: " + interceptSend);

        // Running before the restart: the totals are rebuilt from the stored values and the
        // realtime of their last save.
        if (status == 1) {
            long timeNow = SystemClock.elapsedRealtime();
            long lastTimeNow = PrefUtils.getLongPref(this, "shared_prefs_alarm_app",
                    "stopwatch_now", 0L);
            long savedElapsedTime = PrefUtils.getLongPref(this, "shared_prefs_alarm_app",
                    "stopwatch_data", 0L);
            long startTime = PrefUtils.getLongPref(this, "shared_prefs_alarm_app",
                    "stopwatch_interval_now", 0L);
            long savedIntervalTime = PrefUtils.getLongPref(this, "shared_prefs_alarm_app",
                    "stopwatch_interval_data", 0L);

            // For example, 30000 ms stored at stopwatch_now 100000 and a current realtime of
            // 105000 give 35000 ms. A current realtime not above the stored one, as after a
            // reboot, keeps just the stored 30000.
            if (timeNow > lastTimeNow) {
                elapsedTime = savedElapsedTime + timeNow - lastTimeNow;
            } else {
                elapsedTime = savedElapsedTime;
            }
            if (timeNow > startTime) {
                // Same rule for the interval: stored interval plus the realtime passed since
                // stopwatch_interval_now was saved.
                intervalTime = timeNow + savedIntervalTime - startTime;
            } else {
                intervalTime = savedIntervalTime;
            }
            // Replaces intervalTime with total minus newest lap only when the stored interval is
            // 0.
            computeIntervalTime(savedIntervalTime);
            StopWatchTimeStore.INSTANCE.setIntervalTime(intervalTime);
            StopWatchTimeStore.INSTANCE.setElapsedTime(elapsedTime);
            // start() resets lastElapsedRealtime to now, so the restored total is continued rather
            // than counted again.
            start();
            if (!records.isEmpty()) {
                startIntervalTiming();
            }
        } else if (status == 2) {
            elapsedTime = PrefUtils.getLongPref(this, "shared_prefs_alarm_app",
                    "stopwatch_data", 0L);
            intervalTime = PrefUtils.getLongPref(this, "shared_prefs_alarm_app",
                    "stopwatch_interval_data", 0L);
            computeIntervalTime(intervalTime);
            StopWatchTimeStore.INSTANCE.setIntervalTime(intervalTime);
            StopWatchTimeStore.INSTANCE.setElapsedTime(elapsedTime);
            // Paused before the restart: stored totals are used unchanged, and pause() saves
            // status 2 again and marks the card as not running.
            pause();
        } else {
            // Reset state: the stored max, min and last-lap time are cleared on a background
            // thread.
            BackgroundExecutor.execute(this::clearLastRecordTime);
        }
        pendingOffset = 0;
        currentRecord = null;
        loadMaxMinDuration();
        // Registration is undone in onDestroy with the same observer object.
        DeviceUtils.registerSuperPowerSaveObserver(this, powerSaveObserver);
    }

    /**
     * 清除最大/最小时长和上次记录时间
     */
    public final void clearLastRecordTime() {
        // Runs on BackgroundExecutor when onCreate finds status 0.
        resetTimeRange();
        PrefUtils.saveLong(this, "shared_prefs_alarm_app",
                "stopwatch_last_record_time_preference", 0L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("StopWatchService", "onDestroy()");
        try {
            // timeSetReceiver is nulled after unregistering, so this block relies on
            // receiverRegistered rather than on the receiver field.
            if (receiverRegistered) {
                unregisterReceiver(timeSetReceiver);
                timeSetReceiver = null;
            }
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            Logger.error("StopWatchService", "Exception", e);
        }
        timeUpdateListener = null;
        intervalListener = null;
        cancelNotification();
        currentTitle = null;
        DeviceUtils.unregisterSuperPowerSaveObserver(this, powerSaveObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An action type of -1, or a null intent, leaves the stopwatch untouched.
        if (intent != null) {
            int actionType = intent.getIntExtra("stopwatch_action_type", -1);
            if (actionType != -1) {
                handleNotificationAction(actionType);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    public void cancelNotification() {
        StopWatchNotificationManager.INSTANCE.cancelNotification(getApplicationContext());
    }

    /**
     * An empty difference leaves max and min as they are.
     */
    public final void checkTimeDiffIfPresent(String timeDiff) {
        if (TextUtils.isEmpty(timeDiff)) {
            return;
        }
        checkTimeDiff(timeDiff);
    }

    public final void checkTimeDiff(String timeDiff) {
        // The first difference seen sets both max and min, so the comparisons below change nothing
        // for it.
        if (TextUtils.isEmpty(minDuration)) {
            minDuration = timeDiff;
        }
        if (TextUtils.isEmpty(maxDuration)) {
            maxDuration = timeDiff;
        }
        Logger.debug("StopWatchService", "checkTimeDiff timeDiff==" + timeDiff
                + "mMaxTime=" + maxDuration
                + "mMinTime=" + minDuration);
        // Values are compared in parsed form. For example, with max and min both parsing to 15000,
        // a difference parsing to 9000 becomes the new min and max stays.
        long time = StopWatchTimeUtils.parseTime(this, timeDiff);
        long maxTime = StopWatchTimeUtils.parseTime(this, maxDuration);
        long minTime = StopWatchTimeUtils.parseTime(this, minDuration);

        Logger.debug("StopWatchService", "checkTimeDiff22== time==" + time
                + "maxTime=" + maxTime
                + "minTime=" + minTime);

        if (time > maxTime) {
            maxDuration = timeDiff;
        }
        if (time < minTime) {
            minDuration = timeDiff;
        }
        Logger.debug("StopWatchService", "checkTimeDiff33== timeDiff==" + timeDiff
                + "mMaxTime=" + maxDuration
                + "mMinTime=" + minDuration);
    }

    /**
     * Tick period in milliseconds: 40 when AppStateUtils.useSlowRefresh is true, otherwise 31.
     */
    public final int getTimerPeriod() {
        if (AppStateUtils.useSlowRefresh(this)) {
            return 40;
        }
        return 31;
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    public List<Map<String, String>> loadRecords() {
        String recordData = PrefUtils.getStringPref(this, "shared_prefs_alarm_app",
                "stopwatch_records", "");
        // String.split drops trailing empty strings, so a stored list ending in "#&#" splits into
        // a whole number of three-part rows.
        String[] fields = recordData.split("#&#");

        // Covers an empty store, where split returns one empty part, by falling back to three
        // placeholder rows.
        if (fields.length < 3) {
            resetRecords();
            return records;
        }
        // The first part is the title of the newest row, or " " when that row is a placeholder.
        currentTitle = fields[0];
        if (records == null) {
            records = new ArrayList<>();
        }
        records.clear();
        boolean isFill = false;
        // Reads whole triples only; the condition stops before a group with fewer than three
        // parts.
        for (int i = 0; i + 2 <= fields.length - 1; i += 3) {
            Map<String, String> map = new HashMap<>();
            map.put("item_title", fields[i]);
            map.put("item_data", fields[i + 1]);
            map.put("item_time_diff", fields[i + 2]);
            Logger.debug("StopWatchService", "fields[i]: " + fields[i]
                    + ",fields[i + 1]:" + fields[i + 1]
                    + ",fields[i + 2]:" + fields[i + 2]);
            records.add(map);
            // The first placeholder's row index fixes the count left. For example, with rows [01,
            // " ", " "] the first placeholder is at part 3, row 1, so placeholderCount becomes 3 -
            // 1 = 2. With no placeholder row, the field keeps its value.
            if (fields[i].equals(" ") && !isFill) {
                placeholderCount = 3 - i / 3;
                isFill = true;
            }
        }
        return records;
    }

    /**
     * Defaults to 0, the reset state, when nothing is stored.
     */
    public final int loadStatus() {
        return PrefUtils.getIntPref(this, "shared_prefs_alarm_app",
                "stopwatch_status", 0);
    }

    public final void loadMaxMinDuration() {
        AlarmClockApplication app = AlarmClockApplication.getInstance();
        maxDuration = PrefUtils.getStringPref(app, "shared_prefs_alarm_app",
                "stopwatch_max_duration", "");
        minDuration = PrefUtils.getStringPref(app, "shared_prefs_alarm_app",
                "stopwatch_min_duration", "");

        // With no stored max, both bounds are rebuilt from the loaded rows, skipping blank
        // placeholder differences.
        if (records.size() >= 3 && TextUtils.isEmpty(maxDuration)) {
            for (Map<String, String> recordMap : records) {
                String timeDiff = recordMap.get("item_time_diff");
                if (!TextUtils.isEmpty(timeDiff.trim())) {
                    checkTimeDiff(timeDiff);
                }
            }
        }
    }


    /**
     * Action 1 toggles running and paused, action 2 records a lap while running or resets while
     * paused, and action 3 turns on notification intercept.
     */
    public final void handleNotificationAction(int actionType) {
        Logger.info("StopWatchService", "handleNotificationAction type" + actionType);
        switch (actionType) {
            case 1:
                // When a receiver in the app takes the broadcast, it handles the action and the
                // service does nothing more here.
                if (sendRefreshBroadcast(actionType)) {
                    Logger.info("StopWatchService", "broadcast is active,so don`t handle services action!");
                    return;
                }
                int currentStatus = status;
                if (currentStatus == 1) {
                    pause();
                } else if (currentStatus == 2) {
                    resume();
                }
                break;
            case 2:
                if (sendRefreshBroadcast(actionType)) {
                    Logger.info("StopWatchService", "broadcast is active,don`t handle services action!");
                    return;
                }
                currentStatus = status;
                if (currentStatus == 1) {
                    // Records the lap at the total last stored in StopWatchTimeStore, then starts
                    // the next interval from zero at the current realtime.
                    addLapRecord(StopWatchTimeStore.INSTANCE.getElapsedTime());
                    resetInterval();
                    startIntervalTiming();
                } else if (currentStatus == 2) {
                    reset();
                }
                break;
            case 3:
                // Persisted so onCreate can restore the intercept state after a restart.
                interceptSend = true;
                PrefUtils.saveBoolean(this, "shared_prefs_alarm_app",
                        "stopwatch_intercept_send", true);
                break;
            default:
                break;
        }
    }

    /**
     * When the stored interval is 0 and rows exist, the interval is rebuilt as the total minus the
     * newest row's total. For example, a total of 50000 ms and a newest lap at 42000 ms give 8000.
     */
    public final void computeIntervalTime(long savedIntervalTime) {
        if (!records.isEmpty() && savedIntervalTime == 0) {
            String data = records.get(0).get("item_data");
            intervalTime = elapsedTime - StopWatchTimeUtils.parseTime(getApplicationContext(), data);
        }
        Logger.debug("StopWatchService",
                "intervalTimeParse = " + savedIntervalTime
                        + "=mData.isEmpty()=" + records.isEmpty()
                        + "mCountIntervalTime = " + intervalTime);
    }

    /**
     * Static wrapper so resetInterval can pass it to BackgroundExecutor as a method reference.
     */
    public static void clearIntervalPrefsAsync() {
        clearIntervalPrefs(AlarmClockApplication.getInstance());
    }

    @SuppressLint("CommitPrefEdits")
    public static void resetAllPrefs(Context context) {
        PrefUtils.saveLong(AlarmClockApplication.getInstance(),
                "shared_prefs_alarm_app",
                "stopwatch_data", 0L);
        PrefUtils.saveLong(AlarmClockApplication.getInstance(),
                "shared_prefs_alarm_app",
                "stopwatch_now", 0L);
        PrefUtils.saveInt(AlarmClockApplication.getInstance(),
                "shared_prefs_alarm_app",
                "stopwatch_status", 0);
        PrefUtils.saveString(AlarmClockApplication.getInstance(),
                "shared_prefs_alarm_app",
                "stopwatch_records", "");
        // 重置存储的间隔时间
        PrefUtils.saveLong(AlarmClockApplication.getInstance(),
                "shared_prefs_alarm_app",
                "stopwatch_interval_now", 0L);
        PrefUtils.saveLong(AlarmClockApplication.getInstance(),
                "shared_prefs_alarm_app",
                "stopwatch_interval_data", 0L);
        Logger.debug("StopWatchService", "resetAllStopWatchStatus end.");
    }

    /**
     * Zeroes only the stored interval value and its realtime; in-memory fields are not touched.
     */
    public static void clearIntervalPrefs(Context context) {
        PrefUtils.saveLong(AlarmClockApplication.getInstance(), "shared_prefs_alarm_app",
                "stopwatch_interval_now", 0L);

        PrefUtils.saveLong(AlarmClockApplication.getInstance(), "shared_prefs_alarm_app",
                "stopwatch_interval_data", 0L);
    }
}
