package com.coloros.widget.smallweather;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.oplus.alarmclock.AlarmClockApplication;

import j0.WidgetHelper;

import j4.WeatherUpdater;

import r0.WidgetConfig;

import u5.PrefsUtil;
import u5.NetworkUtil;
import u5.SettingsUtil;
import u5.AppUtil;

import x6.LogUtil;

public class BroadcastIntentService extends IntentService {
    public BroadcastIntentService() {
        super("BroadcastIntentService");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. The intent is never read, so
     * a null intent is handled like any other.
     */
    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        Context context = this.getApplicationContext();
        if (WidgetHelper.o(context)) {
            LogUtil.b("ClockWidget.BroadcastIntentService", "DigitalAppWidgetProvider Send broadcast to widget receiver.");
            if (WidgetConfig.g().i0("shared_prefs_weather_widget")) {
                Intent intentLauncherVisible = new Intent("com.oplus.alarmclock.action.LAUNCHER_VISIBLE");
                // Limits delivery to this app's own receivers. Android 8 and later only deliver to
                // manifest-declared receivers when a package is set.
                intentLauncherVisible.setPackage(context.getPackageName());
                context.sendBroadcast(intentLauncherVisible);
                PrefsUtil.t(AlarmClockApplication.f().getApplicationContext(), "shared_prefs_weather_widget", "clock_last_update_weather_time_key", System.currentTimeMillis());
            }
        }

        // Runs whether or not the broadcast block above ran.
        if (!SettingsUtil.T(context)
                && !AppUtil.m(AlarmClockApplication.f())
                && !NetworkUtil.d()) {
            WeatherUpdater.X0(context);
        }
        // Only one branch runs. When this first one matches, no widget is refreshed.
        if (WidgetConfig.g().m0(context)) {
            LogUtil.b("ClockWidget.BroadcastIntentService", "onReceive : haveNoWidget = true");
        } else if (WidgetConfig.g().g0()) {
            LogUtil.b("ClockWidget.BroadcastIntentService", "visible update all over theme");
            if (WidgetConfig.g().i0("shared_prefs_clock_widget")) {
                LogUtil.b("ClockWidget.BroadcastIntentService", "visible update weather");
                WidgetConfig.z0(context, true);
            } else {
                WidgetConfig.z0(context, false);
            }
        } else if (WidgetConfig.g().i0("shared_prefs_clock_widget")) {
            LogUtil.b("ClockWidget.BroadcastIntentService", "visible update weather");
            WidgetConfig.A0(context, true, true);
        } else {
            WidgetConfig.A0(context, false, true);
        }
    }
}
