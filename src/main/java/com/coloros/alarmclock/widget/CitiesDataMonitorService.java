/*
 * Keeps two listeners alive for the service's lifetime: a content observer on the new cities table
 * that re-broadcasts any change as CITIES_DATA_CHANGED to this package, and a runtime receiver for
 * date changes that refreshes widget data. Both are registered in onCreate and removed in
 * onDestroy, so each exists once per service instance however often the service is started.
 */
package com.coloros.alarmclock.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.alarm.data.AlarmContract;

import log.Logger;

import worldclock.WidgetCheckUtils;

/**
 * Runs while a world clock widget exists: a change of the added cities (new_cities) is broadcast to the widget
 * as CITIES_DATA_CHANGED, and DATE_CHANGED, which Android no longer delivers to manifest receivers, refreshes
 * the widget data.
 */
public class CitiesDataMonitorService extends Service {
    public static final String ACTION_CITIES_DATA_CHANGED = "com.oplus.alarmclock.action.CITIES_DATA_CHANGED";
    private static final String TAG = "CitiesDataMonitorService";

    /**
     * Observer callbacks run on the main thread because its handler uses the main looper.
     */
    private final ContentObserver citiesObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            Logger.debug(TAG, "cities changed");
            Intent intent = new Intent(ACTION_CITIES_DATA_CHANGED);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    };

    private final BroadcastReceiver dateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WidgetCheckUtils.refreshWidgetData();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // true also reports changes to URIs below newCitiesUri, not only to that URI itself.
        getContentResolver().registerContentObserver(AlarmContract.NewCitiesColumns.newCitiesUri, true, citiesObserver);
        registerReceiver(dateReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent, which this method ignores.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(citiesObserver);
        unregisterReceiver(dateReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
