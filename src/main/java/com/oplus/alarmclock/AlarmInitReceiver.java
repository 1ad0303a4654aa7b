/*
 * Handles boot, time, timezone, locale, next-alert, recover and shutdown broadcasts on a
 * background executor, keeping each broadcast alive with goAsync and a partial wake lock until the
 * task's finally block releases them. A per-broadcast ReceiverHandler gates a self-kill request:
 * non-boot broadcasts block it, time, timezone and locale changes unblock it, and a full boot
 * sends the kill request either after backup restore or at once. killSelfIfIdle ends the process
 * only when no alarm service, live activity, imminent alarm, pending city init, settings veto or
 * busy clock state remains.
 */
package com.oplus.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.oplus.alarmclock.alarmclock.AlarmStateManager;
import com.oplus.alarmclock.alert.AlarmKlaxon;
import com.oplus.alarmclock.alert.AlarmService;
import com.oplus.alarmclock.globalclock.DefaultCityInitService;
import com.oplus.alarmclock.stopwatch.StopWatchService;
import com.oplus.alarmclock.timer.TimerService;

import backup.AlarmBackupHelper;
import backup.AlarmStateRestorer;
import backup.SyncScheduler;
import backup.TaskCallbacks;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import alarm.util.BackgroundExecutor;
import alarm.util.ClockStateHelper;
import alarm.util.AppStateUtils;
import alarm.util.PrefUtils;
import alarm.util.TimeoutMonitor;
import alarm.util.WeakReferenceHandler;

import locale.LocaleChangeHandler;

import log.Logger;

import trace.StartupTracer;

import alarm.AlarmDbHelper;
import alarms.AlarmRepository;
import alarms.AlarmRescheduler;
import alarm.AlarmSchedule;
import timer.floating.TimerWakeLock;

import settings.SettingsManager;

import sync.AlarmBootHelper;
import sync.ClockStateSyncer;
import sync.PolicyHolder;

public class AlarmInitReceiver extends BroadcastReceiver {

    /**
     * Replaced by a fresh handler on every onReceive, so its blocked flag starts false for each
     * broadcast.
     */
    public ReceiverHandler handler;

    /**
     * Context of the latest broadcast, kept so killSelfIfIdle and the backup check can use it
     * after onReceive returns.
     */
    public Context context;

    /**
     * Turns three message codes into a gate: BLOCK and UNBLOCK flip the blocked flag, and a kill
     * request calls killSelfIfIdle only while the gate is open; unknown codes are ignored.
     */
    public static class ReceiverHandler extends WeakReferenceHandler<AlarmInitReceiver> {
        private static final int MSG_TRIGGER_KILL_SELF = 101;
        private static final int MSG_BLOCK_CHANNEL = 102;
        private static final int MSG_UNBLOCK_CHANNEL = 103;

        // 消息通道阻塞状态，仅在 handler 消息处理链路上访问，无需额外同步
        public boolean blocked;

        public ReceiverHandler(AlarmInitReceiver owner) {
            super(owner);
        }

