/*
 * Application entry point that publishes the running instance, counts live activities and runs
 * start-up work according to whether the user is unlocked and the app is not restricted. In
 * onCreate, the unlocked path does process setup, sync, service launch and the backup check, while
 * the locked path calls AlarmDataInitializer instead. A lazily created background handler moves
 * provider enabling off the calling thread. onTrimMemory frees SQLite and graphics caches at the
 * heaviest trim level, falling back to reflection when the wrapper Canvas API fails or is absent.
 */
package com.oplus.alarmclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.oplus.alarmclock.backup.custom.ClockDataHelper;
import com.oplus.alarmclock.timer.TimerSeedlingHelper;
import com.oplus.statistics.OplusTrack;
import com.oplus.wrapper.graphics.Canvas;

import java.lang.reflect.Method;

import alarm.util.AlarmActionDispatcher;
import alarm.util.AppStateUtils;
import alarm.util.ClockServiceLauncher;
import alarm.util.TimeoutMonitor;

import reminder.ReminderStarter;

import startup.ProcessInitializer;

import compat.ContextInitializer;
import compat.DeviceCapability;

import language.LocaleManager;

import log.DebugFlags;
import log.Logger;

import alarm.CloseModelSettings;

import settings.AlarmDataInitializer;

import bootstrap.ServiceBootstrap;

import sync.AlarmSyncManager;

public class AlarmClockApplication extends Application {
    /**
     * Assigned in attachBaseContext, which runs before onCreate, so getInstance returns null only
     * before the application is attached.
     */
    public static AlarmClockApplication sInstance;

    /**
     * Number of activities created minus the number destroyed, kept by the callbacks from
     * trackActivityCount; AlarmInitReceiver reads it to decide whether the process is idle.
     */
    public static int sActivityCount;

    public static Handler sBackgroundHandler;

    public static int getActivityCount() {
        return sActivityCount;
    }

    public static void setActivityCount(int count) {
        sActivityCount = count;
    }

    /**
     * 获取 Activity 计数（公共接口）
     *
     * @return 当前活动的 Activity 数量
     */
    public static int getActivityCountValue() {
        return sActivityCount;
    }

    /**
     * Creates and starts the handler thread on the first call and reuses it afterwards; the thread
     * is started before its looper is read, and it is not quit here.
     */
    public static Handler getBackgroundHandler() {
        if (sBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("AlarmClockApplication-Background");
            thread.start();
            sBackgroundHandler = new Handler(thread.getLooper());
        }
        return sBackgroundHandler;
    }

    /**
     * 获取 AlarmClockApplication 实例
     *
     * @return AlarmClockApplication 实例
     */
    public static AlarmClockApplication getInstance() {
        return sInstance;
    }

    /**
     * 设置 AlarmClockApplication 实例
     *
     * @param instance AlarmClockApplication 实例
     */
    public static void setInstance(AlarmClockApplication instance) {
        sInstance = instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ContextInitializer.attach(this);

        setInstance(this);
    }

    /**
     * Does nothing unless DebugFlags.isOPlusEnabled(); otherwise the PackageManager call runs on
     * the background handler thread rather than the caller's.
     */
    public final void enableOPlusProviderAsync() {
        if (DebugFlags.isOPlusEnabled()) {
            Logger.debug("AlarmClockApplication", "enableOPlusProviderAsync");
            getBackgroundHandler().post(this::enableOPlusProvider);
        }
    }

    /**
     * 使用反射调用 Canvas 方法释放内存缓存
     */
    public final void freeCachesReflectively() {
        // Looks up the static Canvas methods by name and invokes them with a null receiver; any
        // failure, such as a missing method or blocked access, is logged, and if the first call
        // fails the second is skipped.
        try {
            Class<?> canvasClass = Class.forName("android.graphics.Canvas");
            Method freeCachesMethod = canvasClass.getDeclaredMethod("freeCaches");
            freeCachesMethod.invoke(null);
            Method freeTextLayoutCachesMethod = canvasClass.getDeclaredMethod("freeTextLayoutCaches");
            freeTextLayoutCachesMethod.invoke(null);
        } catch (Exception e) {
            Logger.debug("AlarmClockApplication", "freeCaches Exception: " + e.getMessage());
        }
    }

