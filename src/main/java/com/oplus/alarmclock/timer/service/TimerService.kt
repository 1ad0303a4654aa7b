/*
 * Runs a foreground service that drives countdown timers whose data lives in the TimerManager
 * repository. On the first start command it loads the schedules on an IO coroutine and stops
 * itself if none are running. Otherwise it rebuilds notifications, publishes state-change URIs and
 * arms an alert for each started timer, then starts a 100 ms polling loop. Bound callers use the
 * public methods to change a timer in the repository; each success then updates notifications,
 * cards and alerts. Alerts with a delay of up to 5000 ms run as coroutine jobs, and longer ones go
 * through AlarmManager; both are tracked per schedule id so they can be cancelled.
 */
package com.oplus.alarmclock.timer.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils

import com.oplus.alarmclock.timer.TimerSeedlingHelper

import compat.PendingIntentFlags

import event.EventDispatcher

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import log.Logger

import manager.TimerManager

import timer.floating.AppConfig
import timer.floating.NotificationHelper

import ringtone.ReminderStarter
import ringtone.RingtoneHelper

import screen.ScreenSizeHelper
import screen.ScreenSizeMonitor

import timerdata.TimerDataStore
import timerdata.TimerNotification
import timerdata.TimerSchedule
import timerdata.TimerState

import alarm.util.DateFormatter
import utils.DeviceUtils
import utils.PendingIntentUtils
import utils.PowerModeUtils
import alarm.util.PrefUtils
import alarm.util.RomUtils
import alarm.util.ServiceHelper
import utils.StatisticsUtils

/**
 * Fields are written both from main-thread callbacks and from IO coroutines, so the flags are
 * volatile and the alert maps are concurrent. Property initializers such as scope and binder run
 * during construction, before onCreate, even though they are declared at the end of the class.
 */
class TimerService : Service() {

    /**
     * Stays null until initTimerData runs and is reset to null by releaseResources, so every
     * caller uses a safe call or returns early.
     */
    private var timerRepository: TimerManager? = null
    /**
     * Set on the first start command. While it is null, long alerts are only logged and never
     * armed.
     */
    private var alarmManager: AlarmManager? = null

    // 记录通过AlarmManager设置的定时器闹钟
    private val alarmIntents = ConcurrentHashMap<Long, PendingIntent>()

    // 记录短期定时（≤5秒）的Job，不是Alarm
    private val alertJobs = ConcurrentHashMap<Long, Job>()

    /**
     * Kept so that releaseResources can unregister the same instance.
     */
    private var localeReceiver: LocaleChangeReceiver? = null
    /**
     * When true, updateTimerNotification and forceUpdateNotification only show the first running
     * timer.
     */
    @Volatile private var isSuperPowerMode: Boolean = false
    private val displayHelper = ScreenSizeHelper()
    /**
     * The previous value is passed back into ScreenSizeMonitor.register and the result is stored
     * here. releaseResources unregisters it.
     */
    private var screenChangeListener: ScreenSizeHelper? = null
    /**
     * Set at registration to small screen AND DeviceUtils.isDragonfly(); the screen-change
     * callback later assigns the reported small-screen value directly.
     */
    @Volatile private var isDragonflySmallScreen: Boolean = false
    /**
     * While true, sendTimerNotification posts nothing. A start intent with TIMER_ACTION_TYPE 1
     * sets it, and a successful stopTimer clears it.
     */
    @Volatile private var isFinishing: Boolean = false

