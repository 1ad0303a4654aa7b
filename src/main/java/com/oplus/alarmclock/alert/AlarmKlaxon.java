/*
 * Rings an alarm from static state shared by every call. start stops any earlier ring, marks the
 * klaxon started and registers a broadcast receiver that stops it. It then either asks a weather
 * helper for an alert resource or goes straight to playback. startPlayAndVibrate either vibrates
 * and rings at once, or runs AlarmAsyncTask to decide off the main thread whether a linear-motor
 * waveform can be used, then vibrates and rings on the main thread. The flags sStarted, sRingLoop
 * and sStopedByVolumeKey, the cached ringtone player and the waveform in sWaveformEffect link
 * these steps, and stop resets them, cancels vibration and playback and unregisters the receiver.
 */
package com.oplus.alarmclock.alert;

import alert.CurrentAlarmHolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.RequiresApi;

import b6.AsyncRingtonePlayer;

import com.heytap.addon.os.LinearmotorVibrator;
import com.heytap.addon.os.WaveformEffect;
import com.oplus.alarmclock.alarmclock.AlarmStateManager;

import java.lang.ref.WeakReference;

import alarm.util.AlarmActionDispatcher;
import alarm.util.AlarmWeatherUtils;
import alarm.util.AppStateUtils;
import alarm.util.ChannelProvider;
import alarm.util.FbeRingUtils;
import alarm.util.LinearmotorHolder;
import alarm.util.RingFileResolver;
import alarm.util.VibrationAmplitudes;

import log.Logger;

import alarm.AlarmDbHelper;
import alarm.AlarmSchedule;

import boot.AlarmBootHelper;

/**
 * Plays the alarm ringtone and vibration.
 */
public final class AlarmKlaxon {
    private static final String TAG = "AlarmKlaxon";

    // Vibration patterns.
    private static final long[] VIBRATE_PATTERN = {500, 500};
    /**
     * Used with VibrationAmplitudes.DEFAULT_AMPLITUDES in VibrationEffect.createWaveform with
     * repeat index 0, so the four 500 ms segments loop until cancelled. createWaveform needs the
     * amplitude array to have the same length as this one.
     */
    private static final long[] RAPID_STRONG_WAVEFORM_TIME = {500, 500, 500, 500};
    /**
     * Built in start only for weather alert rings. stop releases and clears it before each start,
     * so a new helper is normally built whose callback captures that start's context and schedule.
     */
    public static AlarmWeatherUtils sAlarmWeatherUtils = null;
    /**
     * Created lazily with the application context and shared by play, stop, volume and phone-call
     * checks.
     */
    private static AsyncRingtonePlayer sAsyncRingtonePlayerApi;
    /**
     * Built by canUseLinearmotoVibrator, played by vibrateWithLinearmotor and cancelled by
     * stopVibrator. It is cleared at the start of each check and after a motor error.
     */
    private static WaveformEffect sWaveformEffect = null;
    //是否启动闹钟
    private static boolean sStarted = false;
    /**
     * Keeps register and unregister paired, so the receiver is never registered twice or
     * unregistered while not registered.
     */
    private static boolean sIsRegister = false;
    /**
     * Set by the stop-ring receiver and cleared at each start; callers read it through
     * isStopedByVolumeKey.
     */
    private static boolean sStopedByVolumeKey = false;
    /**
     * Created lazily in registerReceiver and set back to null on unregister, so each registration
     * after a stop gets a fresh receiver.
     */
    private static BroadcastReceiver sStopRingReceiver = null;
    /**
     * True by default and after each stop. canUseLinearmotoVibrator sets it false before building
     * a ringtone-synced waveform, so that effect does not loop.
     */
    private static boolean sRingLoop = true;

    // Private constructor (this class should not be instantiated).
    private AlarmKlaxon() {
    }

    /**
     * 开始播放闹铃
     *
     * @param context       Context
     * @param alarmSchedule Alarm
     */
    public static void start(final Context context, final AlarmSchedule alarmSchedule) {
        // Delegates with isAudition false.
        start(context, alarmSchedule, false);
    }