    public final void enableOPlusProvider() {
        try {
            // DONT_KILL_APP keeps this process running while the component state changes; package
            // manager errors are logged, not thrown.
            ComponentName cn = new ComponentName(this, "com.oplus.alarmclock.provider.ClockProviderOPlus");
            getPackageManager().setComponentEnabledSetting(
                    cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            Logger.error("AlarmClockApplication", "enableOPlusProviderAsync error: " + e.getMessage(), e);
        }
    }

    /**
     * 注册生命周期监听器，统计启动 Activity 个数
     */
    public final void trackActivityCount() {
        // Only create and destroy move the counter, so an activity stopped in the background still
        // counts; for example two creates and one destroy leave a count of 1.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setActivityCount(getActivityCount() + 1);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                setActivityCount(getActivityCount() - 1);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleManager.apply(getApplicationContext());
    }

    @Override
    public void onCreate() {
        Logger.info("AlarmClockApplication", "onCreate:" + Application.getProcessName());
        super.onCreate();
        // Starts a start-up timeout watch for this application with a 5000 ms limit.
        TimeoutMonitor.beginWithTimeout(this, "AlarmClockApplication", 5000L);
        // Unlock state is read once here for the next two checks; the later branch queries it
        // again.
        boolean userUnlocked = AlarmActionDispatcher.isUserUnlocked(this);
        trackActivityCount();

        // Process and service bootstrap run only when the app is not restricted and the user is
        // unlocked; reminders need only the unlock.
        if (!AppStateUtils.isRestricted(this) && userUnlocked) {
            ProcessInitializer.init(this);
            ServiceBootstrap.start();
        }
        if (userUnlocked) {
            ReminderStarter.start(this);
        }
        // 异步执行enableOPlusProvider
        enableOPlusProviderAsync();
        OplusTrack.init(this);
        if (AlarmActionDispatcher.isUserUnlocked(this)) {
            // A NoClassDefFoundError from TimerSeedlingHelper is logged and swallowed, so the
            // remaining unlocked steps still run.
            try {
                TimerSeedlingHelper.init(this);
            } catch (NoClassDefFoundError e) {
                Logger.warn("AlarmClockApplication", "NoClassDefFoundError TimerSeedlingHelper");
            }
            CloseModelSettings.Companion.getInstance().init(this);
            AlarmSyncManager.Companion.getInstance().start();
            // Service launch happens in three steps in this order: prepare, launch, then preload.
            ClockServiceLauncher.prepare(this);
            ClockServiceLauncher.launch(this);
            ClockServiceLauncher.preload();
            ClockDataHelper.canBackClockData(this);
        } else {
            AlarmDataInitializer.init(this);
        }
    }

    @SuppressLint("SoonBlockedPrivateApi")
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.debug("AlarmClockApplication", "onTrimMemory: " + level);
        // Caches are freed only at TRIM_MEMORY_COMPLETE or a higher level; lower levels only log.
        if (level >= TRIM_MEMORY_COMPLETE) {
            // 清除SQLite数据库内存缓存页面
            SQLiteDatabase.releaseMemory();
            // 清除View图形缓存
            if (DeviceCapability.hasWrapperApi()) {
                // Linkage errors are caught along with exceptions because the wrapper Canvas class
                // or its methods may be unavailable at run time; the reflective path is then
                // tried.
                try {
                    Canvas.freeCaches();
                    Canvas.freeTextLayoutCaches();
                } catch (NoClassDefFoundError | NoSuchMethodError | NoSuchFieldError | Exception e) {
                    Logger.warn("AlarmClockApplication", "onTrimMemory exception:" + e.getMessage());
                    freeCachesReflectively();
                }
            } else {
                // Without the wrapper API, the Canvas cache methods are reached only through
                // reflection.
                freeCachesReflectively();
            }
        }
    }
}
