/*
 * Runs three start-up calls in order: it applies the locale, then obtains the channel provider
 * instance and the application's background handler through their getters.
 */
package startup;

import android.content.Context;

import com.oplus.alarmclock.AlarmClockApplication;

import alarm.util.ChannelProvider;
import language.LocaleManager;

/**
 * Process-wide set-up of an unlocked, unrestricted process: the locale, the ROM channel and the
 * background thread.
 */
public final class ProcessInitializer {
    private ProcessInitializer() {
    }

    public static void init(Context context) {
        LocaleManager.apply(context);
        ChannelProvider.Companion.getInstance();
        AlarmClockApplication.getBackgroundHandler();
    }
}
