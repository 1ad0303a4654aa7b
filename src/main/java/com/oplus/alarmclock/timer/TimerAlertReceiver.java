/*
 * Receives timer broadcasts and, for a valid due timer, shows the alert and watches the call state
 * to stop or restart the ring around phone calls. Shutdown saves the time and clears the run
 * flags, the stop action removes the phone listener, and the volume-key action marks the ring as
 * stopped. Any other action clears that mark, re-arms a 60-second timeout on the shared
 * TimerHandler, and for the alert action checks the extras, claims the single ringing slot in
 * TimerRingState and hands off to TimerFloatingViewService. The handler, telephony manager,
 * listener and volume-key mark are static and shared by all receiver instances.
 */
package com.oplus.alarmclock.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import timerdata.TimerSchedule;
import data.TimerRepository;

import com.oplus.alarmclock.AlarmClockApplication;

import reminder.ReminderStarter;
import ring.TimerRingState;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import alarm.util.TelephonyManagerExtensionKt;
import alarm.util.PrefUtils;
import alarm.util.RomUtils;
import alarm.util.WeakReferenceHandler;
import alarm.util.ToastHelper;
import alarm.util.AlarmActionDispatcher;
import alarm.util.AppStateUtils;

import com.oplus.alarmclock.R;


import settings.OplusSettingsReader;

import log.Logger;

import timer.floating.TimerWakeLock;

public class TimerAlertReceiver extends BroadcastReceiver {
    private static final String TAG = "TimerAlertReceiver";

    /**
     * Created once, with the context of the first broadcast that needs it, and reused; message 106
     * on it is the alert timeout.
     */
    public static TimerHandler handler;
    /**
     * Set by the volume-key action and by shutdown, and cleared by every other action except the
     * stop action. While it is set, the phone listener updates the call state but does not restart
     * the ring.
     */
    public static boolean isRingStoppedByVolumeKey = false;

    /**
     * The call state when this broadcast arrived, updated by the listener as the call changes;
     * each receiver instance has its own copy.
     */
    public int initialCallState;
    /**
     * Shared across broadcasts; removePhoneStateListener sets both this and phoneStateListener to
     * null.
     */
    public static TelephonyManager telephonyManager;
    public static PhoneStateListener phoneStateListener;

    public static TimerHandler getHandler() {
        return handler;
    }

    public static boolean isRingStopped() {
        return isRingStoppedByVolumeKey;
    }

    public static TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process see it; a null context
     * sends nothing.
     */
    public static void sendStopAlertBroadcast(Context context, Boolean closeCard) {
        if (context != null) {
            Intent intent = new Intent("com.oplus.alarmclock.Timer.STOP_TIMER_ALERT");
            intent.putExtra("close_card", closeCard);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * 关闭定时器
     * @param context The context
     */
    public static void closeTimerAlert(Context context) {
        // Always passes true for close_card; other callers of sendStopAlertBroadcast can pass
        // false.
        sendStopAlertBroadcast(context, Boolean.TRUE);
    }

    /**
     * 定时器响铃
     * @param intent The intent
     */
    public static void startTimerKlaxon(Intent intent) {
        // The ring name is copied as it is. An empty or missing URI falls back to the default
        // ringtone's URI string. The service is started from the application context, so no caller
        // context is needed.
        Logger.debug(TAG, "startTimerKlaxon");
        Context context = AlarmClockApplication.getInstance();
        Intent startTimerRingServiceIntent = new Intent(context, TimerKlaxon.class);
        startTimerRingServiceIntent.putExtra("timer_Alert_Type", 0);
        String ringName = intent.getStringExtra("timer_ring_name");
        startTimerRingServiceIntent.putExtra("timer_ring_name", ringName);
        String ringUri = intent.getStringExtra("timer_ring_uri");
        if (TextUtils.isEmpty(ringUri)) {
            ringUri = ReminderStarter.getDefaultRingtoneUri(context).toString();
        }
        if (ringUri != null) {
            startTimerRingServiceIntent.putExtra("timer_ringtone_uri", ringUri);
            Logger.debug(TAG, "timerRing: " + startTimerRingServiceIntent);
        }
        context.startService(startTimerRingServiceIntent);
    }

    /**
     * 定时器停止响铃
     */
    public static void stopTimerKlaxon() {
        Logger.debug(TAG, "stopTimerKlaxon");
        Context context = AlarmClockApplication.getInstance();
        // Stops the same service that startTimerKlaxon starts, using the application context.
        context.stopService(new Intent(context, TimerKlaxon.class));
    }

    /**
     * 停止定时器
     */
    public static void stopKlaxon() {
        stopTimerKlaxon();
    }

    /**
     * 开始响铃
     * @param intent The intent
     */
    public static void startKlaxon(Intent intent) {
        startTimerKlaxon(intent);
    }

    /**
     * Message 106 is the alert timeout: it broadcasts timer_alert_timeout locally, closes the
     * alert UI and stops the ring service.
     */
    public static class TimerHandler extends WeakReferenceHandler<Context> {
        public TimerHandler(Context context) {
            super(context);
        }

        @Override
        public void handleMessage(android.os.Message msg, Context context) {
            // Any other message code is ignored.
            if (msg.what == 106) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("timer_alert_timeout"));
                closeTimerAlert(context);
                stopKlaxon();
            }
        }
    }

