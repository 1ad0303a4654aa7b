/*
 * Renames the two alarm notification channels to their strings in the current language. A channel
 * that does not exist yet is skipped, and no channel is created here.
 */
package locale;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.oplus.alarmclock.R;
import com.oplus.alarmclock.alert.AlarmNotifications;

/**
 * The system language changed: the alarm notification channels get their names in the new language.
 */
public final class LocaleChangeHandler {
    private LocaleChangeHandler() {
    }

    public static void onLocaleChanged(Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Without a NotificationManager there is nothing to rename.
        if (nm == null) {
            return;
        }
        NotificationChannel alert = nm.getNotificationChannel(AlarmNotifications.CHANNEL_ALERT);
        if (alert != null) {
            alert.setName(context.getString(R.string.alarm_alert_channel));
            // Creating a channel that already exists only updates its name and description; user
            // settings such as importance stay as they are.
            nm.createNotificationChannel(alert);
        }
        NotificationChannel notice = nm.getNotificationChannel(AlarmNotifications.CHANNEL_NOTICE);
        if (notice != null) {
            notice.setName(context.getString(R.string.alarm_notice_channel));
            nm.createNotificationChannel(notice);
        }
    }
}
