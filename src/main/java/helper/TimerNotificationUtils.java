/*
 * Builds and posts the single ongoing timer notification under a fixed id, so each post replaces
 * the one before and cancel removes it. buildNotification creates the low-importance channel on
 * every call and sets the text from the remaining time. It shows either a countdown chronometer or
 * no timestamp, and tapping it opens the main activity.
 */
package helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.oplus.alarmclock.AlarmClock;
import com.oplus.alarmclock.R;

import util.TimeFormatUtils;

/** The ongoing countdown notification of the timer. */
public final class TimerNotificationUtils {
    public static final String CHANNEL_ID = "timer_countdown";
    public static final int NOTIFICATION_ID = 20241;

    private TimerNotificationUtils() {
    }

    /**
     * A running timer shows a chronometer counting down to its end; a paused one shows the time
     * that is left.
     */
    public static Notification buildNotification(Context context, Boolean running, long remainMillis) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Creating a channel that already exists only updates its name, so repeating this on every
        // build changes nothing else.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.timer_channel_name), NotificationManager.IMPORTANCE_LOW));
        Intent open = new Intent(context, AlarmClock.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent content = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);
        String remain = TimeFormatUtils.formatRemainTime(remainMillis, context);
        // A null running value counts as paused.
        boolean isRunning = Boolean.TRUE.equals(running);
        // setOnlyAlertOnce makes only the first post alert; later updates under the same id are
        // silent.
        Notification.Builder b = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(context.getString(R.string.timer_title))
                .setContentText(context.getString(isRunning ? R.string.timer_notification_running
                        : R.string.timer_notification_paused, remain))
                .setContentIntent(content)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        if (isRunning) {
            // The end time is now plus the time left. For example, with 90000 ms left the
            // chronometer reaches zero 90 s from now.
            b.setUsesChronometer(true).setChronometerCountDown(true)
                    .setWhen(System.currentTimeMillis() + remainMillis);
        } else {
            // A paused timer shows no chronometer and no timestamp.
            b.setShowWhen(false);
        }
        return b.build();
    }

    public static void showNotification(Context context, long seconds, Boolean running, int index,
            long remainMillis) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.notify(NOTIFICATION_ID, buildNotification(context, running, remainMillis));
    }

    public static void cancelNotification(Context context) {
        context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
    }
}
