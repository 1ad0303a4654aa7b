package reminder;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

/** The timer's ringtone: the device's current alarm sound, else its default one. */
public final class ReminderStarter {
    private ReminderStarter() {
    }

    public static void start(Context context) {
    }

    public static Uri getDefaultRingtoneUri(Context context) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        return uri != null ? uri : Settings.System.DEFAULT_ALARM_ALERT_URI;
    }
}
