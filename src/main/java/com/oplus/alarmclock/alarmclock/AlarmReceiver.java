/*
 * Routes alarm-related broadcasts by their action string. Old and new package prefixes for the
 * same action share one branch. Most branches forward to AlarmActionDispatcher, AlarmEngine,
 * AlarmDbHelper or FluidLiveUpdateHelper and return. The cancel-snooze branch reads the schedule
 * parcel from the intent. It either cancels the upcoming occurrence or cancels the snooze, then
 * refreshes stored state and records the event. A null action is ignored, and unknown actions are
 * logged.
 */
package com.oplus.alarmclock.alarmclock;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oplus.alarmclock.AlarmClockApplication;
import com.oplus.alarmclock.alarmclock.fluid.FluidLiveUpdateHelper;

import alarm.util.AlarmActionDispatcher;
import app.spotify.EventTracker;
import alarm.util.AlarmQueueHelper;
import alarm.util.DateFormatter;
import alarm.util.PrefUtils;

import log.Logger;

import engine.AlarmEngine;

import alarm.Alarm;
import alarm.AlarmDbHelper;
import alarmdata.AlarmRingDispatcher;
import alarm.AlarmSchedule;

import ringutils.AlarmRingUtils;

public class AlarmReceiver extends BroadcastReceiver {
    public static void clearAlarmQueue() {
        // Uses the application instance as context rather than a caller-supplied one.
        AlarmQueueHelper.clearQueue(AlarmClockApplication.getInstance());
    }

    public static void dismissMissedNotification(Intent intent) {
        try {
            int notificationId = intent.getIntExtra("miss_notification_id", 0);
            // An id of 0, which is also the default when the extra is absent, is treated as no
            // notification. Other ids clear their prefs under the decimal string key.
            if (0 != notificationId) {
                PrefUtils.clearNotifyPrefs(AlarmClockApplication.getInstance(), null, Integer.toString(notificationId), false, false);
            }
        } catch (Exception e) {
            Logger.error("AlarmReceiver", "onReceive ENTER_APK_FROM_NOTIFY : " + e.getMessage());
        }
    }

