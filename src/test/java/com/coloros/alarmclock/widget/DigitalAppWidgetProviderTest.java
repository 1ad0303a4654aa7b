/*
 * Exercises the world clock app widget under Robolectric with native graphics.
 * ShadowAppWidgetManager creates widgets and inflates their RemoteViews. send() delivers actions
 * straight to the provider component and drains the main looper. The tests check the inflated
 * views, the city rows from the RemoteViewsService factory, the activities started by click
 * actions, and that city, zone, date and weather updates lay the widget out again. Native graphics
 * lets saveShot draw a real bitmap.
 */
package com.coloros.alarmclock.widget;

import static app.clock.ui.CityTests.await;
import static app.clock.ui.CityTests.saveShot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.coloros.widget.smallweather.BroadcastIntentService;
import com.oplus.alarmclock.AlarmClock;
import com.oplus.alarmclock.R;
import com.oplus.alarmclock.globalclock.AddCityActivity;
import com.oplus.weatherservicesdk.service.WeatherService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import app.clock.ui.CityUtils;
import worldclock.WidgetCheckUtils;

/** The world clock widget: views, city rows and actions, sent as Android sends them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DigitalAppWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // This flag is static; resetting it keeps a true value from an earlier test from
        // suppressing the add-city start.
        AddCityActivity.isPanelShowing = false;
    }

    private void send(String action) {
        // The explicit component limits delivery to the provider; idling runs onReceive and
        // anything it posts before the test asserts.
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, DigitalAppWidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean sent(String action) {
        // Searches every broadcast the application has sent so far, so callers clear the list
        // before waiting for a new one.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void addedWidgetShowsTheDateTimeAndTheAddedCities() throws Exception {
        // Cities are saved before the widget exists, so its first layout already has them.
        CityUtils.saveCityOrder(app, Arrays.asList(308, 168));
        int id = widgets.createWidget(DigitalAppWidgetProvider.class, R.layout.digital_widget);
        View view = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_add_city).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.empty_layout).getVisibility());
        assertTrue(text(view, R.id.date).length() > 0);
        assertTrue(text(view, R.id.vertical_time_clock).contains(":"));

        Intent svc = new Intent(app, DigitalAppWidgetCityService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The factory is obtained for this widget id, and onDataSetChanged loads its rows before
        // any are requested.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(DigitalAppWidgetCityService.class, svc)
                .create().get().onGetViewFactory(svc);
        rows.onDataSetChanged();
        ((ListView) view.findViewById(R.id.world_city_list)).setAdapter(new ArrayAdapter<Integer>(app, 0, new Integer[]{0, 1}) {
            public View getView(int i, View convertView, ViewGroup group) {
                return rows.getViewAt(i).apply(app, group);
            }
        });
        // Laying the view out at 720x540 also lays out the list, so its row children exist for the
        // checks below.
        saveShot(view, "widget", 720, 540);
        assertEquals(2, rows.getCount());
        ViewGroup list = view.findViewById(R.id.world_city_list);
        assertEquals("London", text(list.getChildAt(0), R.id.widget_city_name));
        assertEquals("Tokyo", text(list.getChildAt(1), R.id.widget_city_name));
        Calendar tokyo = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        // Expects "Today" when the second city's weekday equals the local one, otherwise
        // "Tomorrow".
        String day = tokyo.get(Calendar.DAY_OF_WEEK) == Calendar.getInstance().get(Calendar.DAY_OF_WEEK) ? "Today" : "Tomorrow";
        assertTrue(text(list.getChildAt(1), R.id.widget_city_offset).startsWith(day));
    }

    @Test
    public void withNoCityTheEmptyLayoutShowsAndItsTapOpensTheAddCityPanel() {
        View view = widgets.getViewFor(widgets.createWidget(DigitalAppWidgetProvider.class, R.layout.digital_widget));
        assertEquals(View.VISIBLE, view.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.iv_add_city).getVisibility());

        send("com.oplus.alarmclock.action.GO_TO_ADD_CITY");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AddCityActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.oplus.alarmclock.ADD_WORLD_CLOCK", started.getAction());
        AddCityActivity.isPanelShowing = true;
        // With the panel already showing, the same action starts nothing.
        send("com.oplus.alarmclock.action.GO_TO_ADD_CITY");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void clickActionsOpenTheClockCalendarAndWorldClocks() {
        widgets.createWidget(DigitalAppWidgetProvider.class, R.layout.digital_widget);
        send("com.oplus.alarmclock.action.VIEW_WORLD_CLOCK");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmClock.class.getName(), started.getComponent().getClassName());
        assertEquals("com.oplus.alarmclock.VIEW_WORLD_CLOCKS", started.getAction());
        send("com.oplus.alarmclock.action.CLICK_CALENDAR");
        // With no calendar app resolvable, nothing starts and a not-found toast is shown.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.app_check_not_found), ShadowToast.getTextOfLatestToast());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.calendar";
        info.activityInfo.name = "Main";
        // Registering an activity for MAIN with the calendar category makes the same action start
        // it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR), info);
        send("com.oplus.alarmclock.action.CLICK_CALENDAR");
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_APP_CALENDAR));
    }

    @Test
    public void refreshActionsLayTheWidgetOutAgain() {
        int id = widgets.createWidget(DigitalAppWidgetProvider.class, R.layout.digital_widget);
        CityUtils.saveCityOrder(app, Arrays.asList(612));
        // The city saved after creation reaches the widget only through this update action.
        send("com.oplus.alarmclock.action.ACTION_UPDATE_CITES_DATA");
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.iv_add_city).getVisibility());
        WidgetCheckUtils.setWeatherInfo(app, "Sunny 21°");
        send("com.oplus.alarmclock.action.WEATHER_INFO_UPDATE");
        assertEquals("Sunny 21°", text(widgets.getViewFor(id), R.id.weather_info));

        // a zone, date or city change reloads the cities, then the widget is laid out again
        Robolectric.buildService(CitiesDataMonitorService.class).create();
        for (String a : new String[]{Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_DATE_CHANGED, null}) {
            shadowOf(app).clearBroadcastIntents();
            if (a == null) {
                CityUtils.saveCityOrder(app, Arrays.asList(168)); // CitiesDataMonitorService: CITIES_DATA_CHANGED
            } else {
                send(a);
            }
            await(() -> sent(WidgetCheckUtils.ACTION_UPDATE_CITES_DATA));
        }
        // Cleared so getNextStartedService returns only the service that LAUNCHER_VISIBLE starts.
        shadowOf(app).clearStartedServices();
        send("com.oplus.alarmclock.action.LAUNCHER_VISIBLE");
        assertEquals(CitiesDataMonitorService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // the launcher's start service sends LAUNCHER_VISIBLE while the weather is due
        Robolectric.buildIntentService(BroadcastIntentService.class, new Intent()).create().handleIntent();
        assertTrue(sent("com.oplus.alarmclock.action.LAUNCHER_VISIBLE"));
    }

    @Test
    public void launcherVisiblePutsTheServicesWeatherOnTheWidget() {
        PackageInfo weather = new PackageInfo();
        weather.packageName = "com.oplus.weather.service";
        // An installed package with this name makes the weather service count as present.
        shadowOf(app.getPackageManager()).installPackage(weather);
        // A zero answer delay means the reply is ready when the intent service runs, and idling
        // the looper then applies it to the widget.
        WeatherService.setAnswerDelayMillis(0);
        WeatherService.setLocationWeatherType(1);
        WeatherService.setLocationWeatherInfo("Rain 12°");
        int id = widgets.createWidget(DigitalAppWidgetProvider.class, R.layout.digital_widget);
        Robolectric.buildIntentService(BroadcastIntentService.class, new Intent()).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Rain 12°", text(widgets.getViewFor(id), R.id.weather_info));
    }
}
