/*
 * Drives the home-screen digital clock widget, which shows the time, date, weather text and a
 * scrolling list of world cities. Broadcasts reach onReceive. Clock, zone and locale changes only
 * refresh shared data through WidgetCheckUtils. The update-cities action and non-empty weather
 * updates rebuild every instance through relayoutAllWidgets, updateWidget and buildRemoteViews.
 * Clicks inside the widget come back to this same class as broadcasts with custom actions and are
 * routed to startAddCityActivity or handleAction. Enabling starts CitiesDataMonitorService and
 * saves a change flag as true; disabling stops the service and saves it as false.
 */
package com.coloros.alarmclock.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.oplus.alarmclock.AlarmClock;
import com.oplus.alarmclock.globalclock.AddCityActivity;
import com.oplus.alarmclock.mba.CalendarAppCheck;
import com.oplus.alarmclock.mba.WeatherAppCheck;

import app.clock.ui.CityInfo;
import app.clock.ui.CityUtils;

import alarm.util.AlarmActionDispatcher;
import alarm.util.AppStateUtils;
import alarm.util.DateFormatter;
import alarm.util.PendingIntentCache;

import worldclock.CityRepository;
import worldclock.WidgetCheckUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.oplus.alarmclock.R;

import intercept.AppCheckIntercepter;

import log.Logger;

import settings.SettingsManager;

