package com.coloros.widget.smallweather;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import alarm.util.AlarmActionDispatcher;
import alarm.util.AppStateUtils;
import app.spotify.NetworkUtils;
import app.widget.WidgetStartUtils;
import j4.WeatherUpdater;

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
        // Widget broadcast, alarm fix and clock widget refresh, in this order.
        WidgetStartUtils.handleWidgetStart(getApplicationContext(), true);

        // The weather step, whether or not the widget broadcast ran: not restricted, the app allowed (user
        // unlocked), a network. The answer comes later, on the main thread.
        Context context = getApplicationContext();
        if (!AppStateUtils.isRestricted(context)
                && AlarmActionDispatcher.isUserUnlocked(context)
                && NetworkUtils.isNetworkAvailable(context)) {
            WeatherUpdater.requestWeather(context);
        }
    }
}
