/*
 * Holds the stopwatch notification as a foreground notification from each start command until a
 * stop event arrives through the shared event dispatcher. The observer is subscribed in onCreate
 * and removed in onDestroy, so it lives only as long as the service does. On the event it removes
 * the notification, clears the started flag in StopWatchTimeUtils and stops the service.
 */
package com.oplus.alarmclock.stopwatch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import event.EventDispatcher;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import timing.StopWatchNotificationManager;
import timing.StopWatchTimeStore;
import timing.StopWatchTimeUtils;

/**
 * Keeps the process in the foreground while the stopwatch counts, with the stopwatch notification;
 * it ends on the event "stop_stopwatch_foreground_service" that StopWatchService posts on reset.
 */
public class StopWatchForegroundService extends Service {
    public static final String EVENT_STOP = "stop_stopwatch_foreground_service";
    /**
     * Kept in a field so that onDestroy unsubscribes the very instance subscribed in onCreate.
     */
    private final Function1<Object, Unit> mStopObserver = value -> {
        stop();
        return Unit.INSTANCE;
    };

    @Override
    public void onCreate() {
        super.onCreate();
        EventDispatcher.Companion.getInstance().subscribe(EVENT_STOP, mStopObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(StopWatchNotificationManager.NOTIFICATION_ID,
                StopWatchNotificationManager.INSTANCE.buildNotification(this, null,
                        StopWatchTimeStore.INSTANCE.getNotificationContent(), 1));
        // The system does not restart the service after the process dies; a later start must come
        // from the app.
        return START_NOT_STICKY;
    }

    private void stop() {
        stopForeground(STOP_FOREGROUND_REMOVE);
        StopWatchTimeUtils.setForegroundServiceStarted(false);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        EventDispatcher.Companion.getInstance().unsubscribe(EVENT_STOP, mStopObserver);
        // Cleared here too, because the service can be destroyed without the stop event and the
        // flag must not stay true afterwards.
        StopWatchTimeUtils.setForegroundServiceStarted(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