public class DigitalAppWidgetProvider extends AppWidgetProvider {
    /**
     * Opens the add-city screen from a receiver context, which has no task of its own, so
     * FLAG_ACTIVITY_NEW_TASK is required; CLEAR_TASK empties any existing task first. The extras
     * mark the launch as coming from the widget with the panel shown, and current_count is passed
     * as -1.
     */
    public final void startAddCityActivity(Context context) {
        Intent i = new Intent(context, AddCityActivity.class);
        i.setAction(AddCityActivity.ACTION_ADD_WORLD_CLOCK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("current_count", -1);
        i.putExtra("is_show_panel", true);
        i.putExtra("is_from_word_time_plug", true);
        i.putExtra("is_from_word_clock_or_widget", true);
        context.startActivity(i);
    }

    public final void openWorldClocks(Context context) {
        Intent alarmClock = new Intent(context, AlarmClock.class);
        alarmClock.setAction("com.oplus.alarmclock.VIEW_WORLD_CLOCKS");
        alarmClock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(alarmClock);
    }

    /**
     * Runs last in onReceive for every action that gets past its early returns. Actions not listed
     * here, such as the system time broadcasts, reach default and do nothing. For calendar and
     * weather clicks the app is launched only when AppCheckIntercepter reports the click as not
     * handled.
     */
    public final void handleAction(Context context, String action) {
        switch (action) {
            case "com.oplus.alarmclock.action.CLICK_TIME":
                SettingsManager.getInstance().launchByIntent(context,
                        "com.oplus.alarmclock.AlarmClock", null, null);
                break;
            case "com.oplus.alarmclock.action.CLICK_CALENDAR":
                if (!AppCheckIntercepter.INSTANCE.isHandledBy(context, new CalendarAppCheck())) {
                    SettingsManager.getInstance().launchByIntent(context, "android.intent.action.MAIN",
                            "android.intent.category.APP_CALENDAR", null);
                }
                break;
            case "com.oplus.alarmclock.action.CLICK_WEATHER":
                if (!AppCheckIntercepter.INSTANCE.isHandledBy(context, new WeatherAppCheck())) {
                    SettingsManager.getInstance().launchByCategory(context,
                            "com.oplus.action.oplusWeather", null, false);
                }
                break;
            case "com.oplus.alarmclock.action.VIEW_WORLD_CLOCK":
                openWorldClocks(context);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds only the resized or reconfigured instance. It fetches a fresh AppWidgetManager
     * instead of using the one passed in.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Logger.info("DigitalWidgetProvider", "onAppWidgetOptionsChanged widgetId: " + appWidgetId);
        updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
    }

    /**
     * Called when the last instance is removed. It undoes onEnabled: it stops the monitor service
     * and saves the change flag as false.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Logger.info("DigitalWidgetProvider", "onDisabled.");

        Intent intent = new Intent(context, CitiesDataMonitorService.class);
        context.stopService(intent);

        WidgetCheckUtils.saveFlag(context.getApplicationContext(), "world_clock_widget_changed", false);
    }

    /**
     * Called when the first instance is added. It starts monitoring, refreshes the shared data and
     * saves the change flag as true.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.info("DigitalWidgetProvider", "onEnabled.");

        startCitiesMonitorService(context);
        WidgetCheckUtils.refreshWidgetData();

        WidgetCheckUtils.saveFlag(context.getApplicationContext(), "world_clock_widget_changed", true);
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // The base class dispatches standard widget broadcasts to onUpdate, onEnabled and the
        // other callbacks first. The same intent then still passes through the custom handling
        // below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Logger.info("DigitalWidgetProvider", "onReceive[action]: " + action);
        // A null action returns here. Without this check, the string switch below would throw a
        // NullPointerException.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // The add-city click is handled before the update gate, so it works even when
        // shouldUpdateWidget is false. The isPanelShowing check keeps a second panel from opening
        // while one is already shown.
        if ("com.oplus.alarmclock.action.GO_TO_ADD_CITY".equals(action)) {
            if (!AddCityActivity.isPanelShowing) {
                startAddCityActivity(context);
            }
            return;
        }

        // When this gate is false, nothing below runs. That covers the data refreshes and also the
        // time, calendar, weather and world-clock clicks in handleAction.
        if (!WidgetCheckUtils.shouldUpdateWidget(context)) {
            Logger.info("DigitalWidgetProvider", "No need to update widget.");
            return;
        }
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        if (null == wm) {
            Logger.info("DigitalWidgetProvider", "wm is null");
            return;
        }
        final ComponentName component = new ComponentName(context, getClass());
        // The component is built from getClass(), so the ids are those of the provider class that
        // received the broadcast.
        final int[] ids = wm.getAppWidgetIds(component);
        switch (action) {
            case Intent.ACTION_DATE_CHANGED:
            case Intent.ACTION_TIMEZONE_CHANGED:
            case Intent.ACTION_LOCALE_CHANGED:
            case Intent.ACTION_TIME_CHANGED:
                WidgetCheckUtils.refreshWidgetData();
                break;
            case WidgetCheckUtils.ACTION_UPDATE_CITES_DATA:
                relayoutAllWidgets(context, wm, ids);
                break;
            case CitiesDataMonitorService.ACTION_CITIES_DATA_CHANGED:
                WidgetCheckUtils.refreshWidgetData();
                break;
            case "com.oplus.alarmclock.action.WEATHER_INFO_UPDATE":
                // Relayout happens only when weather text exists; buildRemoteViews leaves
                // weather_info untouched when the text is empty.
                if (!TextUtils.isEmpty(WidgetCheckUtils.getWeatherInfo())) {
                    relayoutAllWidgets(context, wm, ids);
                }
                Logger.info("DigitalWidgetProvider", "update weatherinfo:" + WidgetCheckUtils.getWeatherInfo());
                break;
            default:
                break;
        }
        // LAUNCHER_VISIBLE is not in the switch above. It reloads widget data and makes sure the
        // monitor service is started.
        if (action.equals("com.oplus.alarmclock.action.LAUNCHER_VISIBLE")) {
            initWidgetData(context);
            startCitiesMonitorService(context);
        }
        handleAction(context, action);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.debug("DigitalWidgetProvider", "onUpdate.");
        // Data is refreshed before the views are rebuilt, so the views read the updated values.
        // The service start is wrapped and cannot stop this method.
        WidgetCheckUtils.refreshWidgetData();
        relayoutAllWidgets(context, appWidgetManager, appWidgetIds);
        startCitiesMonitorService(context);
    }

    /**
     * Builds the complete view tree for one instance from scratch, so any view not set here keeps
     * its layout default. The date gets the same pattern for both the 12-hour and 24-hour slots,
     * so it reads the same under either system setting.
     */
    public static RemoteViews buildRemoteViews(Context context, AppWidgetManager wm, int appWidgetId) {
        final RemoteViews widgetViews = new RemoteViews(
                context.getPackageName(), R.layout.digital_widget);

        String disPlayDateFormat = getDatePattern(context);
        widgetViews.setCharSequence(R.id.date, "setFormat12Hour", disPlayDateFormat);
        widgetViews.setCharSequence(R.id.date, "setFormat24Hour", disPlayDateFormat);
        String timeFormat12Hour = DateFormatter.formatTime(false);
        String timeFormat24Hour = DateFormatter.formatTime(true);
        widgetViews.setCharSequence(R.id.vertical_time_clock, "setFormat12Hour", timeFormat12Hour);
        widgetViews.setCharSequence(R.id.vertical_time_clock, "setFormat24Hour", timeFormat24Hour);
        Logger.info("DigitalWidgetProvider", "time format 12Hour : " + timeFormat12Hour
                + " 24hour: " + timeFormat24Hour);

        final Intent svcIntent = new Intent(context, DigitalAppWidgetCityService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent equality ignores extras. Putting the intent's own URI, which includes the widget
        // id, into its data makes each instance's adapter intent distinct, so instances do not
        // share one list service binding.
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        widgetViews.setRemoteAdapter(R.id.world_city_list, svcIntent);
        widgetViews.setViewVisibility(R.id.world_city_list, View.VISIBLE);

        // This list only decides which views are visible; the rows themselves come from
        // DigitalAppWidgetCityService.
        List<CityInfo> cityList = new ArrayList<>();
        // Each caught error falls back to the per-locale cache. Any other exception propagates to
        // the caller.
        try {
            List<CityInfo> allCities = CityRepository.getInstance().getAllCities();
            cityList.addAll(allCities);
        } catch (IllegalAccessError e) {
            Logger.error("DigitalWidgetProvider", "relayoutWidget getAllCities not on main thread, "
                    + "fallback to cache", e);
            addCachedCities(cityList);
        } catch (SecurityException | IllegalArgumentException | SQLiteException e) {
            Logger.error("DigitalWidgetProvider", "relayoutWidget getAllCities provider "
                    + "query error, fallback to cache", e);
            addCachedCities(cityList);
        }
        Logger.info("DigitalWidgetProvider", "cityList.size: " + cityList.size());

        // With 0 cities the add icon is gone and empty_layout is visible; with 3 cities it is the
        // other way round. Only one of the two add targets is ever shown.
        widgetViews.setViewVisibility(R.id.iv_add_city,
                cityList.size() > 0 ? View.VISIBLE : View.GONE);
        widgetViews.setViewVisibility(R.id.empty_layout,
                cityList.size() <= 0 ? View.VISIBLE : View.GONE);

        // When the widget is not clickable, no click PendingIntent is attached at all. The time
        // format and weather text below are still applied.
        if (WidgetCheckUtils.isWidgetClickable(wm, appWidgetId)) {
            Logger.info("DigitalWidgetProvider", "widget clickable");
            Intent listOnTemplate = SettingsManager.getInstance()
                    .createIntent("com.oplus.alarmclock.VIEW_WORLD_CLOCKS", null, null);
            // Both activity PendingIntents use request code 0. They stay distinct only because
            // their intents differ, and FLAG_UPDATE_CURRENT refreshes extras on reuse.
            PendingIntent listOnTemplatePi = PendingIntentCache.getInstance() .getOrCreateActivity(
                    context,
                    0,
                    listOnTemplate,
                    AlarmActionDispatcher.getPendingFlags(
                            PendingIntent.FLAG_UPDATE_CURRENT
                    )
            );
            // Rows in a collection view cannot carry their own click PendingIntents, so rows can
            // only fire through this template.
            widgetViews.setPendingIntentTemplate(R.id.world_city_list, listOnTemplatePi);

            Intent openClock = SettingsManager.getInstance()
                    .createIntent("com.oplus.alarmclock.AlarmClock", null, null);
            PendingIntent openClockPi = PendingIntentCache.getInstance() .getOrCreateActivity(
                    context, 0, openClock,
                    AlarmActionDispatcher.getPendingFlags(
                            PendingIntent.FLAG_UPDATE_CURRENT));
            widgetViews.setOnClickPendingIntent(R.id.vertical_time_clock, openClockPi);

            // These broadcasts target this class explicitly and differ by action, so the three
            // request-code-0 PendingIntents do not collide. They return to onReceive and then to
            // handleAction.
            Intent jumpDetailIntent = new Intent(context, DigitalAppWidgetProvider.class);
            jumpDetailIntent.setAction("com.oplus.alarmclock.action.CLICK_CALENDAR");
            PendingIntent jumpCalenderIntent = PendingIntent.getBroadcast(context, 0,
                    jumpDetailIntent, AlarmActionDispatcher.getPendingFlags(0));
            widgetViews.setOnClickPendingIntent(R.id.date, jumpCalenderIntent);

            Intent jumpWeatherIntent = new Intent(context, DigitalAppWidgetProvider.class);
            jumpWeatherIntent.setAction("com.oplus.alarmclock.action.CLICK_WEATHER");
            PendingIntent jumpWeather = PendingIntent.getBroadcast(context,
                    0, jumpWeatherIntent, AlarmActionDispatcher.getPendingFlags(0));

            if (AppStateUtils.isWeatherHidden(context)) {
                //  图标消失后 占位，防止布局变化
                widgetViews.setViewVisibility(R.id.weather_info, View.INVISIBLE);
            } else {
                widgetViews.setViewVisibility(R.id.weather_info, View.VISIBLE);
            }

            widgetViews.setOnClickPendingIntent(R.id.weather_info, jumpWeather);
            Intent addCityIntent = new Intent(context, DigitalAppWidgetProvider.class);
            addCityIntent.setAction("com.oplus.alarmclock.action.GO_TO_ADD_CITY");
            PendingIntent addCityPi = PendingIntent.getBroadcast(context, 0, addCityIntent,
                    AlarmActionDispatcher.getPendingFlags(0));
            // Both add targets share one PendingIntent, which leads to the GO_TO_ADD_CITY branch
            // in onReceive.
            widgetViews.setOnClickPendingIntent(R.id.empty_layout, addCityPi);
            widgetViews.setOnClickPendingIntent(R.id.iv_add_city, addCityPi);
        }
        // Runs outside the clickable check, so the am_pm visibility follows the system setting for
        // every instance.
        updateTimeFormatTextView(context, widgetViews);
        // An empty value leaves weather_info with the layout's default text, because the view tree
        // is newly built on each call.
        if (TextUtils.isEmpty(WidgetCheckUtils.getWeatherInfo())) {
            Logger.info("DigitalWidgetProvider", "weatherInfo is null");
        } else {
            widgetViews.setTextViewText(R.id.weather_info, WidgetCheckUtils.getWeatherInfo());
        }
        return widgetViews;
    }

    /**
     * startService can throw, for example when background service starts are refused. Any
     * exception is logged and swallowed, so the callers in onEnabled, onUpdate and onReceive
     * continue.
     */
    public static void startCitiesMonitorService(Context context) {
        try {
            Intent intent = new Intent(context, CitiesDataMonitorService.class);
            context.startService(intent);
        } catch (Exception e) {
            Logger.warn("DigitalWidgetProvider", "startCitiesMonitorService error:" + e);
        }
    }

    /**
     * @param wm AppWidgetManager
     * @param widgetId 小部件ID
     */
    public static void updateWidget(Context context, AppWidgetManager wm, int widgetId) {
        // updateAppWidget alone does not reload a collection. The notify call makes the list
        // adapter fetch city rows again; without it the list could keep showing old rows.
        final RemoteViews widgetViews = buildRemoteViews(context, wm, widgetId);
        wm.updateAppWidget(widgetId, widgetViews);
        wm.notifyAppWidgetViewDataChanged(widgetId, R.id.world_city_list);
    }

    /**
     * An empty id array does nothing. Each id is rebuilt independently through updateWidget.
     */
    public static void relayoutAllWidgets(Context context, AppWidgetManager wm, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            Logger.info("DigitalWidgetProvider", "relayoutAllWidgets widgetId: " + id);
            updateWidget(context, wm, id);
        }
    }

    /**
     * If the context is null, this returns without touching am_pm, which then keeps its layout
     * default visibility.
     */
    public static void updateTimeFormatTextView(Context context, RemoteViews widgetViews) {
        if (context == null) {
            Logger.info("DigitalWidgetProvider", "udpateTimeFormatTextView context is null");
            return;
        }

        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        Logger.info("DigitalWidgetProvider", "udpateTimeFormatTextView: is24HourFormat: " + is24HourFormat);
        if (is24HourFormat) {
            widgetViews.setViewVisibility(R.id.am_pm, View.GONE);
        } else {
            widgetViews.setViewVisibility(R.id.am_pm, View.VISIBLE);
        }
    }

    /**
     * The skeleton from the resource string is reordered and punctuated to suit the default
     * locale, and the result is passed to the date clock view as its format.
     */
    public static String getDatePattern(Context context) {
        return DateFormat.getBestDateTimePattern(Locale.getDefault(),
                context.getString(R.string.abbrev_wday_month_day_no_year));
    }

    public static void initWidgetData(Context context) {
        /* LAUNCHER_VISIABLE will init widget data */
        WidgetCheckUtils.initData(context);
    }

    /**
     * The cache is keyed by the city locale derived from the default locale. A cache miss leaves
     * cityList unchanged, and any exception is logged and swallowed. Either way the list can stay
     * empty, and the empty layout is then shown.
     */
    public static void addCachedCities(List<CityInfo> cityList) {
        try {
            ArrayList<CityInfo> cached = WidgetCheckUtils.sCityCache.get(
                    CityUtils.toCityLocale(Locale.getDefault()));
            if (cached != null) {
                cityList.addAll(cached);
            }
        } catch (Exception e) {
            Logger.error("DigitalWidgetProvider", "relayoutWidget fallback error", e);
        }
    }
}
