/*
 * Runs the startup work for widgets in a fixed order. It prepares the widget refresher and sets
 * the shared alarm id to -1. If a world clock widget exists and a weather update is due, it
 * broadcasts to this app's package and records the time. It then fixes alarms when allowed, and
 * stops if there are no widgets. Otherwise it refreshes either all widgets or only clock widgets,
 * passing whether weather should update.
 */
package app.widget

import alarm.util.AlarmActionDispatcher
import alarm.util.AppStateUtils
import alarm.util.PrefUtils
import alarm.util.DeviceUtils
import alarm.AlarmDbHelper
import alarmstate.AlarmStateHolder
import android.content.Context
import android.content.Intent
import com.oplus.alarmclock.AlarmClockApplication
import log.Logger
import settings.SettingsManager
import widgetupdate.WidgetRefresher
import worldclock.WidgetCheckUtils

object WidgetStartUtils {
    private const val TAG = "WidgetStartUtils"

    @JvmStatic
    fun handleWidgetStart(context: Context, shouldFixAlarm: Boolean = true) {
        WidgetRefresher.prepareRefresh()
        AlarmStateHolder.Companion.getInstance().setAlarmId(-1)
        // 处理世界时钟小组件
        if (WidgetCheckUtils.hasWorldClockWidget(context)) {
            Logger.debug(TAG, "Starting handleWorldClockWidget")
            Logger.debug(TAG, "DigitalAppWidgetProvider Send broadcast to widget receiver.")
            if (SettingsManager.getInstance().needUpdateWeather(WidgetCheckUtils.PREFS_WIDGET)) {
                val intent = Intent("com.oplus.alarmclock.action.LAUNCHER_VISIBLE")
                // setPackage limits delivery of the broadcast to receivers in this app.
                intent.setPackage(context.packageName)
                context.sendBroadcast(intent)
                // 保存天气更新时间
                PrefUtils.saveLong(AlarmClockApplication.getInstance().applicationContext,
                    WidgetCheckUtils.PREFS_WIDGET,
                    "clock_last_update_weather_time_key",
                    System.currentTimeMillis())
            }
            Logger.debug(TAG, "Finished handleWorldClockWidget")
        }

        // 处理闹钟修复
        if (shouldFixAlarm && !AlarmActionDispatcher.shouldSkipAlarmFix(context)) {
            Logger.debug(TAG, "Starting handleAlarmFix")
            if (needsAlarmFix()) {
                AlarmDbHelper.fixAlarms(context)
            }
            Logger.debug(TAG, "Finished handleAlarmFix")
        }

        // 如果没有小组件，直接返回
        if (SettingsManager.getInstance().haveNoWidget(context)) {
            Logger.debug(TAG, "onReceive : haveNoWidget = true")
            return
        }

        // 处理时钟小组件刷新
        Logger.debug(TAG, "Starting handleClockWidgetUpdate")
        // The theme flag picks updateAllWidgets; otherwise updateClockWidgets gets the weather
        // flag and true. In both paths the weather check uses "shared_prefs_clock_widget" rather
        // than PREFS_WIDGET.
        if (SettingsManager.getInstance().isUpdateAllOverTheme()) {
            // 刷新所有小组件
            Logger.debug(TAG, "visible update all over theme")
            if (SettingsManager.getInstance().needUpdateWeather("shared_prefs_clock_widget")) {
                Logger.debug(TAG, "visible update weather")
                SettingsManager.updateAllWidgets(context, true)
            } else {
                SettingsManager.updateAllWidgets(context, false)
            }
        } else if (SettingsManager.getInstance().needUpdateWeather("shared_prefs_clock_widget")) {
            // 更新天气
            Logger.debug(TAG, "visible update weather")
            SettingsManager.updateClockWidgets(context, true, true)
        } else {
            // 不更新天气
            Logger.debug(TAG, "visible no need update weather")
            SettingsManager.updateClockWidgets(context, false, true)
        }
        Logger.debug(TAG, "Finished handleClockWidgetUpdate")
    }

    /**
     * 判断是否需要修复闹钟
     */
    @JvmStatic
    private fun needsAlarmFix(): Boolean {
        // True only when the app is not restricted and is not an exp version, with both checks
        // made on the application instance.
        return !AppStateUtils.isRestricted(AlarmClockApplication.getInstance()) && !DeviceUtils.isExpVersion(AlarmClockApplication.getInstance())
    }
}