    /**
     * These static accessors let the anonymous listener read and update the initialCallState of
     * the receiver that created it.
     */
    public static int getInitialCallState(TimerAlertReceiver receiver) {
        return receiver.initialCallState;
    }

    public static void setInitialCallState(TimerAlertReceiver receiver, int initialCallState) {
        receiver.initialCallState = initialCallState;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Defaults to the off value, so a failed setting read leads to the normal alert path.
        String changeTheme = "changeoff";
        String intentAction = intent.getAction();
        Logger.debug(TAG, "intent.getAction() =" + intentAction + context.getPackageName());
        // On shutdown the current time is saved and both run flags are set to false; control then
        // falls through to the final else.
        if (Intent.ACTION_SHUTDOWN.equals(intentAction)) {
            PrefUtils.saveLong(context, "shared_prefs_alarm_app", "last_time_millis", System.currentTimeMillis());
            Logger.debug(TAG, "onReceive: save timemillis");
            PrefUtils.saveBoolean(context, "shared_prefs_alarm_app", "timer_status_pause", false);
            PrefUtils.saveBoolean(context, "shared_prefs_alarm_app", "timer_status_start", false);
        }

        // Shutdown is excluded here as well, so it also reaches the final else and sets
        // isRingStoppedByVolumeKey.
        if (!"oplus.intent.action.STOP_TIMER_RING_BY_VOLUME_KEY".equals(intentAction) && !Intent.ACTION_SHUTDOWN.equals(intentAction)) {
            if ("TIMER_ALERT_STOP_TIMER".equals(intentAction)) {
                removePhoneStateListener();
            } else {
                // A new alert-related broadcast clears any earlier volume-key stop.
                isRingStoppedByVolumeKey = false;
                Logger.debug(TAG, "onReceive sHandler=" + handler);
                if (handler == null) {
                    handler = new TimerHandler(context);
                }

                telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                if (telephonyManager != null) {
                    // Captured before the listener is registered; the listener compares later
                    // states against this value.
                    initialCallState = TelephonyManagerExtensionKt.getCallStateSafe(telephonyManager);
                }

                // Worked cases, using the platform values IDLE 0, RINGING 1 and OFFHOOK 2. If the
                // timer rang while idle (initial 0) and a call comes in (1), the second branch
                // stops everything. If it rang during a call (initial 2) and the call ends (0),
                // the third branch stores 0 and restarts the ring. If the initial state was 1 and
                // the call is answered (2), the first branch stores 2 and restarts the ring. If
                // the initial state was 1 and the call ends (0), nothing happens.
                final PhoneStateListener listener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        // Reads the call state again instead of using the callback argument; 0 is
                        // used if the listener was removed.
                        int callState = 0;
                        if (TimerAlertReceiver.getTelephonyManager() != null) {
                            callState = TelephonyManagerExtensionKt.getCallStateSafe(TimerAlertReceiver.getTelephonyManager());
                        }

                        Logger.info(TAG, "onCallStateChanged state = " + state + "stateTemp = "
                                + callState + " sInitialCallState = "
                                + TimerAlertReceiver.getInitialCallState(TimerAlertReceiver.this)
                                + " mIsRingStopedByVolumeKey = " + TimerAlertReceiver.isRingStopped());

                        if ((TimerAlertReceiver.getInitialCallState(TimerAlertReceiver.this) != TelephonyManager.CALL_STATE_IDLE) && (callState != TelephonyManager.CALL_STATE_IDLE)
                                && (callState != TelephonyManager.CALL_STATE_RINGING) && !TimerFloatingViewService.isRingSilenced()) {
                            Logger.info(TAG, "change ring to in call ringtone");
                            TimerAlertReceiver.setInitialCallState(TimerAlertReceiver.this, callState);
                            if (!TimerAlertReceiver.isRingStopped()) {
                                // Restarts the ring service with this broadcast's ringtone name
                                // and URI extras.
                                TimerAlertReceiver.startKlaxon(intent);
                            }
                        } else if (TimerAlertReceiver.getInitialCallState(TimerAlertReceiver.this) == TelephonyManager.CALL_STATE_IDLE && callState != TelephonyManager.CALL_STATE_IDLE) {
                            Logger.info(TAG, "stop timer by phone");
                            // The pending timeout is dropped and message 106 is sent at once, so
                            // the timeout path runs immediately; the calls below close and stop
                            // again and also dismiss the floating view.
                            TimerAlertReceiver.getHandler().removeMessages(106);
                            TimerAlertReceiver.getHandler().sendEmptyMessage(106);
                            TimerFloatingViewService.dismissFloatingView(context, false);
                            TimerAlertReceiver.closeTimerAlert(context);
                            TimerAlertReceiver.stopKlaxon();
                        } else if (TimerAlertReceiver.getInitialCallState(TimerAlertReceiver.this) == TelephonyManager.CALL_STATE_OFFHOOK && callState == TelephonyManager.CALL_STATE_IDLE &&
                                !TimerFloatingViewService.isRingSilenced()) {
                            Logger.info(TAG, "change ring back to oringinal");
                            // Storing 0 here means a later incoming call goes through the stop
                            // branch.
                            TimerAlertReceiver.setInitialCallState(TimerAlertReceiver.this, callState);
                            if (!TimerAlertReceiver.isRingStopped()) {
                                TimerAlertReceiver.startKlaxon(intent);
                            }
                        }
                    }
                };

                // Any earlier timeout is dropped, so only the newest 60000 ms timeout stays
                // pending; this happens even for actions other than the alert action.
                handler.removeMessages(106);
                handler.sendEmptyMessageDelayed(106, 60000L);
                // The alert is handled only for the alert action and only when AppStateUtils does
                // not report the app as restricted; otherwise the timeout and the listener are
                // still set.
                if ("oplus.intent.action.TIMER.ALERT".equals(intentAction) &&
                        !AppStateUtils.isRestricted(context)) {
                    // The setting is read a second time if the first read throws; after two
                    // failures changeTheme keeps the off value.
                    try {
                        changeTheme = OplusSettingsReader.getString("oplus.change.theme", "changeoff");
                    } catch (Exception ex) {
                        try {
                            changeTheme = OplusSettingsReader.getString("oplus.change.theme", "changeoff");
                        } catch (Exception e) {
                            Logger.error(TAG, "getLctCity get region error:" + e);
                        }
                    }

                    Logger.debug(TAG, "oppo.change.theme get:" + changeTheme);
                    // With changeon, only a toast is shown, and the method returns before any
                    // ringing slot, wake lock or listener is set up.
                    if (changeTheme.equals("changeon")) {
                        ToastHelper.showToast(R.string.alarm_alert_snooze_set, Toast.LENGTH_LONG);
                        return;
                    } else {
                        String currentId = intent.getStringExtra("timer_index");
                        int flag = intent.getIntExtra("timer_flag", -2);
                        long time = intent.getLongExtra("timer_duration", -1L);
                        String name = intent.getStringExtra("timer_name");
                        String ringUri = intent.getStringExtra("timer_ring_uri");
                        String ringName = intent.getStringExtra("timer_ring_name");
                        long firstStartTime = intent.getLongExtra("timer_first_start_time", -1L);
                        // The flag must be -1, 0 or 1; a missing flag reads as -2 and a missing
                        // duration as -1, so both fail the check below.
                        final Set<Integer> validFlags = new HashSet<>(Arrays.asList(-1, 0, 1));

                        // Example: timer_index "3", flag 1, name "Tea" and duration 300000 pass; a
                        // missing name or duration extra rejects the alert before anything is
                        // claimed.
                        if (currentId == null || currentId.isEmpty() || !validFlags.contains(flag) ||
                                name == null || time == -1L) {
                            Logger.error(TAG, "onReceive: schedule is invalid " + currentId +
                                    "," + flag + "," + name + "," + time);
                            return;
                        }

                        // tryStartRinging claims the single ringing slot for this id. If another
                        // timer holds it, this alert is dropped and only its card is refreshed.
                        if (!TimerRingState.tryStartRinging(currentId, time, flag)) {
                            String ringingId = TimerRingState.getRingingTimerId();
                            Logger.debug(TAG, "onReceive: another timer is already ringing ringingId=" +
                                    ringingId + "filter current timer (index=" + currentId + ")");
                            TimerSeedlingHelper.refreshSeedlingCard(context, currentId);
                            return;
                        }

                        // From here on, every early return calls clearRinging and releases the
                        // wake lock, so a rejected alert keeps neither the ringing slot nor the
                        // device awake.
                        TimerWakeLock.releaseFullWakeLock();
                        // The full lock is dropped, and any partial lock is released with its
                        // timeout cancelled, before a new partial lock is taken for handling the
                        // alert.
                        TimerWakeLock.releasePartialLockAndCancelTimeout();
                        TimerWakeLock.acquirePartialWakeLock(context);
                        // With flag 0, the name is read as an index into
                        // default_timer_description, so "2" becomes the third entry; a non-number
                        // or out-of-range value keeps the raw name.
                        if (flag == 0) {
                            String[] stringArray = context.getResources().getStringArray(R.array.default_timer_description);
                            try {
                                name = stringArray[Integer.parseInt(name)];
                            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                                Logger.error(TAG, "onReceive: name is not a preset index " + name);
                            }
                        }

                        // Defaults to 0 when absent; it is only logged and passed on.
                        int ownerId = intent.getIntExtra("timer_owner_user_id", 0);
                        Logger.debug(TAG, "timer index:" + currentId + " name:" + name);
                        if (AlarmActionDispatcher.isMultiUserEnabled()) {
                            Logger.debug(TAG, "timer id:" + ownerId + ",current id" + RomUtils.getCurrentUserId());
                        }

                        // Without the timer_data_clear preference key, the claimed slot and the
                        // partial lock are given up and nothing rings.
                        if (!PrefUtils.containsPref(context, "shared_prefs_alarm_app", "timer_data_clear")) {
                            TimerRingState.clearRinging();
                            TimerWakeLock.releasePartialLockAndCancelTimeout();
                            return;
                        }

                        // A missing timer, or one whose stored first start time differs from the
                        // extra, does not ring. For example, a stored 5000 with an extra of 4000
                        // is rejected, while a stored null accepts any extra.
                        TimerSchedule timerEntity = TimerRepository.getTimer(context, currentId);
                        if (timerEntity == null || (timerEntity.getFirstStartTime() != null
                                && !timerEntity.getFirstStartTime().equals(firstStartTime))) {
                            Logger.debug(TAG, "onReceive: after clear data: older timer should not ring");
                            TimerRingState.clearRinging();
                            TimerWakeLock.releasePartialLockAndCancelTimeout();
                            return;
                        }

                        // Hands the alert to the floating view service with the resolved name.
                        TimerFloatingViewService.showTimerAlert(context, currentId, name, ownerId, ringUri, ringName);
                    }
                }

                // Skipped on every early return above, so no call-state listener is registered for
                // a rejected alert and an earlier alert keeps its own; it is dropped only here,
                // when this one replaces it.
                if (telephonyManager != null) {
                    // The previous listener is unregistered before the new one is stored, so at
                    // most one listener set up by this class listens at a time.
                    if (phoneStateListener != null) {
                        TelephonyManagerExtensionKt.listenSafe(telephonyManager, phoneStateListener,
                                PhoneStateListener.LISTEN_NONE);
                    }
                    phoneStateListener = listener;
                    TelephonyManagerExtensionKt.listenSafe(telephonyManager, phoneStateListener,
                            PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        } else {
            // Reached for the volume-key action and for shutdown. The mark only keeps the phone
            // listener from restarting the ring; it does not stop a ring that is already playing.
            isRingStoppedByVolumeKey = true;
        }
    }

    /**
     * Unregisters the shared listener, then sets both statics to null even if nothing was
     * registered; a later callback from the old listener then reads call state 0.
     */
    public static void removePhoneStateListener() {
        Logger.debug(TAG, "remove phone state listener");
        if (telephonyManager != null && phoneStateListener != null) {
            TelephonyManagerExtensionKt.listenSafe(telephonyManager, phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        telephonyManager = null;
        phoneStateListener = null;
    }
}
