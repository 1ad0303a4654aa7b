/*
 * Keeps the world clock widget's weather text and city list and tells whether such a widget is
 * placed. The weather text lives in two places, a volatile static and the
 * shared_prefs_weather_widget preferences: setWeatherInfo writes both, and initData reloads the
 * static from preferences. refreshWidgetData reloads cities through CityRepository on a background
 * AsyncTask and broadcasts ACTION_UPDATE_CITES_DATA only after that reload returns, so receivers
 * never lay out stale cities. checkCityCount and refreshWorldClockWidget both lead into that same
 * refresh.
 */
package worldclock;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.coloros.alarmclock.widget.DigitalAppWidgetProvider;
import com.oplus.alarmclock.AlarmClockApplication;

import java.util.ArrayList;
import java.util.Map;

import alarm.util.PrefUtils;
import app.clock.ui.CityInfo;
import log.Logger;

/**
 * State and checks of the world clock widget: whether one exists, its city cache and weather text, and the
 * refresh that reloads the cities and then has every widget laid out again (ACTION_UPDATE_CITES_DATA).
 */
public class WidgetCheckUtils {
    public static final String ACTION_UPDATE_CITES_DATA = "com.oplus.alarmclock.action.ACTION_UPDATE_CITES_DATA";
    public static final String PREFS_WIDGET = "shared_prefs_weather_widget";
    public static final String KEY_WEATHER_INFO = "weather_info";
    private static final String TAG = "WidgetCheckUtils";

    /** City locale -> added cities; the same map as CityRepository's cache. */
    public static final Map<String, ArrayList<CityInfo>> sCityCache = CityRepository.getInstance().cache;
    /**
     * Volatile so a value written on one thread is seen by readers on another; it stays null until
     * initData or setWeatherInfo has run.
     */
    private static volatile String sWeatherInfo;

    public static void saveFlag(Context context, String key, boolean value) {
        PrefUtils.saveBoolean(context, PREFS_WIDGET, key, value);
    }

    /** Reloads the cities in the background, then asks every widget to lay itself out again. */
    public static void refreshWidgetData() {
        // Taken from the application instance, so the broadcast sent after the task ends does not
        // depend on any caller's Context.
        final Context context = AlarmClockApplication.getInstance();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Runs off the main thread; refresh fills the map that sCityCache also points at,
                // so readers of sCityCache see the new cities.
                CityRepository.getInstance().refresh();
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // onPostExecute runs on the main thread after doInBackground has returned, which
                // orders the broadcast strictly after the reload.
                Intent intent = new Intent(ACTION_UPDATE_CITES_DATA);
                // Restricting the intent to this package means only receivers inside the app get
                // the update.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }.execute();
    }

    /** A widget is only worth updating while one is placed. */
    public static boolean shouldUpdateWidget(Context context) {
        return hasWorldClockWidget(context);
    }

    public static String getWeatherInfo() {
        return sWeatherInfo;
    }

    /** Keeps the weather text the widget shows (sent with WEATHER_INFO_UPDATE by the weather service). */
    public static void setWeatherInfo(Context context, String weatherInfo) {
        sWeatherInfo = weatherInfo;
        PrefUtils.saveString(context, PREFS_WIDGET, KEY_WEATHER_INFO, weatherInfo);
    }

    /** Taps are off for a widget on the lock screen. */
    public static boolean isWidgetClickable(AppWidgetManager wm, int appWidgetId) {
        Bundle options = wm.getAppWidgetOptions(appWidgetId);
        // A null options bundle counts as clickable, and a missing category defaults to home
        // screen, so only an explicit keyguard category turns taps off.
        return options == null || options.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY,
                android.appwidget.AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN)
                != android.appwidget.AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD;
    }

    /** Loads the kept weather text and the city cache (the launcher became visible). */
    public static void initData(Context context) {
        sWeatherInfo = PrefUtils.getStringPref(context, PREFS_WIDGET, KEY_WEATHER_INFO, null);
        // Unlike refreshWidgetData, this reload runs on the calling thread and sends no broadcast.
        CityRepository.getInstance().refresh();
    }

    public static boolean hasWorldClockWidget(Context context) {
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        // No widget manager is treated as no widget placed.
        if (wm == null) {
            return false;
        }
        int[] ids = wm.getAppWidgetIds(new ComponentName(context, DigitalAppWidgetProvider.class));
        // A null or empty id array for DigitalAppWidgetProvider means no widget; one or more ids
        // means at least one is placed.
        return ids != null && ids.length > 0;
    }

    /** The page loaded a different number of cities than it had: the widget follows. */
    public static void checkCityCount(Context context, int oldCount, int newCount) {
        // Equal counts or no placed widget do nothing; for example 3 to 4 with a widget logs
        // "checkCityCount 3 -> 4" and starts a refresh.
        if (oldCount != newCount && hasWorldClockWidget(context)) {
            Logger.debug(TAG, "checkCityCount " + oldCount + " -> " + newCount);
            refreshWorldClockWidget(context);
        }
    }

    public static void refreshWorldClockWidget(Context context) {
        // The context argument is not used; the refresh takes the application context itself.
        refreshWidgetData();
    }
}