    public static void handleNextAlarmNoticeEntry(Intent intent) {
        try {
            boolean isFromNextAlarmNotices = intent.getBooleanExtra("intent.next.cancel.alarm", false);
            Logger.info("AlarmReceiver", "onReceive: ENTER_APK_FROM_SCREEN isFromNextAlarmNotices = " + isFromNextAlarmNotices);
            // The entry event is logged only when the next-alarm-notice flag is present and true.
            if (isFromNextAlarmNotices) {
                EventTracker.logEvent(AlarmClockApplication.getInstance(), "value_entry_apk_from_next_alarm_notices");
            }
        } catch (Exception e) {
            Logger.error("AlarmReceiver", "onReceive ENTER_APK_FROM_SCREEN : " + e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("AlarmReceiver", "Receive action: " + action);
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.oplus.alarmclock.alarmclock.snooze_alarm_from_notification":
                // This notification snooze starts the ALARM_SNOOZE action, while the
                // ALARM_GO_SNOOZE branch further down starts the deskclock variant.
                AlarmActionDispatcher.startAlarmAction(context, "com.oplus.alarmclock.ALARM_SNOOZE");
                return;
            case "com.oplus.alarmclock.alarmclock.delete_next_alarm_notice":
                Logger.debug("AlarmReceiver", "DELETE_NEXT_ALARM_NOTICE: user delete the notice for next alarm");
                EventTracker.logEvent(context, "value_delete_next_alarm_notice ");
                return;
            case "com.oplus.alarmclock.service.unbind_services":
            case "com.coloros.alarmclock.service.unbind_services":
                // The channel name is passed on unchanged, and it is null when the extra is
                // absent.
                String aidlChannelName = intent.getStringExtra("extra_channel_name");
                AlarmEngine.getInstance().unbindChannel(aidlChannelName);
                return;
            case "com.oppo.alarmclock.alarmclock.ALARM_GO_STOP":
            case "com.oplus.alarmclock.alarmclock.ALARM_GO_STOP":
                Intent intentDismiss = new Intent("com.oplus.alarmclock.ALARM_DISMISS");
                // The dismiss intent carries cancel key 14 under the extra name exactly as
                // spelled.
                intentDismiss.putExtra("notifycation_cancel_key", 14);
                AlarmActionDispatcher.startAlarmIntent(context, intentDismiss);
                return;
            case "com.oppo.alarmclock.alarmclock.cancel_snooze":
            case "com.oplus.alarmclock.alarmclock.cancel_snooze":
                Logger.info("AlarmReceiver", "onReceive: CANCEL_SNOOZE ");
                try {
                    AlarmSchedule schedule = intent.getParcelableExtra("intent.extra.alarm");
                    boolean isCancelNextAlarm = intent.getBooleanExtra("intent.next.cancel.alarm", false);
                    // The same extra picks both the event to log and, further down, the cancel
                    // path.
                    if (!isCancelNextAlarm) {
                        EventTracker.logEvent(context, "tab_alarm_cancel_snooze");
                    } else {
                        EventTracker.logEvent(context, "value_cancel_next_alarm_notice");
                    }
                    if (schedule != null) {
                        Alarm alarm = schedule.getAlarm();
                        // A schedule without an Alarm stops here, before any cancel, refresh or
                        // event recording.
                        if (alarm == null) {
                            Logger.error("AlarmReceiver", "CANCEL_SNOOZE: alarm is empty!");
                            return;
                        }
                        // The label is reset from the alarm's message before the schedule is
                        // handed on.
                        schedule.setLabel(alarm.getMessage());
                        if (isCancelNextAlarm) {
                            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (mgr != null) {
                                // Notification id -1011 is removed only on the cancel-next path,
                                // and only when the manager is available.
                                mgr.cancel(-1011);
                                Logger.debug("AlarmReceiver", "cancel next ahead notification");
                            }
                            // The previous occurrence time is computed from the schedule's time
                            // and passed with it into cancelNextAlarm.
                            long previousAlarmTime = AlarmDbHelper.getPreviousAlarmTime(alarm, schedule.getAlarmTime(), "");
                            Logger.error("AlarmReceiver", "isCancelNextAlarm previousAlarmTime previousAlarmTime " + DateFormatter.format(previousAlarmTime) + "  schedule.getAlarmTime() = " + DateFormatter.format(schedule.getAlarmTime()));
                            AlarmStateManager.cancelNextAlarm(context, schedule, schedule.getAlarmTime(), previousAlarmTime);
                        } else {
                            AlarmStateManager.cancelSnooze(context, schedule);
                            if (alarm.isAssociated()) {
                                // Associated alarms set the shared AlarmEngine.syncSource to 2 and
                                // then sync the alarm through AlarmRingDispatcher.
                                AlarmEngine.syncSource = 2;
                                AlarmRingDispatcher.syncAlarm(alarm);
                            }
                        }
                        // Both cancel paths end by refreshing the stored alarm state and recording
                        // EVENT_CANCEL_SNOOZE.
                        AlarmDbHelper.refreshAlarmState(context, schedule.getAlarmId());
                        AlarmRingUtils.recordAlarmEvent(alarm, AlarmRingUtils.EVENT_CANCEL_SNOOZE);
                        return;
                    }
                    Logger.error("AlarmReceiver", "CANCEL_SNOOZE: No schedule found!");
                    return;
                } catch (Exception e) {
                    // Any failure in this branch is logged and swallowed, so the broadcast still
                    // finishes normally.
                    Logger.error("AlarmReceiver", "onReceive CANCEL_SNOOZE : " + e.getMessage());
                    return;
                }
            case "com.oplus.alarmclock.alarmclock.delete_one_notification":
                dismissMissedNotification(intent);
                return;
            case "oplus.intent.action.OPLUS_NEW_ALARMCLOCK_INSERTED":
            case "oppo.intent.action.OPPO_NEW_ALARMCLOCK_INSERTED":
                Logger.info("AlarmReceiver", "onReceive: DATABASE_RESTORED_INTENT ");
                // Both inserted-alarm actions are handled as a database restore.
                AlarmDbHelper.onDatabaseRestored(context);
                return;
            case "com.oplus.alarmclock.ALARM_GO_SNOOZE_LIVE_UPDATE_NOTIFICATION":
                // The whole extras bundle is forwarded, and it is null when the intent has no
                // extras.
                FluidLiveUpdateHelper.updateSnoozeNotification(context, intent.getExtras());
                return;
            case "com.oplus.alarmclock.alarmclock.ALARM_GO_SNOOZE":
            case "com.oppo.alarmclock.alarmclock.ALARM_GO_SNOOZE":
                AlarmActionDispatcher.startAlarmAction(context, "com.oplus.alarmclock.deskclock.ALARM_SNOOZE");
                return;
            case "com.oplus.alarmclock.ALARM_CANCEL_LIVE_UPDATE_NOTIFICATION":
                FluidLiveUpdateHelper.cancelLiveUpdateNotification(context, intent.getExtras());
                return;
            default:
                Logger.error("AlarmReceiver", "Don't care about the action: [" + action + "], Check it.");
                return;
        }
    }
}
