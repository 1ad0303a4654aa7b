/*
 * Builds and posts three kinds of alarm notification and derives their ids from the alarm id. Each
 * builder first goes through manager, which creates both channels, so nothing is posted to a
 * missing channel. Actions are broadcast PendingIntents to AlarmReceiver. The schedule or
 * notification id an action needs travels in the intent extras. The ids keep the kinds apart: the
 * alert uses a fixed negative id, snooze notices count up from -2,000,000 and missed notices from
 * 1,000,000.
 */
package com.oplus.alarmclock.alert;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;

import com.oplus.alarmclock.R;
import com.oplus.alarmclock.alarmclock.AlarmReceiver;

import alarm.AlarmSchedule;
import alarm.util.PrefUtils;

/**
 * The alarm's notifications: the ringing alert (foreground, with snooze and dismiss), the snooze notice (with
 * cancel snooze) and the missed-alarm notice (its id kept in the notify prefs until it is swiped away).
 */
public final class AlarmNotifications {
    public static final String CHANNEL_ALERT = "alarm_alert_channel";
    public static final String CHANNEL_NOTICE = "alarm_notice_channel";
    public static final int ALERT_NOTIFICATION_ID = -1000;
    private static final int SNOOZE_ID_BASE = -2000000;
    private static final int MISSED_ID_BASE = 1000000;

    private AlarmNotifications() {
    }

    private static NotificationManager manager(Context context) {
        // Creating a channel that already exists does not add a second one, so this runs before
        // every post.
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ALERT,
                context.getString(R.string.alarm_alert_channel), NotificationManager.IMPORTANCE_HIGH));
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_NOTICE,
                context.getString(R.string.alarm_notice_channel), NotificationManager.IMPORTANCE_DEFAULT));
        return nm;
    }

    /**
     * Intents with the same action and request code share one PendingIntent, and
     * FLAG_UPDATE_CURRENT replaces its extras. Per-alarm actions therefore pass a per-alarm
     * request code.
     */
    private static PendingIntent receiverIntent(Context context, String action, int requestCode, Intent extras) {
        Intent intent = new Intent(action).setClass(context, AlarmReceiver.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static String title(Context context, AlarmSchedule schedule) {
        String label = schedule.getLabel();
        // A null or empty label falls back to the default label text.
        return label == null || label.isEmpty() ? context.getString(R.string.alarm_default_label) : label;
    }

    static String timeText(Context context, long time) {
        // Follows the device's 12- or 24-hour setting.
        return DateFormat.getTimeFormat(context).format(time);
    }

    public static Notification buildAlertNotification(Context context, AlarmSchedule schedule) {
        manager(context);
        // The full-screen alert screen receives the schedule through this intent.
        Intent full = new Intent(context, AlarmAlertFullScreen.class).putExtra(AlarmService.EXTRA_ALARM, schedule)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        PendingIntent fullScreen = PendingIntent.getActivity(context, ALERT_NOTIFICATION_ID, full,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // One PendingIntent serves as both tap action and full-screen intent. Request codes 1 and
        // 2 keep the snooze and stop broadcasts apart, and neither carries extras.
        return new NotificationCompat.Builder(context, CHANNEL_ALERT)
                .setSmallIcon(R.drawable.ic_alarm_notification)
                .setContentTitle(title(context, schedule))
                .setContentText(timeText(context, schedule.getAlarmTime()))
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setContentIntent(fullScreen)
                .setFullScreenIntent(fullScreen, true)
                .addAction(0, context.getString(R.string.alarm_snooze),
                        receiverIntent(context, "com.oplus.alarmclock.alarmclock.ALARM_GO_SNOOZE", 1, null))
                .addAction(0, context.getString(R.string.alarm_dismiss),
                        receiverIntent(context, "com.oplus.alarmclock.alarmclock.ALARM_GO_STOP", 2, null))
                .build();
    }

    public static int snoozeNotificationId(long alarmId) {
        // For alarm id 7 this gives -1,999,993; the int cast keeps only the low 32 bits of the id.
        return SNOOZE_ID_BASE + (int) alarmId;
    }

    /** "Snoozed until hh:mm" with the cancel-snooze action (AlarmReceiver cancel_snooze). */
    public static void showSnoozeNotification(Context context, AlarmSchedule schedule) {
        NotificationManager nm = manager(context);
        int id = snoozeNotificationId(schedule.getAlarmId());
        Intent extras = new Intent().putExtra(AlarmService.EXTRA_ALARM, schedule);
        // The notice expires when the snooze ends, after at least 1 ms even if that time has
        // already passed. The notification id doubles as the request code, so each alarm's cancel
        // action keeps its own schedule extra.
        Notification n = new NotificationCompat.Builder(context, CHANNEL_NOTICE)
                .setSmallIcon(R.drawable.ic_alarm_notification)
                .setContentTitle(title(context, schedule))
                .setContentText(context.getString(R.string.alarm_snoozed_until,
                        timeText(context, schedule.getAlarmTime())))
                .setOngoing(true)
                .setTimeoutAfter(Math.max(1, schedule.getAlarmTime() - System.currentTimeMillis()))
                .addAction(0, context.getString(R.string.alarm_cancel_snooze),
                        receiverIntent(context, "com.oplus.alarmclock.alarmclock.cancel_snooze", id, extras))
                .build();
        nm.notify(id, n);
    }

    public static void cancelSnoozeNotification(Context context, long alarmId) {
        manager(context).cancel(snoozeNotificationId(alarmId));
    }

    /**
     * The missed-alarm notice. Its id goes into the notify prefs (id to alarm id); swiping it away sends
     * delete_one_notification, which removes that entry.
     */
    public static void showMissedNotification(Context context, AlarmSchedule schedule) {
        NotificationManager nm = manager(context);
        // For alarm id 7 this gives 1,000,007.
        int id = MISSED_ID_BASE + (int) schedule.getAlarmId();
        Intent extras = new Intent().putExtra("miss_notification_id", id);
        // Auto-cancel removes the notice on tap. The delete intent carries the notification id, so
        // the prefs entry saved below can be matched and removed.
        Notification n = new NotificationCompat.Builder(context, CHANNEL_NOTICE)
                .setSmallIcon(R.drawable.ic_alarm_notification)
                .setContentTitle(context.getString(R.string.alarm_missed))
                .setContentText(title(context, schedule) + " " + timeText(context, schedule.getAlarmTime()))
                .setAutoCancel(true)
                .setDeleteIntent(receiverIntent(context, "com.oplus.alarmclock.alarmclock.delete_one_notification",
                        id, extras))
                .build();
        nm.notify(id, n);
        PrefUtils.saveNotifyLong(context, id, schedule.getAlarmId());
    }
}
