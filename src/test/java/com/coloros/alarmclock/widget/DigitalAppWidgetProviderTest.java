package com.coloros.alarmclock.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.coloros.widget.smallweather.BroadcastIntentService;
import com.oplus.alarmclock.AlarmClock;
import com.oplus.alarmclock.R;
import com.oplus.alarmclock.globalclock.AddCityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import app.clock.ui.CityUtils;

/** The world clock widget: its views, its city rows and its actions, sent as Android sends them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DigitalAppWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        AddCityActivity.isPanelShowing = false;
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, DigitalAppWidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedWidgetShowsTheDateTimeAndTheAddedCities() throws Exception {
        CityUtils.saveCityOrder(app, Arrays.asList(308, 168));
        int id = widgets.createWidget(DigitalAppWidgetProvider.class, R.layout.digital_widget);
        View view = widgets.getViewFor(id);

        assertEquals(View.VISIBLE, view.findViewById(R.id.world_city_list).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_add_city).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.empty_layout).getVisibility());
        assertTrue(((TextView) view.findViewById(R.id.date)).getText().length() > 0);
        assertTrue(((TextView) view.findViewById(R.id.vertical_time_clock)).getText().toString().contains(":"));

        // the rows of world_city_list come from DigitalAppWidgetCityService
        Intent svc = new Intent(app, DigitalAppWidgetCityService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(DigitalAppWidgetCityService.class, svc)
                .create().get().onGetViewFactory(svc);
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
        FrameLayout parent = new FrameLayout(app);
        View first = rows.getViewAt(0).apply(app, parent);
        assertEquals("London", ((TextView) first.findViewById(R.id.widget_city_name)).getText().toString());
        View second = rows.getViewAt(1).apply(app, parent);
        assertEquals("Tokyo", ((TextView) second.findViewById(R.id.widget_city_name)).getText().toString());
        assertTrue(((TextView) second.findViewById(R.id.widget_city_offset)).getText().length() > 0);
        // as the launcher does: the rows fill the list
        ((ListView) view.findViewById(R.id.world_city_list)).setAdapter(new BaseAdapter() {
            public int getCount() {
                return rows.getCount();
            }

            public Object getItem(int i) {
                return i;
            }

            public long getItemId(int i) {
                return rows.getItemId(i);
            }

            public View getView(int i, View convertView, ViewGroup group) {
                return rows.getViewAt(i).apply(app, group);
            }
        });
        saveShot(view);
    }

    private static void saveShot(View view) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 540);
        Bitmap bitmap = Bitmap.createBitmap(720, 540, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "widget.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void withNoCityTheEmptyLayoutShowsAndItsTapOpensTheAddCityPanel() {
        int id = widgets.createWidget(DigitalAppWidgetProvider.class, R.layout.digital_widget);
        View view = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.iv_add_city).getVisibility());

        // a tap on the empty layout or the add button sends GO_TO_ADD_CITY to the widget
        send("com.oplus.alarmclock.action.GO_TO_ADD_CITY");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AddCityActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.oplus.alarmclock.ADD_WORLD_CLOCK", started.getAction());

        AddCityActivity.isPanelShowing = true;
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

        send("com.oplus.alarmclock.action.CLICK_TIME");
        assertEquals(AlarmClock.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // no calendar app: the check tells the user and nothing starts
        send("com.oplus.alarmclock.action.CLICK_CALENDAR");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.app_check_not_found), ShadowToast.getTextOfLatestToast());

        Intent calendar = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.calendar";
        info.activityInfo.name = "com.example.calendar.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(calendar, info);
        send("com.oplus.alarmclock.action.CLICK_CALENDAR");
        started = shadowOf(app).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_APP_CALENDAR));
    }

    @Test
    public void refreshActionsLayTheWidgetOutAgain() {
        int id = widgets.createWidget(DigitalAppWidgetProvider.class, R.layout.digital_widget);
        CityUtils.saveCityOrder(app, Arrays.asList(612));
        send("com.oplus.alarmclock.action.ACTION_UPDATE_CITES_DATA");
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.iv_add_city).getVisibility());

        worldclock.WidgetCheckUtils.setWeatherInfo(app, "Sunny 21°");
        send("com.oplus.alarmclock.action.WEATHER_INFO_UPDATE");
        assertEquals("Sunny 21°", ((TextView) widgets.getViewFor(id).findViewById(R.id.weather_info)).getText().toString());

        shadowOf(app).clearStartedServices();
        send("com.oplus.alarmclock.action.LAUNCHER_VISIBLE");
        assertEquals(CitiesDataMonitorService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the launcher's start service sends LAUNCHER_VISIBLE while weather is due
        Robolectric.buildIntentService(BroadcastIntentService.class, new Intent()).create().handleIntent();
        boolean sent = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent |= "com.oplus.alarmclock.action.LAUNCHER_VISIBLE".equals(i.getAction());
        }
        assertTrue(sent);
    }
}
