/*
 * Posts the timer notification as a foreground notification on each start command and removes it
 * when the stop event arrives from the event dispatcher. The subscriber is registered in onCreate
 * and removed in onDestroy, where the started flag in ForegroundStateHolder is also cleared.
 */
package com.oplus.alarmclock.timer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import event.EventDispatcher;
import helper.TimerNotificationUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Keeps the process in the foreground while a timer runs; stops on the event
 * "stop_timer_foreground_service" that TimerService posts.
 */
public class TimerForegroundService extends Service {
    /**
     * Kept in a field so that onDestroy unsubscribes the same instance that onCreate subscribed.
     */
    private final Function1<Object, Unit> stopSubscriber = value -> {
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
        return Unit.INSTANCE;
    };

    @Override
    public void onCreate() {
        super.onCreate();
        EventDispatcher.Companion.getInstance().subscribe("stop_timer_foreground_service", stopSubscriber);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(TimerNotificationUtils.NOTIFICATION_ID,
                TimerNotificationUtils.buildNotification(this, Boolean.TRUE, 0L));
        // The system does not restart the service after the process dies.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        EventDispatcher.Companion.getInstance().unsubscribe("stop_timer_foreground_service", stopSubscriber);
        util.ForegroundStateHolder.setStarted(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
