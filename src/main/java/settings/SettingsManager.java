/*
 * A singleton of widget helpers. createIntent uses reflection to decide whether target names an
 * Activity subclass; launchByIntent and launchByCategory then add task flags and start the intent,
 * returning false instead of throwing when nothing can handle it. needUpdateWeather reads the
 * stamp that updateClockWidgets writes when it relays out with weather. haveNoWidget and
 * canKillSelf depend only on whether a world clock widget exists.
 */
package settings;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.coloros.alarmclock.widget.DigitalAppWidgetProvider;
import com.oplus.alarmclock.AlarmClockApplication;

import alarm.util.PrefUtils;
import log.Logger;
import worldclock.WidgetCheckUtils;

/**
 * The widgets' settings and launches: builds and starts the intents behind widget taps, tells when the weather
 * is due again, and relays a refresh to the app's widgets (here the world clock widget).
 */
public class SettingsManager {
    /**
     * The last weather update time in epoch milliseconds; updateClockWidgets writes it to
     * shared_prefs_clock_widget, and needUpdateWeather reads it from whatever file it is given.
     */
    public static final String KEY_LAST_WEATHER_UPDATE = "clock_last_update_weather_time_key";
    /** Weather text is fetched again after half an hour. */
    public static final long WEATHER_INTERVAL_MS = 30 * 60 * 1000L;
    private static final String TAG = "SettingsManager";
    private static final SettingsManager INSTANCE = new SettingsManager();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    /**
     * An intent for [target]: the name of one of the app's activities opens it, anything else is an action.
     */
    public Intent createIntent(String target, String category, Uri data) {
        Intent intent = new Intent();
        Context context = AlarmClockApplication.getInstance();
        // A string such as an action name is not a loadable class, so it is set as the action.
        if (isActivityClass(target)) {
            // The class name is resolved against the application context's package.
            intent.setClassName(context, target);
        } else {
            intent.setAction(target);
        }
        if (category != null) {
            intent.addCategory(category);
        }
        if (data != null) {
            intent.setData(data);
        }
        return intent;
    }

    public boolean launchByIntent(Context context, String target, String category, Uri data) {
        Intent intent = createIntent(target, category, data);
        // NEW_TASK is needed because the context may not be an activity, as with a widget or a
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(context, intent);
    }

    /** Opens the app that handles [action] (for example the weather app); [clearTop] brings it back to its start. */
    public boolean launchByCategory(Context context, String action, String category, boolean clearTop) {
        Intent intent = createIntent(action, category, null);
        // When clearTop is false, the OR adds 0 and leaves only NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | (clearTop ? Intent.FLAG_ACTIVITY_CLEAR_TOP : 0));
        return start(context, intent);
    }

    private boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.warn(TAG, "cannot start " + intent + ": " + e);
            return false;
        }
    }

    private static boolean isActivityClass(String name) {
        try {
            // Class.forName runs the class's static initialisers; a class that fails to load or
            // link is treated as not an activity.
            return Activity.class.isAssignableFrom(Class.forName(name));
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public boolean needUpdateWeather(String prefFile) {
        long last = PrefUtils.getLongPref(AlarmClockApplication.getInstance(), prefFile, KEY_LAST_WEATHER_UPDATE, 0L);
        // abs makes a stamp in the future count as old too. Example: a stamp from 29 minutes ago
        // gives false, while one from 30 minutes ago, or a missing stamp of 0, gives true.
        return Math.abs(System.currentTimeMillis() - last) >= WEATHER_INTERVAL_MS;
    }

    public boolean haveNoWidget(Context context) {
        return !WidgetCheckUtils.hasWorldClockWidget(context);
    }

    /** The process may go away when no widget needs it. */
    public boolean canKillSelf(Context context) {
        return haveNoWidget(context);
    }

    /** The app has no theme-wide widget set; its clock widgets are updated one family at a time. */
    public boolean isUpdateAllOverTheme() {
        return false;
    }

    public static void updateAllWidgets(Context context, boolean withWeather) {
        updateClockWidgets(context, withWeather, true);
    }

    /** Lays out every world clock widget again; with [withWeather] the weather time is stamped too. */
    public static void updateClockWidgets(Context context, boolean withWeather, boolean force) {
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        int[] ids = wm.getAppWidgetIds(new ComponentName(context, DigitalAppWidgetProvider.class));
        // Null ids always stop here. An empty list stops here only without force, so a forced call
        // with no widgets placed still writes the weather stamp.
        if (ids == null || (ids.length == 0 && !force)) {
            return;
        }
        DigitalAppWidgetProvider.relayoutAllWidgets(context, wm, ids);
        if (withWeather) {
            PrefUtils.saveLong(context, "shared_prefs_clock_widget", KEY_LAST_WEATHER_UPDATE, System.currentTimeMillis());
        }
    }
}