        @Override
        public void handleMessage(@NonNull Message msg, AlarmInitReceiver owner) {
            switch (msg.what) {
                case MSG_BLOCK_CHANNEL:
                    blocked = true;
                    break;
                case MSG_UNBLOCK_CHANNEL:
                    blocked = false;
                    break;
                case MSG_TRIGGER_KILL_SELF:
                    // A kill request that arrives while blocked is consumed and dropped, not
                    // retried after a later UNBLOCK.
                    if (!blocked) {
                        owner.killSelfIfIdle();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 根据当前状态决定是否应当终止自身进程。
     */
    public final void killSelfIfIdle() {
        // Starts as true only when AlarmService is not running and no activity is alive; each
        // following check can only veto it, so every check must pass for the process to end.
        boolean shouldKillSelf = !AlarmService.sRunning && AlarmClockApplication.getActivityCountValue() <= 0;
        // 没有一分钟之内要响起的闹钟
        if (hasAlarmWithinMinute(context)) {
            shouldKillSelf = false;
        }
        if (!PrefUtils.isDefaultCityInited(context)) {
            shouldKillSelf = false;
        }
        if (!SettingsManager.getInstance().canKillSelf(context)) {
            shouldKillSelf = false;
        }
        if (ClockStateHelper.isBusy(context)) {
            shouldKillSelf = false;
        }
        Logger.debug("AlarmInitReceiver", "killSelf ? " + (shouldKillSelf ? "YES!" : "NO!"));
        if (shouldKillSelf) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Returns true as soon as any schedule's trigger time is at most 60000 ms after now, which
     * also covers trigger times already past; a trigger 30 s ahead gives 30000 and counts, while
     * one 90 s ahead gives 90000 and does not. A null or empty list returns false.
     */
    public static boolean hasAlarmWithinMinute(Context context) {
        List<AlarmSchedule> alarms = AlarmRepository.getSchedules(context);
        if (alarms == null || alarms.isEmpty()) {
            return false;
        }
        long nowMillis = Calendar.getInstance().getTimeInMillis();
        for (AlarmSchedule schedule : alarms) {
            if (AlarmRepository.getTriggerTime(schedule) - nowMillis <= DateUtils.MINUTE_IN_MILLIS) {
                return true;
            }
        }
        return false;
    }

    public final void startDefaultCityInit(Context context) {
        // Starts DefaultCityInitService only while the default city is not yet initialized, so
        // later boots skip it.
        if (!PrefUtils.isDefaultCityInited(context)) {
            Intent cityInit = new Intent(context, DefaultCityInitService.class);
            context.startService(cityInit);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Saved before any work, so the background task and killSelfIfIdle see this broadcast's
        // context.
        this.context = context;
        TimeoutMonitor.begin(context, "AlarmInitReceiver");
        final String action = intent.getAction();
        Logger.verbose("AlarmInitReceiver", "AlarmInitReceiver receive: " + action + ";" + hashCode());
        // goAsync lets the broadcast outlive onReceive; the finally block in the background task
        // is what finishes it.
        final PendingResult result = goAsync();
        try {
            // A wake lock failure is only logged, and the work still runs without it.
            TimerWakeLock.acquirePartialWakeLock(context);
        } catch (Exception e) {
            Logger.warn("AlarmInitReceiver", "Failed to acquire wake lock: " + e.getMessage());
        }
        handler = new ReceiverHandler(this);
        // For every non-boot action, any pending kill request is removed and the gate is blocked,
        // so a self-kill cannot run while this broadcast is handled.
        if (!(Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action))) {
            handler.removeMessages(ReceiverHandler.MSG_TRIGGER_KILL_SELF);
            // 非开机广播：阻塞自杀消息通道
            handler.sendEmptyMessage(ReceiverHandler.MSG_BLOCK_CHANNEL);
        }

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The try/finally makes sure the broadcast is finished, the wake lock released and
                // the timeout watch ended even if a step throws.
                try {
                AlarmStateManager.initialize(context);
                if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                        || Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)
                        || Intent.ACTION_TIME_CHANGED.equals(action)
                        || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                        || Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                    // LOCKED_BOOT_COMPLETED marks direct boot, and bootCompleted is true for
                    // either boot action.
                    final boolean isDirectBoot = Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action);
                    final boolean bootCompleted = Intent.ACTION_BOOT_COMPLETED.equals(action) || isDirectBoot;
                    if (bootCompleted) {
                        TimerService.resetTimerStatus(context);
                        startDefaultCityInit(context);
                        StopWatchService.resetAllPrefs(context);

                        AlarmBootHelper.onBoot(context);
                    }

                    if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                        LocaleChangeHandler.onLocaleChanged(context);
                    }
                    // Only the full BOOT_COMPLETED marks the start-up tracer and resets and
                    // reloads the alarm database cache.
                    if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                        StartupTracer.mark(1);
                        AlarmDbHelper.resetCache();
                        AlarmDbHelper.reload(context);
                    }

                    if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                        // The new zone id comes from the broadcast's time-zone extra and becomes
                        // the process default before ClockStateHelper handles the change.
                        String tz = intent.getStringExtra("time-zone");
                        TimeZone.setDefault(TimeZone.getTimeZone(tz));
                        Logger.debug("AlarmInitReceiver", "timezone change : " + tz);
                        ClockStateHelper.handleTimeZoneChange(context);
                    }

                    // Runs for all five boot, time, timezone and locale actions.
                    PolicyHolder.INSTANCE.refresh(true);

                    if (bootCompleted) {
                        ClockStateSyncer.sync(context, action, true);

                        // Full boot: with a backup, restore first and send the kill request when
                        // the scheduled sync reports success or failure; without a backup, send it
                        // at once.
                        if (!isDirectBoot) {
                            // 存在备份时走恢复链路，否则直接触发自杀检查
                            if (AlarmBackupHelper.hasBackup(AlarmInitReceiver.this.context)) {
                                AlarmStateRestorer.restore(context, null);
                                SyncScheduler.schedule(context, new TaskCallbacks.TaskCallback() {
                                    @Override
                                    public void onSuccess() {
                                        AlarmInitReceiver.this.handler.sendEmptyMessage(ReceiverHandler.MSG_TRIGGER_KILL_SELF);
                                    }

                                    @Override
                                    public void onFailure(@NonNull Throwable throwable) {
                                        AlarmInitReceiver.this.handler.sendEmptyMessage(ReceiverHandler.MSG_TRIGGER_KILL_SELF);
                                    }
                                });
                            } else {
                                AlarmInitReceiver.this.handler.sendEmptyMessage(ReceiverHandler.MSG_TRIGGER_KILL_SELF);
                            }
                        } else {
                            // 直启（FBE）模式
                            PrefUtils.clearNotifyPrefs(context, null, null, true, true);
                            // Direct boot reschedules alarms after the notification prefs are
                            // cleared and sends no kill request.
                            new AlarmRescheduler().reschedule(context, Boolean.TRUE);
                        }
                    } else {
                        // Time, timezone and locale changes reopen the gate after updating alarm
                        // state; all but the locale change also reschedule alarms.
                        AlarmStateManager.onTimeChanged(context, action);
                        AlarmInitReceiver.this.handler.sendEmptyMessage(ReceiverHandler.MSG_UNBLOCK_CHANNEL);
                        if (!Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                            new AlarmRescheduler().reschedule(context, Boolean.TRUE);
                        }
                    }
                } else if ("com.oppo.alarmclock.alarmclock.SET_NEXT_ALERT".equals(action)
                        || "com.oplus.alarmclock.alarmclock.SET_NEXT_ALERT".equals(action)
                        || "com.oplus.alarmclock.recover".equals(action)) {
                    // Both SET_NEXT_ALERT action names and the recover action refresh the next
                    // alert; only recover also runs the recovery.
                    AlarmStateManager.updateNextAlert(context);
                    if ("com.oplus.alarmclock.recover".equals(action)) {
                        AlarmStateManager.recover(context);
                    }
                } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                    // 关机时停止闹钟
                    AlarmKlaxon.stop(context);
                    Logger.debug("AlarmInitReceiver", "setLauncherStateReceiverEnabled onReceive false");
                    // 保存这次关机的时间戳
                    PrefUtils.saveLong(context, "shared_prefs_alarm_app",
                            "last_time_millis", System.currentTimeMillis());
                    Logger.debug("AlarmInitReceiver", "run: save timemillis");
                    // Runs after the shutdown time has been saved under last_time_millis in
                    // shared_prefs_alarm_app.
                    AlarmBootHelper.onShutdown(context);
                }
                } finally {
                // 结束异步广播并释放唤醒锁
                result.finish();
                TimerWakeLock.releasePartialLockAndCancelTimeout();
                TimeoutMonitor.end(context, "AlarmInitReceiver");
                }
            }
        });

        Logger.debug("AlarmInitReceiver", "onReceive end");
    }
}