    /**
     * On a locale change it rebuilds the notification of every running timer, so the formatted
     * text is produced again under the new locale.
     */
    inner class LocaleChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_LOCALE_CHANGED) {
                timerRepository?.getRunningTimers()?.forEach {
                    it.scheduleId?.let { id -> updateTimerNotification(id, isForce = AppConfig.isForceNotify()) }
                }
            }
        }
    }

    /**
     * Hands the service instance itself to callers that bind, so they can call its public methods
     * directly.
     */
    class TimerBinder(val service: TimerService) : Binder()

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onCreate() {
        super.onCreate()
        startForegroundNotification()
    }

    override fun onDestroy() {
        Logger.debug(TAG, "onDestroy")
        // The flag is cleared before teardown so that an initialization coroutine still in flight
        // skips initializeService.
        isServiceRunning.set(false)
        releaseResources()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.debug(TAG, "onStartCommand: serviceState ${isServiceRunning.get()}, flags=$flags, startId=$startId")

        // Only the first start command, or the first one after a failed initialization, loads data
        // and registers listeners. Later commands only inspect the intent.
        if (!isServiceRunning.get()) {
            isServiceRunning.set(true)
            alarmManager = getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            scope.launch {
                runCatching {
                    // This runs on the IO dispatcher, so the power-mode lookup and data loading
                    // stay off the main thread.
                    isSuperPowerMode = PowerModeUtils.isSuperPowerSaveMode(this@TimerService)
                    initTimerData()
                    // initTimerData clears the flag when it stops the service for want of running
                    // timers, and onDestroy clears it too; then nothing is registered.
                    if (isServiceRunning.get()) initializeService()
                }.onFailure {
                    // Resetting the flag lets the next start command retry the whole
                    // initialization.
                    isServiceRunning.set(false)
                }
            }
        }

        intent?.let {
            // The value is -1 when the extra is absent, so only an explicit 1 sets isFinishing.
            val action = it.getIntExtra("TIMER_ACTION_TYPE", -1)
            if (action == 1){
                Logger.debug(TAG, "onStartCommand: intent action $action")
                isFinishing = true
            }
        }

        // With START_STICKY the system may recreate the service with a null intent; the let above
        // then skips the extra check.
        return Service.START_STICKY
    }

    /**
     * Reads the companion flag, which is shared by every instance in the process.
     */
    fun isServiceRunning(): Boolean = isServiceRunning.get()

    private suspend fun initTimerData() {
        timerRepository = TimerManager.getInstance(this)

        if (timerRepository?.isInit() == false) {
            // Loads from storage only when the repository reports that it is not initialized yet.
            timerRepository?.loadTimers(false)
        }

        val runningSchedules = timerRepository?.getRunningTimers()
        Logger.debug(TAG, "initData: runningTimers: ${runningSchedules?.size}, isInit: ${timerRepository?.isInit()}")

        // Only an empty list stops the service; a null list falls through and initialization
        // continues.
        if (runningSchedules != null && runningSchedules.isEmpty()) {
            stopSelf()
            isServiceRunning.set(false)
            return
        }

        isServiceRunning.set(true)

        // 初始化及恢复 ALARM
        if (!PrefUtils.containsPref(this, "shared_prefs_alarm_app", TIMER_DATA_CLEAR)) {
            // Writes a default of false only when the key is missing, so an existing value is
            // never overwritten.
            PrefUtils.saveAlarmBoolean(this, TIMER_DATA_CLEAR, false)
        }

        // Read once and reused for every schedule in the loop below.
        val isForce = AppConfig.isForceNotify()
        runningSchedules?.forEach { schedule ->
            schedule.scheduleId?.let { scheduleId ->
                when (schedule.state) {
                    // A started timer gets a notification showing its remaining time and state 0,
                    // and its alert is armed again from the stored alertTime.
                    TimerState.STARTED -> {
                        updateTimerNotification(scheduleId, true, isForce)
                        notifyTimerStateChanged(0, scheduleId.toInt()) // STARTED
                        setTimerAlarm(scheduleId)
                    }
                    // A paused timer gets its notification and state 1, but no alert is armed.
                    TimerState.PAUSED -> {
                        notifyTimerStateChanged(1, scheduleId.toInt()) // PAUSE
                        updateTimerNotification(scheduleId, true, isForce)
                    }
                    else -> Unit
                }
            }
        }

        // 启动刷新定时任务
        refreshTimerJob(true)
    }

    /**
     * Called only after initTimerData has left the running flag set.
     */
    private fun initializeService() {
        registerReceivers()
        PowerModeUtils.registerObserver(this, settingsObserver)
    }

    /**
     * Callbacks arrive on the main looper. The work moves to the IO scope, which re-reads the
     * power mode and redraws all notifications.
     */
    private val settingsObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            scope.launch {
                isSuperPowerMode = PowerModeUtils.isSuperPowerSaveMode(this@TimerService)
                Logger.debug(TAG, "onChange: isSuperPowerSaveMode=$isSuperPowerMode, selfChange$selfChange")
                refreshAllTimers(isSuperPowerMode)
            }
        }
    }

    /**
     * With true, it cancels the notification of each running timer. With false, it leaves them and
     * redraws through forceUpdateNotification.
     */
    fun dismissNotifications(isDelete: Boolean) {
        timerRepository?.getRunningTimers()?.forEach {
            it.scheduleId?.let { id -> if (isDelete) NotificationHelper.cancelNotification(this, id.toInt()) }
        }
        if (!isDelete) forceUpdateNotification()
    }

    private fun notifyTimerStateChanged(state: Int, timerScheduleId: Int) {
        Logger.debug(TAG, "notify timer state changed: timerScheduleId $timerScheduleId , state $state")
        contentResolver.notifyChange(
            buildTimerChangedUri("com.coloros.alarmclock.ai", state, timerScheduleId),
            null,
            ContentResolver.NOTIFY_UPDATE
        )
        contentResolver.notifyChange(
            buildTimerChangedUri("com.oplus.alarmclock.ai", state, timerScheduleId),
            null,
            ContentResolver.NOTIFY_UPDATE
        )
    }

    /**
     * On success it publishes state 1 first, then redraws the notification, and finally cancels
     * the pending alert so a paused timer does not fire.
     */
    fun pauseTimer(timerScheduleId: Long) {
        scope.launch {
            val repo = timerRepository ?: return@launch
            repo.setPaused(timerScheduleId, true)
                .onSuccess {
                    Logger.debug(TAG, "pauseTimer timerSchedule: ${timerRepository?.getSchedule(timerScheduleId)}")
                    notifyTimerStateChanged(1, timerScheduleId.toInt()) // 1: PAUSE
                    updateTimerNotification(timerScheduleId, false, AppConfig.isForceNotify())
                    cancelTimerAlarm(timerScheduleId)
                    StatisticsUtils.onEvent(this@TimerService, "tab_timer_pause_menu")
                }.onFailure {
                    Logger.error(TAG, "pauseTimer failed: ${it.message}")
                }
        }
    }

    /**
     * The loop is started when paused == running or paused + 1 == running. For example, 2 paused
     * of 3 gives 3 == 3, which starts the loop; 0 paused of 2 does not. A null running count fails
     * both tests.
     */
    fun refreshTimerJob(isInitData: Boolean = false) {
        val pausedCount = timerRepository?.getPausedCount() ?: 0
        val runningCount = timerRepository?.getRunningCount()
        val startJob = pausedCount + 1 == runningCount || pausedCount == runningCount
        Logger.debug(TAG, "refreshTimerJob: pauseSize=$pausedCount,runningSize=$runningCount,isInitData=$isInitData, startJob=$startJob")
        // startListModeUpdate cancels any existing loop first, so calling this again restarts the
        // loop rather than adding a second one.
        if (startJob || isInitData) startListModeUpdate()
    }

    private fun registerReceivers() {
        // Both flags are re-read here because initialization ran in a coroutine that may have
        // finished long before this call.
        isSuperPowerMode = PowerModeUtils.isSuperPowerSaveMode(this)
        isDragonflySmallScreen = displayHelper.isSmallScreen(this) && DeviceUtils.isDragonfly()

        localeReceiver = LocaleChangeReceiver().also {
            registerReceiver(it, android.content.IntentFilter(Intent.ACTION_LOCALE_CHANGED))
        }

        // A screen-size change updates the flag and redraws, so the one-notification rule on small
        // screens applies at once.
        screenChangeListener = ScreenSizeMonitor.register(this, screenChangeListener, object : ScreenSizeHelper.ScreenChangeListener {
            override fun onScreenChange(isSmallScreen: Boolean) {
                Logger.debug(TAG, "onScreenChange: isSmallScreen=$isSmallScreen")
                isDragonflySmallScreen = isSmallScreen
                forceUpdateNotification()
            }
        })
    }

    /**
     * On success it stops whichever ringtone is playing. On failure it stops the ringtone only if
     * it belongs to this id.
     */
    fun removeTimer(timerScheduleId: Long) {
        scope.launch {
            val repo = timerRepository ?: return@launch
            repo.removeSchedule(timerScheduleId)
                .onSuccess {
                    RingtoneHelper.stopRingtone()
                    forceUpdateNotification()
                    timerRepository?.notifyDataChanged()
                }.onFailure {
                    Logger.error(TAG, "removeTimer failed: ${it.message}")
                    if (timerScheduleId.toString() == RingtoneHelper.getRingingTimerId()) RingtoneHelper.stopRingtone()
                }
        }
    }

    /**
     * On success it redraws, stops the ringtone, restarts the loop if the counts allow and arms a
     * fresh alert. It then posts an event carrying the id as a string.
     */
    fun restartTimer(timerScheduleId: Long) {
        scope.launch {
            val repo = timerRepository ?: return@launch
            repo.restartSchedule(timerScheduleId)
                .onSuccess {
                    Logger.debug(TAG, "restartTimer timerSchedule: ${timerRepository?.getSchedule(timerScheduleId)}")
                    updateTimerNotification(timerScheduleId, isForce = AppConfig.isForceNotify())
                    RingtoneHelper.stopRingtone()
                    refreshTimerJob()
                    setTimerAlarm(timerScheduleId)
                    EventDispatcher.getInstance().post("lite_event_reset_immersive_params_string", timerScheduleId.toString())
                }.onFailure {
                    Logger.error(TAG, "restartTimer failed: ${it.message}")
                    if (timerScheduleId.toString() == RingtoneHelper.getRingingTimerId()) RingtoneHelper.stopRingtone()
                }
        }
    }

    /**
     * Mirrors pauseTimer in reverse: it publishes state 0, restarts the loop when the counts allow
     * and arms the alert again.
     */
    fun resumeTimer(timerScheduleId: Long) {
        scope.launch {
            val repo = timerRepository ?: return@launch
            repo.setPaused(timerScheduleId, false)
                .onSuccess {
                    Logger.debug(TAG, "resumeTimer timerSchedule: ${timerRepository?.getSchedule(timerScheduleId)}")
                    updateTimerNotification(timerScheduleId, false, AppConfig.isForceNotify())
                    notifyTimerStateChanged(0, timerScheduleId.toInt())
                    refreshTimerJob()
                    setTimerAlarm(timerScheduleId)
                    StatisticsUtils.onEvent(this@TimerService, "tab_timer_start_menu")
                }.onFailure {
                    Logger.error(TAG, "resumeTimer failed: ${it.message}")
                }
        }
    }

    /**
     * Because runCatching is inline, the return on a null id leaves this function, and no
     * broadcast is sent. Any exception is swallowed without a log.
     */
    private fun sendTimerAlertBroadcast(schedule: TimerSchedule) {
        runCatching {
            val timerId = schedule.scheduleId ?: return
            Logger.debug(TAG, "sendTimerAlertBroadcast: scheduleId=$timerId, schedule=$schedule")
            sendBroadcast(
                buildTimerAlertIntent(
                    this,
                    schedule.name,
                    schedule.flag,
                    schedule.ringUri,
                    schedule.ringName,
                    timerId.toString(),
                    schedule.duration,
                    schedule.firstStartTime
                )
            )
        }
    }

    private fun startForegroundNotification() {
        ServiceHelper().startForeground(this, this, -1014)
    }

    /**
     * The alertTime is compared with elapsedRealtime, so it is read as a time on that clock. The
     * path is chosen by alertDelay, not by the time left. For example, alertDelay 3000 with 2800
     * ms left uses a job that waits 2800 ms; alertDelay 60000 or 0 goes to AlarmManager.
     */
    private fun setTimerAlarm(timerScheduleId: Long) {
        scope.launch {
            val schedule = timerRepository?.getSchedule(timerScheduleId) ?: return@launch
            val alertTime = schedule.alertTime ?: return@launch
            val alertDelay = schedule.alertDelay ?: return@launch

            val currentTime = SystemClock.elapsedRealtime()
            // An alert time at or before now arms nothing.
            if (alertTime <= currentTime) {
                Logger.debug(TAG, "setTimerAlarm: alertTime already expired, scheduleId=$timerScheduleId, alertTime=$alertTime, currentTime=$currentTime")
                return@launch
            }

            if (alertDelay in 1..5000) {
                // 短定时（0 < x ≤ 5 秒）
                alertJobs.remove(timerScheduleId)?.cancel()

                val job = scope.launch {
                    delay(alertTime - currentTime)
                    sendTimerAlertBroadcast(schedule)
                    // The job removes its own entry once the broadcast is sent.
                    alertJobs.remove(timerScheduleId)
                }

                alertJobs[timerScheduleId] = job
                return@launch
            }

            // 长定时（> 5 秒）：使用 AlarmManager
            val intent = buildTimerAlertIntent(
                this@TimerService,
                schedule.name,
                schedule.flag,
                schedule.ringUri,
                schedule.ringName,
                timerScheduleId.toString(),
                schedule.duration,
                schedule.firstStartTime
            )

            // The request code is the id truncated to Int, which gives each timer its own
            // PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras. Ids outside the Int range
            // wrap around.
            val pendingIntent = PendingIntent.getBroadcast(
                this@TimerService,
                timerScheduleId.toInt(),
                intent,
                PendingIntentUtils.getFlags(PendingIntent.FLAG_UPDATE_CURRENT)
            )

            alarmManager?.let { manager ->
                // 保存或更新闹钟 Intent，用于取消旧闹钟
                runCatching {
                    // Cancelling before setExact drops any earlier alarm held by an equal
                    // PendingIntent.
                    manager.cancel(pendingIntent)
                    manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, alertTime, pendingIntent)
                    alarmIntents[timerScheduleId] = pendingIntent
                }.onFailure {
                    Logger.error(TAG, "setTimerAlarm failed: ${it.message}")
                    // On failure the entry is dropped, so cancelTimerAlarm will not cancel an
                    // alarm that was never set.
                    alarmIntents.remove(timerScheduleId)
                }
            }  ?: run {
                Logger.error(TAG, "setTimerAlarm: alarmManager is null, scheduleId=$timerScheduleId")
            }
        }
    }


    /**
     * Posts nothing while isFinishing is set or when the schedule has no firstStartTime.
     */
    private fun sendTimerNotification(
        notification: TimerNotification,
        schedule: TimerSchedule,
        silent: Boolean
    ) {
        if (isFinishing) return
        schedule.firstStartTime?.let {
            NotificationHelper.showNotification(this, notification, silent, it)
        }
    }

    /**
     * Handle of the polling loop. It is checked by forceUpdateNotification and cancelled by
     * stopTimer, cancelListModeUpdate and releaseResources.
     */
    private var refreshJob: Job? = null
    /**
     * Every 100 ms it asks the repository to update all timers against elapsedRealtime. It
     * auto-stops expired ids and redraws the running and paused ones. It ends when the repository
     * or schedule map is null or empty, or when the two counts match.
     */
    private fun startListModeUpdate() {
        cancelListModeUpdate()
        refreshJob = scope.launch {
            while (true) {
                val repo = timerRepository ?: return@launch
                val timerList = repo.getScheduleMap()?.takeIf { it.isNotEmpty() } ?: return@launch
                val updateResult = timerRepository?.updateTimers(SystemClock.elapsedRealtime())

                val isForce = updateResult?.forceUpdate
                updateResult?.let {
                    it.expiredIds?.forEach { id -> stopTimer(id, true) }
                    it.runningIds?.forEach { id -> updateTimerNotification(id, isForce = isForce) }
                    it.pausedIds?.forEach { id -> updateTimerNotification(id, isForce = isForce) }
                }

                val totalTimers = updateResult?.totalCount
                val activeTimers = updateResult?.activeCount
                // If both counts are null they also compare as equal, which ends the loop.
                if (totalTimers == activeTimers) {
                    Logger.debug(TAG, "startListModeUpdate: cancel")
                    // The job cancels itself; the following delay then throws a cancellation and
                    // the loop exits.
                    refreshJob?.cancel()
                }

                delay(100)
            }
        }
    }

    /**
     * Writes nothing to the repository. It reads the stored schedule by id, then redraws,
     * publishes state 0 and arms the alert.
     */
    fun startTimer(schedule: TimerSchedule) {
        Logger.debug(TAG, "startTimer timerSchedule: $schedule")
        schedule.scheduleId?.let {
            updateTimerNotification(it, false, AppConfig.isForceNotify())
            notifyTimerStateChanged(0, it.toInt()) // 0: START
            refreshTimerJob()
            setTimerAlarm(it)
            StatisticsUtils.onEvent(this, "tab_timer_start_menu")
        }
    }

    /**
     * The schedule map is captured before deletion so its ids are still known afterwards. Cleanup
     * then covers every timer in that map, not only the ids passed in.
     */
    fun stopAllTimers(scheduleIds: ArrayList<Long>) {
        scope.launch {
            Logger.debug(TAG, "stopAllTimer: $scheduleIds")
            // 在删除前获取定时器列表，以便清理AlarmManager闹钟
            val allTimers = timerRepository?.getScheduleMap()
            val repo = timerRepository ?: return@launch

            repo.stopSchedules(scheduleIds)
                .onSuccess {
                    // All cards are closed first; then each notification and alert is cancelled,
                    // and both maps are emptied.
                    TimerSeedlingHelper.closeAllCards(this@TimerService)
                    // 清理所有定时器的通知和AlarmManager闹钟
                    allTimers?.forEach { (timerId, _) ->
                        NotificationHelper.cancelNotification(this@TimerService, timerId.toInt())
                        cancelTimerAlarm(timerId)
                    }

                    // 清理所有引用
                    alertJobs.clear()
                    alarmIntents.clear()
                    timerRepository?.notifyDataChanged()
                }.onFailure {
                    Logger.error(TAG, "stopAllTimer failed: $scheduleIds, error: ${it.message}")
                }
        }
    }

    /**
     * Serializes the bodies of stopTimer, so several expired ids reported in one loop pass are
     * stopped one after another.
     */
    private val mutex = Mutex()
    fun stopTimer(timerScheduleId: Long, isAutoStop: Boolean) {
        runCatching {
            scope.launch {
                mutex.withLock {
                    val ringId = RingtoneHelper.getRingingTimerId()
                    // A manual stop always removes the timer. An auto stop keeps it when no id is
                    // ringing or when this timer is the one ringing. For example, auto stop of 5
                    // with ring id "5" keeps it; with ring id "8" it is removed.
                    val shouldRemove = !(isAutoStop && (ringId == null || ringId.toLong() == timerScheduleId))

                    Logger.debug(TAG, "stopTimer isAutoStop: $isAutoStop ringId: $ringId id: $timerScheduleId remove: $shouldRemove")

                    val repo = timerRepository ?: return@withLock
                    repo.stopSchedule(timerScheduleId, shouldRemove)
                        .onSuccess {
                            // Called with false, it wipes the old preference keys without
                            // cancelling the legacy alarm.
                            clearLegacyTimerData(this@TimerService, false)
                            isFinishing = false
                            // A removed timer gets its card removed, state 2 and a redraw. A kept
                            // timer gets its card finished and state 4.
                            when {
                                shouldRemove -> {
                                    TimerSeedlingHelper.removeCard(this@TimerService, timerScheduleId.toString())
                                    notifyTimerStateChanged(2, timerScheduleId.toInt())
                                    forceUpdateNotification()
                                }
                                else -> {
                                    TimerSeedlingHelper.finishCard(this@TimerService, timerScheduleId.toString())
                                    notifyTimerStateChanged(4, timerScheduleId.toInt())
                                }
                            }

                            // With forced notifications the notification is left in place;
                            // otherwise it is cancelled.
                            if (!AppConfig.isForceNotify()) NotificationHelper.cancelNotification(this@TimerService, timerScheduleId.toInt())

                            if (!isAutoStop) {
                                StatisticsUtils.onEvent(this@TimerService, "tab_timer_reset")
                            }

                            // The loop is stopped once no timer is running.
                            if (timerRepository?.getRunningCount() == 0) {
                                refreshJob?.cancel()
                            }

                            // 清理AlarmManager闹钟和Job
                            if (shouldRemove) {
                                alarmIntents[timerScheduleId]?.let { alarmManager?.cancel(it) }
                                alertJobs[timerScheduleId]?.cancel()
                            }
                            alarmIntents.remove(timerScheduleId)
                            alertJobs.remove(timerScheduleId)

                            timerRepository?.notifyDataChanged()
                        }.onFailure {
                            Logger.error(TAG, "stopTimer failed: $timerScheduleId, error: ${it.message}")
                            if (timerScheduleId.toString() == RingtoneHelper.getRingingTimerId()) RingtoneHelper.stopRingtone()
                        }
                }
            }
        }
    }

    /**
     * In super power-save mode all cards are closed. In both modes each running timer's
     * notification is cancelled before the redraw.
     */
    private fun refreshAllTimers(superPowerMode: Boolean) {
        val timers = timerRepository?.getRunningTimers() ?: emptyList()
        if (superPowerMode) {
            TimerSeedlingHelper.closeAllCards(this)
        }
        for (schedule in timers) {
            schedule.scheduleId?.let { NotificationHelper.cancelNotification(this, it.toInt()) }
        }
        forceUpdateNotification()
    }

    /**
     * The elvis in the next line binds only to the currentTime branch. With showRemain true, a
     * null remainTime is passed on to buildNotification.
     */
    fun updateTimerNotification(timerScheduleId: Long, showRemain: Boolean = false, isForce: Boolean? = false) {
        runCatching {
            val schedule = timerRepository?.getSchedule(timerScheduleId) ?: return
            val time = if (showRemain) schedule.remainTime else schedule.currentTime ?: return
            val displayName = ReminderStarter.getDisplayName(this, schedule)
            val notification = DateFormatter.buildNotification(time, this, timerScheduleId, displayName, schedule.state)

            // A forced update posts a silent notification directly, skipping the cards and the
            // first-in-group filter. A null notification throws here, and the failure is logged
            // below.
            if (isForce == true) {
                sendTimerNotification(notification!!, schedule, true)
                return
            }

            // 判断是否是列表中最靠前的那个
            val list = timerRepository?.getRunningTimers()
            // Order comes from getRunningTimers, so "first" is whatever that list puts first.
            val isFirstInGroup = list?.firstOrNull()?.scheduleId == timerScheduleId

            if ((isDragonflySmallScreen || isSuperPowerMode) && !isFirstInGroup) return

            // The callback posts the notification only for the first timer when it gets false, and
            // cancels this timer's notification when it gets true.
            TimerSeedlingHelper.updateCard(this, notification!!) {
                if (!it) {
                    if (isFirstInGroup) sendTimerNotification(notification!!, schedule, false)
                    return@updateCard
                }

                NotificationHelper.cancelNotification(this, timerScheduleId.toInt())
            }

            // This check does not depend on the callback, so the notification can be posted from
            // both places.
            if (TimerSeedlingHelper.shouldShowNotification()) {
                sendTimerNotification(notification, schedule, false)
            }
        }.onFailure {
            Logger.error(TAG, "updateTimerNotification: onFailure ${it.message}")
        }
    }

    /**
     * Each step is wrapped in runCatching so that one failure does not skip the rest. Cancelling
     * the scope also ends every pending alert job and the loop.
     */
    private fun releaseResources() {
        runCatching { localeReceiver?.let { unregisterReceiver(it) } }
        localeReceiver = null

        runCatching { screenChangeListener?.unregister(this) }
        screenChangeListener = null

        runCatching { PowerModeUtils.unregisterObserver(this@TimerService, settingsObserver) }
        runCatching { refreshJob?.cancel() }
        refreshJob = null

        timerRepository?.release()
        runCatching { scope.cancel() }
        timerRepository = null
        alarmManager = null
    }

    private fun cancelListModeUpdate() {
        refreshJob?.cancel()
        refreshJob = null
    }

    /**
     * On a small screen with more than one timer, it first cancels every notification so that only
     * one can be redrawn.
     */
    private fun forceUpdateNotification() {
        val list = timerRepository?.getRunningTimers() ?: return

        // 小屏幕下立即清除所有冗余的通知
        if (isDragonflySmallScreen && list.size > 1) {
            list.forEach {
                it.scheduleId?.let { id -> NotificationHelper.cancelNotification(this, id.toInt()) }
            }
        }

        // While the loop runs, it redraws notifications itself every 100 ms, so nothing more is
        // done here.
        if (refreshJob?.isActive == true) return
        Logger.debug(TAG, "forceUpdateNotification: isSuperPowerMode=$isSuperPowerMode, isDragonflySmallScreen=$isDragonflySmallScreen")

        if (list.isEmpty()) return

        // Power-save or small screen picks only the first running timer; otherwise only paused
        // timers are picked. For example, with A started and B and C paused, normal mode redraws B
        // and C, and power-save mode redraws A.
        val ids = when {
            isSuperPowerMode || isDragonflySmallScreen -> list.take(1).mapNotNull { it.scheduleId }
            else -> list.filter { it.state == TimerState.PAUSED }.mapNotNull { it.scheduleId }
        }.takeIf { it.isNotEmpty() } ?: return

        ids.forEach {
            // In super power-save mode every redraw is skipped while a finish is pending.
            if (isSuperPowerMode && isFinishing) return@forEach
            updateTimerNotification(it, isForce = AppConfig.isForceNotify())
        }
    }

    /**
     * Clears both kinds of pending alert for one id. Removing the entries first means a second
     * call finds nothing to cancel.
     */
    private fun cancelTimerAlarm(timerScheduleId: Long) {
        // 取消短定时Job
        alertJobs.remove(timerScheduleId)?.cancel()

        // 取消长定时AlarmManager闹钟
        alarmIntents.remove(timerScheduleId)?.let {
            alarmManager?.cancel(it)
            Logger.debug(TAG, "cancelTimerAlarm: cancelled AlarmManager, scheduleId=$timerScheduleId")
        } ?: run {
            Logger.debug(TAG, "cancelTimerAlarm: no AlarmManager found, scheduleId=$timerScheduleId")
        }
    }

    private fun buildTimerChangedUri(authority: String, state: Int, scheduleId: Int): Uri =
        Uri.parse("content://$authority/timer/changed/$scheduleId/$state")

    companion object {
        private const val TAG: String = "TimerService"
        private const val TIMER_DATA_CLEAR = "timer_data_clear"

        // Process-wide flag, set and cleared by the service lifecycle and read by
        // resetTimerStatus.
        @Volatile
        private var isServiceRunning = AtomicBoolean(false)

        @JvmStatic
        fun clearLegacyTimerData(context: Context, cleanAlarm: Boolean) {
            if (!PrefUtils.getAlarmBoolean(context, "is_from_old_timer", true)) return

            // The legacy alarm is cancelled by rebuilding a PendingIntent with request code 0 and
            // the same action and package.
            if (cleanAlarm) {
                val timerName = PrefUtils.getAlarmString(context, "timer_name", "")
                if (!TextUtils.isEmpty(timerName)) {
                    val ringUri = PrefUtils.getAlarmString(context, "timer_ring", "")
                    val ringName = PrefUtils.getAlarmString(context, "timer_ring_name", "")
                    val desc = PrefUtils.getAlarmString(context, "timer_description", "")

                    val pi = PendingIntent.getBroadcast(
                        context,
                        0,
                        buildLegacyAlertIntent(context, timerName!!, ringUri!!, ringName!!, desc!!),
                        PendingIntentUtils.getFlags(PendingIntent.FLAG_UPDATE_CURRENT)
                    )

                    (context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.cancel(pi)
                }
            }

            // 清除旧版数据
            PrefUtils.saveAlarmLong(context, "timer_data", 0)
            PrefUtils.saveAlarmLong(context, "timer_start", 0)
            PrefUtils.saveAlarmLong(context, "timer_total_time", 0)
            PrefUtils.saveAlarmInt(context, "timer_status", 0)
            PrefUtils.saveAlarmInt(context, "timer_id", 0)
            PrefUtils.saveAlarmString(context, "timer_name", "")
            PrefUtils.saveAlarmString(context, "timer_ring", "")
            PrefUtils.saveAlarmLong(context, "firstStartTIME", 0)
            PrefUtils.saveAlarmString(context, "timer_ring_name", "")
            PrefUtils.saveAlarmString(context, "timer_description", "")
            PrefUtils.saveAlarmLong(context, "filtClock", 0)
            PrefUtils.saveAlarmLong(context, "timer0_remain", 0)
            // Marks the wipe as done, which makes later calls return early.
            PrefUtils.saveAlarmBoolean(context, "is_from_old_timer", false)
        }

        @JvmStatic
        fun resetTimerStatus(context: Context) {
            if (isServiceRunning.get()) {
                Logger.debug(TAG, "resetTimerStatus: service is running")
                return
            }

            val timers = TimerDataStore.queryTimers(context)
            if (timers.isEmpty()) return

            // This is a private scope, separate from the service's own, and it is cancelled once
            // its single job completes or fails to launch.
            val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
            runCatching {
                scope.launch {
                    TimerDataStore.clearTimers(context)
                    clearLegacyTimerData(context, true)

                    val am = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
                    timers.forEach { schedule ->
                        val id = schedule.scheduleId ?: return@forEach
                        NotificationHelper.cancelNotification(context, id.toInt())
                        // The PendingIntent is rebuilt with the same request code, action and
                        // package as in setTimerAlarm. Intent matching ignores extras, so this
                        // cancels the alarm that was set there.
                        val pi = PendingIntent.getBroadcast(
                            context,
                            id.toInt(),
                            buildTimerAlertIntent(
                                context,
                                schedule.name,
                                schedule.flag,
                                schedule.ringUri,
                                schedule.ringName,
                                id.toString(),
                                schedule.duration,
                                schedule.firstStartTime
                            ),
                            PendingIntentUtils.getFlags(PendingIntent.FLAG_UPDATE_CURRENT)
                        )
                        am?.cancel(pi)
                    }
                }.invokeOnCompletion {
                    scope.cancel()
                }
            }.onFailure {
                Logger.error(TAG, "resetTimerStatus: error ${it.message}")
                scope.cancel()
            }
        }

        // Uses the same action as buildTimerAlertIntent but fixes the index to "0" and has no
        // flag, duration or start time.
        private fun buildLegacyAlertIntent(
            context: Context,
            name: String,
            ringUri: String,
            ringName: String,
            description: String
        ): Intent = Intent("oplus.intent.action.TIMER.ALERT").apply {
            putExtra("timer_name", name)
            putExtra("timer_ring_uri", ringUri)
            putExtra("timer_ring_name", ringName)
            putExtra("timer_index", "0")
            if (!TextUtils.isEmpty(description)) putExtra("selected_timer_des", description)
            // On multi-user devices it adds the current user id and the shared broadcast flags.
            if (PendingIntentUtils.isMultiUser()) {
                putExtra("timer_owner_user_id", RomUtils.getCurrentUserId())
                addFlags(PendingIntentFlags.getBroadcastFlags())
            } else {
                // 0x01000000：允许后台接收者收到广播
                addFlags(16777216)
            }
            setPackage(context.packageName)
        }

        // Builds the alert intent both for arming and for cancelling an alarm, with the schedule
        // id string as the index extra.
        fun buildTimerAlertIntent(
            context: Context,
            name: String?,
            flag: Int?,
            ringUri: String?,
            ringName: String?,
            index: String,
            totalTime: Long?,
            firstStartTime: Long?
        ): Intent = Intent("oplus.intent.action.TIMER.ALERT").apply {
            putExtra("timer_name", name)
            putExtra("timer_flag", flag)
            putExtra("timer_ring_uri", ringUri)
            putExtra("timer_ring_name", ringName)
            putExtra("timer_index", index)
            putExtra("timer_duration", totalTime)
            putExtra("timer_first_start_time", firstStartTime)
            if (PendingIntentUtils.isMultiUser()) {
                putExtra("timer_owner_user_id", RomUtils.getCurrentUserId())
                addFlags(PendingIntentFlags.getBroadcastFlags())
            } else {
                // 0x01000000：允许后台接收者收到广播
                addFlags(16777216)
            }
            setPackage(context.packageName)
        }
    }

    private val binder = TimerBinder(this)
    /**
     * With a SupervisorJob, a failing child does not cancel its siblings. After releaseResources
     * cancels the scope, new launches are cancelled at once.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