    /**
     * 停止播放闹铃
     *
     * @param context Context
     */
    public static void stop(Context context) {
        // Delegates with isAudition false.
        stop(context, false);
    }

    /**
     * 开始播放闹铃
     *
     * @param context       Context
     * @param alarmSchedule Alarm
     * @param isAudition    Boolean
     */
    public static void start(final Context context, final AlarmSchedule alarmSchedule, final Boolean isAudition) {
        Logger.info(TAG, "AlarmKlaxon.start() alarmSchedule:" + alarmSchedule);
        sStopedByVolumeKey = false;
        //先关闭振动和闹铃铃声
        stop(context.getApplicationContext(), isAudition);
        // doRing and doVibrator check this flag, so work that finishes after a later stop (the
        // async task or the weather callback) neither rings nor vibrates.
        sStarted = true;
        Logger.debug(TAG, "start alarm");
        AlarmStateManager.onAlarmStart(context);

        // Registered again after stop has unregistered, so a stop broadcast can end every ring
        // that start begins.
        registerReceiver(context.getApplicationContext());
        // With a null schedule the klaxon is marked started and the receiver is registered, but
        // nothing plays or vibrates.
        if (alarmSchedule != null) {
            // An alarm with no ring (none set, or inserted by another app without one) rings with the default sound.
            if (alarmSchedule.getRingUri() == null && alarmSchedule.getAlarm() != null) {
                alarmSchedule.getAlarm().setAlert(RingFileResolver.getDefaultRingUri(context, true));
            }
            Uri ringUri = alarmSchedule.getRingUri();
            //天气预警会用到
            if (ringUri != null && AlarmWeatherUtils.isDynamicWeatherAlert(ringUri.toString())
                    && ChannelProvider.Companion.getWeatherConfig().isEnabled()) {
                // Weather branch: the result arrives later through the callback, which calls
                // playAndVibrate with the motor flag true and the returned object as the weather
                // ring resource.
                if (sAlarmWeatherUtils == null) {
                    sAlarmWeatherUtils = new AlarmWeatherUtils(new AlarmWeatherUtils.WeatherCallback() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.Q)
                        public void onResult(boolean success, Object object) {
                            Logger.debug(TAG, "getWeatherInfo onLoadComplete success: " + success + " weatherAlertResOrName: " + object);
                            playAndVibrate(context, alarmSchedule, true, object);
                        }
                    });
                }
                sAlarmWeatherUtils.fetchWeatherType(context.getApplicationContext());
            } else {
                // Below Android Q this path neither plays nor vibrates, although sStarted stays
                // true and the receiver stays registered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startPlayAndVibrate(context, alarmSchedule, false, null);
                }

            }
        }
    }

    /**
     * 停止播放闹铃并震动
     *
     * @param context  Context
     * @param isAudition Boolean
     */
    public static void stop(Context context, Boolean isAudition) {
        Logger.warn(TAG, "AlarmKlaxon.stop() sStarted = " + sStarted);
        // Errors in releaseCallback are logged so the rest of stop still runs.
        try {
            if (sAlarmWeatherUtils != null) {
                sAlarmWeatherUtils.releaseCallback();
                sAlarmWeatherUtils = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "AlarmKlaxon.stop() error: " + e.getMessage());
        }

        if (sStarted) {
            sStarted = false;
            // Restores the default loop flag, so the next ring starts from looping unless the
            // motor check turns it off.
            setRingLoop(true);
            stopVibrator(context);

            // Player and vibrator are stopped only when a ring is active. The isAudition flag is
            // passed through to the player.
            getAsyncRingtonePlayer(context).stopPlaying(isAudition);
        }
        // Runs whether or not the klaxon was started; it is a no-op when nothing is registered.
        unregister(context.getApplicationContext());
    }

    public static void setStopedByVolumeKey(boolean stopped) {
        sStopedByVolumeKey = stopped;
    }

    /**
     * Used by AlarmAsyncTask on a background thread. Besides returning a result, it resets and may
     * rebuild sWaveformEffect and may set sRingLoop to false.
     */
    public static boolean checkLinearmotoVibrator(Context context, AlarmSchedule alarmSchedule,
                                                  Object weatherRingSysPath) {
        return canUseLinearmotoVibrator(context, alarmSchedule, weatherRingSysPath);
    }

    /**
     * Public entry to doRing, called from AlarmAsyncTask.onPostExecute.
     */
    public static void ringAlarm(Context context, AlarmSchedule alarmSchedule,
                                 boolean isUseLinearmotoVibrator, Object weatherRingSysPath,
                                 boolean useHapticRingtoneVibrate) {
        doRing(context, alarmSchedule, isUseLinearmotoVibrator, weatherRingSysPath,
                useHapticRingtoneVibrate);
    }

    /**
     * 检查是否支持动态预警模式启动马达震动
     *
     * @param context       Context
     * @param alarmSchedule Alarm
     * @return Boolean
     */
    private static boolean canUseLinearmotoVibrator(Context context, AlarmSchedule alarmSchedule,
                                                    Object weatherRingSysPath) {
        // Cleared first, so any early false return leaves no stale waveform for
        // vibrateWithLinearmotor or stopVibrator to use.
        sWaveformEffect = null;

        if (alarmSchedule == null) {
            Logger.error(TAG, "alarmSchedule is null !");
            return true;
        }

        Uri ring = alarmSchedule.getRingUri();
        int vibrateType = alarmSchedule.getVibrateType();
        int alertType = alarmSchedule.getAlertType();
        String ringFilePath = "";

        // An alert type of 0 never uses the motor.
        if (alertType == 0) {
            return false;
        }

        if (!AppStateUtils.isLinearmotorSupported(context)) {
            Logger.debug(TAG, "checkUseLinearmotoVibrator not support linearmoto");
            return false;
        }

        if (vibrateType == WaveformEffect.EFFECT_RINGTONE_NOVIBRATE) {
            Logger.debug(TAG, "checkUseLinearmotoVibrator vibrateType is no vibrate");
            return false;
        }

        // A ringtone-synced waveform needs no phone call in progress, a ring URI and a file path
        // that getRingFilePath accepts. Any failure returns false with no waveform built.
        if (vibrateType == WaveformEffect.EFFECT_VIBRATE_WITH_RINGTONE) {
            if (getAsyncRingtonePlayer(context).isInTelephoneCall(context)) {
                Logger.debug(TAG, "checkUseLinearmotoVibrator in telephone call");
                return false;
            }
            if (ring == null) {
                Logger.debug(TAG, "checkUseLinearmotoVibrator uri == null");
                return false;
            }
            Pair<Boolean, String> filePathResult = getRingFilePath(context, ring, weatherRingSysPath);
            if (filePathResult.first) {
                ringFilePath = filePathResult.second;
            } else {
                return false;
            }
            // Set before the builder reads isRingLoop, so this effect plays once. The flag stays
            // false until stop restores it.
            setRingLoop(false);
            sWaveformEffect = new WaveformEffect.Builder()
                    .setEffectLoop(isRingLoop())
                    .setRingtoneVibrateType(vibrateType)
                    .setIsRingtoneCustomized(false)
                    .setUsageHint(4)
                    .setRingtoneFilePath(ringFilePath).build();
        } else {
            // Every other vibrate type gets a looping waveform that is not tied to a ringtone
            // file.
            sWaveformEffect = new WaveformEffect.Builder()
                    .setEffectLoop(true)
                    .setUsageHint(4)
                    .setRingtoneVibrateType(vibrateType)
                    .setIsRingtoneCustomized(false)
                    .build();
        }
        Logger.debug(TAG, "checkUseLinearmotoVibrator success, ringFilePath: "
                + ringFilePath + " vibrateType: " + vibrateType);
        return true;
    }

    /**
     * 取消震动
     *
     * @param vibrator Vibrator
     */
    private static void cancelVibrator(Vibrator vibrator) {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Non-weather rings always pass, so only weather rings depend on whether the weather alert
     * feature is enabled.
     */
    private static boolean checkWeatherAlertFeature(Context context, AlarmSchedule alarmSchedule) {
        if (isDynamicWeatherAlert(alarmSchedule)) {
            return AppStateUtils.isWeatherAlertEnabled(context);
        }
        return true;
    }

    /**
     * Public entry to getUseHapticRingtoneVibrate. The third argument is the motor decision made
     * by the background check.
     */
    public static boolean useHapticRingtoneVibrate(Context context, AlarmSchedule alarmSchedule, boolean isUseLinearmotoVibrator) {
        return getUseHapticRingtoneVibrate(context, alarmSchedule, isUseLinearmotoVibrator);
    }

    /**
     * 播放铃声
     *
     * @param context                  获取context
     * @param alarmSchedule            当前的响铃的闹钟
     * @param isUseDynamicWeatherAlert 是否使用动态天气预警
     */
    private static void doRing(Context context, AlarmSchedule alarmSchedule,
                               boolean isUseDynamicWeatherAlert, Object weatherRingSysPath,
                               boolean useHapticRingtoneVibrate) {
        if (alarmSchedule != null) {
            int alertType = alarmSchedule.getAlertType();
            Uri ring = alarmSchedule.getRingUri();
            Logger.debug(TAG, "doRing alertType " + alertType + ",sStarted==" + sStarted);
            // Sound needs all of these: an alert type other than 1, a ring URI, a schedule that is
            // not silent, a current schedule held by CurrentAlarmHolder, and a started klaxon.
            // With alert type 1 no sound plays, although doVibrator may still vibrate.
            if (alertType != 1
                    && ring != null && !alarmSchedule.isSilent()
                    && CurrentAlarmHolder.getCurrentSchedule() != null) {
                if (sStarted) {
                    Logger.info(TAG, "AlarmKlaxon.start() play: " + ring + " useDynamicWeatherAlert : "
                            + isUseDynamicWeatherAlert + " weatherAlertResOrName: " + weatherRingSysPath
                            + " useHapticRingtoneVibrate: " + useHapticRingtoneVibrate);
                    // 播放闹铃声音
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        getAsyncRingtonePlayer(context).playRingtone(ring,
                                isUseDynamicWeatherAlert, weatherRingSysPath,
                                useHapticRingtoneVibrate, alarmSchedule);
                        // 将媒体音量调整的和闹铃一致
                        getAsyncRingtonePlayer(context).setVolumeSettings(context,
                                AlarmDbHelper.getInstance(context));
                    }
                }
            }
        }
    }

    /**
     * 震动
     *
     * @param context                  Context
     * @param isUseDynamicWeatherAlert 是否使用动态天气预警
     * @param alarmSchedule            当前的响铃的闹钟
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void doVibrator(Context context, boolean isUseDynamicWeatherAlert,
                                  AlarmSchedule alarmSchedule, boolean useHapticRingtoneVibrate) {
        // With haptic ringtone vibration the player drives the vibration from the ringtone, so
        // starting the vibrator here as well would double it.
        if (useHapticRingtoneVibrate) {
            Logger.debug(TAG, "doVibrator useHapticRingtoneVibrate and do not call vibrate self");
            return;
        }

        // Covers the async task or weather callback finishing after stop.
        if (!sStarted) {
            Logger.debug(TAG, "doVibrator sStarted is false");
            return;
        }
        // 震动
        Vibrator vibrator = (Vibrator) context.getApplicationContext().
                getSystemService(Context.VIBRATOR_SERVICE);
        VibrationEffect vibrationEffect = null;
        // Only the rapid strong setting builds a custom effect. Otherwise null is passed on to
        // shockRepeat.
        if (AlarmActionDispatcher.isRapidStrongVibrate(context)) {
            vibrationEffect = VibrationEffect.createWaveform(
                    RAPID_STRONG_WAVEFORM_TIME, VibrationAmplitudes.DEFAULT_AMPLITUDES, 0);
        }

        if (alarmSchedule == null || alarmSchedule.getVibrateType()
                == WaveformEffect.EFFECT_RINGTONE_NOVIBRATE) {
            Logger.debug(TAG, "doVibrator alarmSchedule is null or vibrate type is "
                    + "EFFECT_RINGTONE_NOVIBRATE");
            return;
        } else if (AppStateUtils.needsPowerSaveCheck(context)) {
            if (AppStateUtils.isPowerSaveMode(context)) {
                cancelVibrator(vibrator);
                Logger.debug(TAG, " PowerSave mode, vibrator.cancel();");
                return;
            } else if (alarmSchedule.getAlertType() >= 1) {
                shockRepeat(vibrator, context, isUseDynamicWeatherAlert, vibrationEffect, alarmSchedule);
            } else {
                cancelVibrator(vibrator);
                return;
            }

        } else {
            // Without the power-save check, vibration starts whatever the alert type.
            shockRepeat(vibrator, context, isUseDynamicWeatherAlert, vibrationEffect, alarmSchedule);
        }

        // Reached only after the branch above started vibration (a skip or a power-save cancel has
        // returned), so with repeat vibration on, shockRepeat starts the same pattern again.
        if (alarmSchedule != null && alarmSchedule.isRepeatVibrate()) {
            shockRepeat(vibrator, context, isUseDynamicWeatherAlert, vibrationEffect, alarmSchedule);
        }
    }

    /**
     * Entry point for the weather callback, which passes the fetched alert resource as object.
     */
    public static void playAndVibrate(Context context, AlarmSchedule alarmSchedule,
                                      boolean isUseLinearmotoVibrator, Object object) {
        startPlayAndVibrate(context, alarmSchedule, isUseLinearmotoVibrator, object);
    }

    /**
     * Synchronized because the background task and the main thread can both call it first, and
     * only one player must be created.
     */
    private static synchronized AsyncRingtonePlayer getAsyncRingtonePlayer(Context context) {
        if (sAsyncRingtonePlayerApi == null) {
            sAsyncRingtonePlayerApi = new AsyncRingtonePlayer(context.getApplicationContext(), 0);
        }
        return sAsyncRingtonePlayerApi;
    }

    /**
     * 获取当前闹钟实际响铃路径
     *
     * @param context           Context
     * @param ring              当前闹钟响铃uri
     * @param weatherRingSysPath 天气预警名字
     * @return Pair
     */
    private static Pair<Boolean, String> getRingFilePath(Context context, Uri ring, Object weatherRingSysPath) {
        // Returns whether the motor may follow the ring, together with the resolved path. The path
        // starts empty.
        String ringFilePath = "";
        // A weather ring always returns true here; the path stays empty when no weather resource
        // was returned.
        if (AlarmWeatherUtils.isDynamicWeatherAlert(ring.toString()) &&
                ChannelProvider.Companion.getWeatherConfig().isEnabled()) {
            //使用预警
            if (weatherRingSysPath != null) {
                //对预警的资源名处理拼接成路径
                ringFilePath = RingFileResolver.getWeatherRingPath(context, weatherRingSysPath.toString());
                Logger.debug(TAG, "ringFilePath : " + ringFilePath);
            }
        } else {
            //不是预警
            ringFilePath = RingFileResolver.getRingPath(context, ring.toString());
            // The file-based-encryption resolver is tried only when the normal lookup gives
            // nothing, the device supports it and custom rings are enabled.
            if (TextUtils.isEmpty(ringFilePath)
                    && FbeRingUtils.isFbeSupported(context)) {
                if (AlarmActionDispatcher.isCustomRingEnabled(context)) {
                    ringFilePath = FbeRingUtils.getRingFilePath(context, ring);
                }
            }
            // An empty path after every lookup means the ring cannot drive a waveform.
            if (TextUtils.isEmpty(ringFilePath)) {
                Logger.debug(TAG, "checkUseLinearmotoVibrator ringFilePath == null");
                return new Pair<>(false, ringFilePath);
            }
            Logger.debug(TAG, "ringFilePath : " + ringFilePath);
            //获取闹钟铃声原始名
            if (ChannelProvider.Companion.getInstance().getChannel() == ChannelProvider.CHANNEL_ONEPLUS) {
                if (!(ringFilePath.startsWith("/system_ext/media/audio/ringtones/")
                        || ringFilePath.startsWith(FbeRingUtils.getRingDirPath(context))
                        || ringFilePath.startsWith("/data/oplus/multimedia/ringtones/")
                        || ringFilePath.startsWith("/my_stock/")
                        || ringFilePath.startsWith("/my_company/"))) {
                    Logger.debug(TAG, "one plus not internal ringtone");
                    return new Pair<>(false, ringFilePath);
                }
            } else {
                String ringFileName = Uri.parse(ringFilePath).getLastPathSegment();
                if (!"alarm_master.ogg".equals(ringFileName)
                        && !TextUtils.isEmpty(ringFileName) && !ringFileName.startsWith("ringtone_")) {
                    Logger.debug(TAG, "ringFileName " + ringFileName + " is not internal ringtone");
                    return new Pair<>(false, ringFilePath);
                }
            }
            //内置铃声
            if (!RingFileResolver.isInternalRingtone(ring)) {
                Logger.debug(TAG, "checkUseLinearmotoVibrator not internal ringtone");
                return new Pair<>(false, ringFilePath);
            }
        }
        return new Pair<>(true, ringFilePath);
    }

    /**
     * All of these must hold: the motor path was chosen, the device supports haptic ringtones, the
     * weather check passes, the schedule is not null and its vibrate type is the ringtone-synced
     * effect.
     */
    private static boolean getUseHapticRingtoneVibrate(Context context, AlarmSchedule alarmSchedule, boolean isUseDynamicWeatherAlert) {
        return isUseDynamicWeatherAlert && AppStateUtils.isHapticRingtoneSupported(context)
                && checkWeatherAlertFeature(context, alarmSchedule) &&
                alarmSchedule != null
                && alarmSchedule.getVibrateType() == WaveformEffect.EFFECT_VIBRATE_WITH_RINGTONE;
    }

    /**
     * Same weather test that start uses to choose the weather branch, with a null schedule or null
     * ring counting as not weather.
     */
    private static boolean isDynamicWeatherAlert(AlarmSchedule alarmSchedule) {
        if (alarmSchedule == null) {
            return false;
        }
        Uri ring = alarmSchedule.getRingUri();
        return ring != null && (AlarmWeatherUtils.isDynamicWeatherAlert(ring.toString())
                && ChannelProvider.Companion.getWeatherConfig().isEnabled());
    }

    public static boolean isRingLoop() {
        return sRingLoop;
    }

    /**
     * True from start until the next stop.
     */
    public static boolean isRunningStart() {
        return sStarted;
    }

    public static boolean isStopedByVolumeKey() {
        return sStopedByVolumeKey;
    }

    private static void registerReceiver(Context context) {
        // Created once per registration. Later starts reuse it until unregister clears it.
        if (sStopRingReceiver == null) {
            sStopRingReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    Logger.warn(TAG, "StopRingReceiver action: " + action);
                    // Other actions are ignored. The stop runs with isAudition false and marks the
                    // ring as stopped by volume key.
                    if ("oplus.intent.action.AlarmAlert.STOPRING".equals(action)) {
                        AlarmKlaxon.setStopedByVolumeKey(true);
                        stop(context);
                    }
                }
            };
        }
        // Registers only once per start/stop cycle, even if start is called again while the
        // receiver is registered.
        if (!sIsRegister) {
            sIsRegister = true;
            // Listen to a broadcast used to stop the klaxon.
            IntentFilter stopRingFilter = new IntentFilter();
            stopRingFilter.addAction("oplus.intent.action.AlarmAlert.STOPRING");
            // Exported so broadcasts from outside the app can reach it, but only from senders
            // holding the named permission.
            context.registerReceiver(sStopRingReceiver, stopRingFilter,
                    "oppo.permission.OPPO_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED);
        }
    }

    public static void setRingLoop(boolean ringLoop) {
        sRingLoop = ringLoop;
    }

    /**
     * 震动
     *
     * @param vibrator                 Vibrator
     * @param context                  Context
     * @param isUseDynamicWeatherAlert 是否使用动态天气预警
     * @param vibrationEffect          震动频率
     * @param alarmSchedule            当前的响铃的闹钟
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void shockRepeat(Vibrator vibrator, Context context, boolean isUseDynamicWeatherAlert,
                                   VibrationEffect vibrationEffect, AlarmSchedule alarmSchedule) {
        //当前闹钟不为空
        if (CurrentAlarmHolder.getCurrentSchedule() != null) {
            Logger.debug(TAG, " shockRepeat");
            // Weather rings with the feature enabled use the prepared motor waveform. Everything
            // else uses vibrateRepeat with VIBRATE_PATTERN and the optional rapid strong effect.
            if (isUseDynamicWeatherAlert && checkWeatherAlertFeature(context, alarmSchedule)) {
                Logger.debug(TAG, " shockRepeat canUseLinearmotor");
                //马达震动
                vibrateWithLinearmotor(context, alarmSchedule);
            } else {
                Logger.debug(TAG, " shockRepeat vibrateRepeat");
                AlarmActionDispatcher.vibrateRepeat(vibrator, context, vibrationEffect, VIBRATE_PATTERN, alarmSchedule);
            }
        } else {
            // With no current schedule held, nothing vibrates.
            Logger.debug(TAG, " CurrentAlarmScheduleHolder.getAlarmSchedule() == null");
        }
    }

    /**
     * Fast path when the motor is wanted and the device is not busy: vibrate with the weather flag
     * false, so the standard pattern is used, then ring with the weather flag true. In every other
     * case AlarmAsyncTask runs the motor check first.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static void startPlayAndVibrate(Context context, AlarmSchedule alarmSchedule,
                                            boolean isUseLinearmotoVibrator, Object weatherRingSysPath) {
        if (alarmSchedule != null) {
            if (isUseLinearmotoVibrator && !(AppStateUtils.isDeviceBusy(context))) {
                doVibrator(context, false, alarmSchedule, false);
                doRing(context, alarmSchedule, true, weatherRingSysPath, false);
            } else {
                new AlarmAsyncTask(context, alarmSchedule, isUseLinearmotoVibrator, weatherRingSysPath).execute();
            }
        }
    }

    public static void stopVibrator(Context context) {
        // 停止震动
        Vibrator vibrator = (Vibrator) context.getApplicationContext().
                getSystemService(Context.VIBRATOR_SERVICE);
        // The system vibrator is cancelled on every call. The motor is cancelled only when a
        // waveform was built and the motor is supported.
        vibrator.cancel();

        if (sWaveformEffect != null && AppStateUtils.isLinearmotorSupported(context)) {
            LinearmotorVibrator linearmotorVibrator =
                    LinearmotorHolder.Companion.getVibrator();
            if (linearmotorVibrator != null) {
                Logger.warn(TAG, "linearmotorVibrator != null");
                linearmotorVibrator.cancelVibrate(sWaveformEffect);
            } else {
                Logger.warn(TAG, "linearmotorVibrator == null");
            }
        }
    }

    /**
     * Uses the application context, the same one start registered with. The receiver is dropped so
     * the next start builds a new one.
     */
    private static void unregister(Context context) {
        if (sIsRegister) {
            sIsRegister = false;
            Logger.warn(TAG, "unregister");
            context.unregisterReceiver(sStopRingReceiver);
            sStopRingReceiver = null;
        }
    }

    /**
     * 马达震动
     *
     * @param context       Context
     * @param alarmSchedule Alarm
     */
    private static void vibrateWithLinearmotor(Context context, AlarmSchedule alarmSchedule) {
        Logger.debug(TAG, "vibrateWithLinearmotor sWaveformEffect: " + sWaveformEffect);
        // Vibrates only when both the motor and a prepared waveform exist. A missing one is
        // reported as a vibrate error rather than thrown.
        if (AppStateUtils.isLinearmotorSupported(context)) {
            try {
                LinearmotorVibrator linearmotorVibrator =
                        LinearmotorHolder.Companion.getVibrator();
                if (null != linearmotorVibrator && null != sWaveformEffect) {
                    linearmotorVibrator.vibrate(sWaveformEffect);
                    Logger.debug(TAG, "vibrateWithLinearmotor != null : success");
                } else {
                    Logger.debug(TAG, "linearmotorVibrator == null");
                    AlarmBootHelper.reportVibrateError(context,
                            "event_vibrate_error", alarmSchedule, "null_linear_motor");
                }
            } catch (Throwable e) {
                // Cleared after a failure so stopVibrator does not try to cancel an effect that
                // never played.
                sWaveformEffect = null;
                Logger.error(TAG, "vibrateWithLinearmotor error " + e.getMessage());
                AlarmBootHelper.reportVibrateError(context,
                        "event_vibrate_error", alarmSchedule, "linear_motor_error");
            }
        }
    }

    /**
     * Delegates the timed volume reduction to the shared player.
     */
    public static void volumeReduceByTime(Context context) {
        getAsyncRingtonePlayer(context).reduceVolume(context);
    }

    /**
     * doInBackground runs the motor check off the main thread. onPostExecute then starts vibration
     * and sound on the main thread using that result.
     */
    public static class AlarmAsyncTask extends AsyncTask<Void, Void, Boolean> {
        public final AlarmSchedule alarmSchedule;
        /**
         * Weak, so a pending task does not keep the context alive. If it has been collected,
         * neither step does anything.
         */
        public final WeakReference<Context> contextRef;
        /**
         * Holds the caller's flag. ringAlarm receives this flag, while doVibrator receives the
         * result computed in the background.
         */
        public final boolean useDynamicWeatherAlert;
        public final Object weatherAlertResOrName;

        public AlarmAsyncTask(Context context, AlarmSchedule alarmSchedule,
                              boolean isUseLinearmotoVibrator, Object weatherAlertResOrName) {
            this.alarmSchedule = alarmSchedule;
            this.useDynamicWeatherAlert = isUseLinearmotoVibrator;
            this.weatherAlertResOrName = weatherAlertResOrName;
            this.contextRef = new WeakReference<>(context);
        }


        @Override
        public Boolean doInBackground(Void... params) {
            Context context = contextRef == null ? null : contextRef.get();
            if (context != null) {
                // Side effects include rebuilding sWaveformEffect and possibly clearing sRingLoop
                // before the main-thread step runs.
                return checkLinearmotoVibrator(context, alarmSchedule, weatherAlertResOrName);
            }
            return false;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.Q)
        public void onPostExecute(Boolean isUseLinearmotoVibrator) {
            Context context = contextRef == null ? null : contextRef.get();
            if (context != null) {
                boolean useHapticRingtoneVibrate =
                        useHapticRingtoneVibrate(context, alarmSchedule, isUseLinearmotoVibrator);
                // doVibrator skips its own vibration when the haptic ringtone will vibrate, and
                // both steps do nothing once the klaxon has stopped.
                doVibrator(context, isUseLinearmotoVibrator, alarmSchedule, useHapticRingtoneVibrate);
                ringAlarm(context, alarmSchedule, useDynamicWeatherAlert, weatherAlertResOrName,
                        useHapticRingtoneVibrate);
            }
        }
    }
}
